/*
 * Exercises the quick-return scroll view and list view inside a bare Robolectric activity. The
 * scroll view's listener gets one Boolean each time it toggles, and the test records them in order
 * to check the threshold behaviour. The list test empties the adapter while a fling is running.
 */
package rthk.news.customview;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;

import static org.junit.Assert.assertEquals;

/** The quick-return scroll and list views that show and hide the action bar as the user scrolls. */
@RunWith(RobolectricTestRunner.class)
public class QuickReturnViewsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity, finished in
     * finish().
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void finish() {
        activity.finish();
    }

    @Test
    public void scrollViewSendsOnlyPastTheThresholdFromTheTurningPoint() {
        QuickReturnScrollView view = new QuickReturnScrollView(activity);
        View content = new View(activity);
        // 5000 px of content makes every scroll position used below, up to 1100, reachable.
        content.setMinimumHeight(5000);
        view.addView(content);
        activity.setContentView(view);
        // Lets layout run first, so the view has a height and scrollTo is not clamped at zero.
        AppHost.run(100);
        List<Boolean> sent = new ArrayList<>();
        view.setOnScrollChangeListener(sent::add);

        // Down far from the top, then a few pixels up and down again: no toggle until 80 px past the turn.
        for (int y : new int[]{1000, 990, 980, 990, 1000}) view.scrollTo(0, y);
        assertEquals(List.of(false), sent);
        // From here one more false and then a true arrive: the true comes at 1000, 100 px up from
        // the 1100 turning point.
        view.scrollTo(0, 1100);
        view.scrollTo(0, 1090);
        view.scrollTo(0, 1000);
        assertEquals(List.of(false, false, true), sent);
    }

    @Test
    public void listEmptiedDuringAFlingStopsQuietly() {
        QuickReturnListView list = new QuickReturnListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        for (int i = 0; i < 50; i++) adapter.add("row " + i);
        list.setAdapter(adapter);
        activity.setContentView(list);
        AppHost.run(100);
        // Flings 2000 px over 1000 ms, then runs 100 ms so the fling is still in progress when the
        // adapter is cleared.
        list.smoothScrollBy(2000, 1000);
        AppHost.run(100);
        adapter.clear();
        AppHost.run(500);
        // Passing means the fling ran on for 500 ms over an empty adapter without throwing and
        // left no rows.
        assertEquals(0, list.getChildCount());
    }
}
