/*
 * Opens FullScreenImageActivity from two screens: in "simple" mode from a story image in
 * ArticleDetailActivity, and in "normal" mode from an episode's gallery row in
 * SectionListActivity. The helpers set the preferences, search the view tree for a text, launch
 * the intent the previous screen started and pick the pager page that carries a caption. pinch and
 * touch build multi-pointer MotionEvents by hand, so the test can check that a zoom hides the
 * caption and is not taken for a tap.
 */
package rthk.news.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.podcast.SectionListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery as an article's page (simple mode) and an episode's header (normal mode) open it. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {

    /**
     * Skips first use and the tutorial and fixes the language and mode; commit() is synchronous,
     * so the activity launched next reads these values.
     */
    static void prefs(String mode) {
        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", mode).commit();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text matches, or null; for a
     * view that is not a ViewGroup the loop condition fails at once.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static FullScreenImageActivity openGallery(Activity from) {
        // getNextStartedActivity takes the intent out of the shadow's queue, so each call sees the
        // next started activity only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenImageActivity gallery = (FullScreenImageActivity) AppHost.launch(intent);
        // Gives the pager 300 ms to lay out its pages before callers search them.
        AppHost.run(300);
        return gallery;
    }

    /**
     * ViewPager only keeps the current page and its neighbours as children, and their child order
     * need not match item order, so pages are found by caption; this returns null if the captioned
     * page is not attached.
     */
    static View pageWith(ViewPager pager, String caption) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (withText(pager.getChildAt(i), caption) != null) return pager.getChildAt(i);
        }
        return null;
    }

    @After
    public void closeAll() {
        // Closes every activity a test launched, so the next test starts without screens left
        // over.
        AppHost.closeAll();
    }

    @Test
    public void articleAndEpisodeImagesShowWithTheirCaptionsInBothModes() {
        prefs("simple");
        // One headline id at index 0 is enough for the detail screen to load that story.
        Intent story = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("name", "國際").putExtra("index", 0)
                .putStringArrayListExtra("headNewsIds", new ArrayList<>(List.of("1301"))).putStringArrayListExtra("headNewsTitles", new ArrayList<>());
        Activity detail = AppHost.launch(story);
        // After the story loads, the caption's TextView sits two levels below the clickable image
        // block; clicking that block should start the gallery.
        AppHost.run(1500);
        ((View) withText(detail.getWindow().getDecorView(), "海岸清潔活動").getParent().getParent()).performClick();
        FullScreenImageActivity gallery = openGallery(detail);
        SwipeControlViewPager pager = gallery.findViewById(R.id.imageViewPager_simplemode);
        assertEquals(View.GONE, gallery.findViewById(R.id.imageViewPager).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // In simple mode the pager is disabled, so a swipe cannot leave the opened image.
        assertFalse("simple mode does not swipe", pager.isEnabled());
        View page = pageWith(pager, "海岸清潔活動");
        // Simple mode closes through imageClose on the page; normal mode closes through textClose
        // below.
        page.findViewById(R.id.imageClose).performClick();
        assertTrue(gallery.isFinishing());

        // The same test goes on in normal mode; prefs starts the server again before the episode
        // screen loads.
        prefs("normal");
        Intent episode = new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class).putExtra("imagePath", "")
                .putExtra("programmeId", "p84").putExtra("episodeId", "84003").putExtra("programmeName", "晨光新聞廊")
                .putExtra("episodeName", "交通新安排及天氣展望").putExtra("shareURL", "");
        Activity sections = AppHost.launch(episode);
        // Once loaded, the gallery row's second child is clicked; it opens the gallery at item 1,
        // as asserted below.
        AppHost.run(1500);
        ((LinearLayout) sections.findViewById(R.id.episode_gallery_LinearLayout)).getChildAt(1).performClick();
        gallery = openGallery(sections);
        assertEquals(View.GONE, gallery.findViewById(R.id.imageViewPager_simplemode).getVisibility());
        ViewPager swiping = gallery.findViewById(R.id.imageViewPager);
        assertEquals(1, swiping.getCurrentItem());
        page = pageWith(swiping, "嘉賓");
        TextView caption = page.findViewById(R.id.imageCaption);
        // The caption box must have a real height and take less than half of the page.
        int captionHeight = ((View) caption.getParent()).getHeight();
        assertTrue(captionHeight > 0 && captionHeight < page.getHeight() / 2);
        assertEquals("the background covers the caption only", captionHeight, page.findViewById(R.id.imageCaptionBackground).getHeight());
        // Two taps in a row check that tapping toggles the caption both ways.
        page.findViewById(R.id.imageView).performClick();
        assertEquals("a tap hides the caption", View.GONE, caption.getVisibility());
        page.findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, caption.getVisibility());
        // Leaves the caption visible first, so a pinch wrongly taken for a tap would toggle it
        // back and fail the next assertion.
        pinch(page.findViewById(R.id.imageView));
        assertEquals("a zoom hides the caption, and its pinch is no tap", View.GONE, caption.getVisibility());
        page.findViewById(R.id.textClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryWithoutItsListsJustCloses() {
        prefs("normal");
        // Launched with no extras, the gallery has nothing to show and finishes at once.
        Activity gallery = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class));
        assertTrue(gallery.isFinishing());
    }

    /** Two fingers: the first stays at the centre, the second moves away from it and lifts first. */
    static void pinch(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Every event of one gesture shares this downTime.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // The pointer index 1 shifted into the action marks the second finger going down, 150 px
        // right and below the first.
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 150, y + 150);
        // Five moves push the second finger 20 px further on each axis each time, ending 250 px
        // from the centre, which widens the pinch.
        for (int step = 1; step <= 5; step++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x, y, x + 150 + 20 * step, y + 150 + 20 * step);
        }
        // The second finger lifts first, at its last position, while the first stays at the centre
        // until ACTION_UP.
        touch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 250, y + 250);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
    }

    /** A touch event with one pointer per x, y pair. */
    static void touch(View view, long down, int action, float... at) {
        // Values come in x, y pairs; integer division drops a trailing unpaired value.
        int count = at.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow their index, so pointer 1 in the action matches the second pair.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[2 * i];
            coords[i].y = at[2 * i + 1];
        }
        // Arguments after coords are metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once dispatched, so it must not be used
        // afterwards.
        event.recycle();
    }
}
