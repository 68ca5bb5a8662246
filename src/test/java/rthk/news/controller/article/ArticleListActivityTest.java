package rthk.news.controller.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A news category's list, opened with the extras the dashboard's news tile puts, over the
 * content-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void clearServer() {
        ContentServer.clearOverrides();
        closeAll();
    }

    /** Starts an activity as AppHost.launch does, kept to be closed after the test. */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            opened.add(controller);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends what the test opened, so no screen stays registered with the download engine. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        opened.clear();
    }

    /**
     * Like AppHost.run, but runs a bounded number of due tasks per 16 ms: the pull-to-refresh
     * scroller reposts itself at once until the clock moves, which would spin a plain idle.
     */
    static void step(long millis) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 16) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        }
    }

    static void prefs(String lang, String mode) {
        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", lang).putString("mode", mode).commit();
    }

    /** The list as the news tile opens it, after its first load. */
    static ActivityController<ArticleListActivity> openList(String catId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class).putExtra("cat_id", catId).putExtra("name", name);
        ActivityController<ArticleListActivity> list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup();
        opened.add(list);
        step(2500);
        return list;
    }

    static List<String> titles(ArticleListActivity list) {
        ListView view = list.findViewById(R.id.article_ListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) titles.add(((ArticleListActivity.NormalModeAdapter) view.getAdapter()).getItem(i).getTitle());
        return titles;
    }

    static TextView rowTitle(ArticleListActivity list, int position) {
        return ((ListView) list.findViewById(R.id.article_ListView)).getChildAt(position).findViewById(R.id.article_title_TextView);
    }

    @Test
    public void twoCategoriesShowTheirOwnArticlesAndOpenTheTappedOne() {
        prefs("zh", "normal");
        ArticleListActivity local = openList("n3", "本地").get();
        ArticleListActivity china = openList("n2", "大中華").get();

        assertEquals(List.of("海濱長廊新增單車徑 下月分段開放", "天文台：明日早上有驟雨 日間短暫時間有陽光", "社區會堂周末舉行防火講座"), titles(local));
        assertEquals(List.of("高鐵新線試運行 兩市車程縮短至一小時", "內地夏糧收購進度加快", "台灣東部海域發生輕微地震"), titles(china));
        assertTrue(AppHost.texts(china).contains("內地夏糧收購進度加快"));

        ListView rows = china.findViewById(R.id.article_ListView);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent opened = shadowOf(china).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1203", opened.getStringExtra("newsId"));
        assertEquals(2, opened.getIntExtra("index", -1));
        assertEquals("大中華", opened.getStringExtra("name"));
    }

    @Test
    public void articlesOpenedOrSwipedToAreStyledAsReadOnReturn() {
        prefs("zh", "normal");
        ActivityController<ArticleListActivity> controller = openList("n3", "本地");
        ArticleListActivity list = controller.get();
        int unread = list.getColor(R.color.UnreadTextColor), read = list.getColor(R.color.ReadTextColor);
        assertEquals(unread, rowTitle(list, 1).getCurrentTextColor());

        ListView rows = list.findViewById(R.id.article_ListView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        controller.pause().stop();
        ArticleDetailActivity detail = launch(shadowOf(list).getNextStartedActivity());
        step(1500);
        ((ViewPager) detail.findViewById(R.id.detail_article_ViewpagerLayout)).setCurrentItem(2);
        step(300);
        detail.finish();
        controller.restart().resume();
        step(300);

        assertEquals(read, rowTitle(list, 1).getCurrentTextColor());
        assertEquals(read, rowTitle(list, 2).getCurrentTextColor());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.unread_indicator).getVisibility());
    }

    @Test
    public void aNewerLatestIdShowsTheBannerWhichReloads() {
        prefs("zh", "normal");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("refreshfrequence", 500).commit();
        ArticleListActivity list = openList("n4", "國際").get();
        View banner = list.findViewById(R.id.article_list_action_RelativeLayout);
        step(1000);
        assertEquals("same latest id: no banner", View.GONE, banner.getVisibility());

        ContentServer.override("/api/news/latest/n4.json", 200, "{\"latest_news_id\":\"1399\"}");
        step(1500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        step(1500);
        assertEquals(3, titles(list).size());
    }

    @Test
    public void aFailedListShowsTheServerErrorAndStaysLocked() {
        prefs("zh", "normal");
        ContentServer.override("/api/news/list/n5.json", 500, "{}");
        ArticleListActivity list = openList("n5", "財經").get();
        assertEquals(list.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.article_ListView);
        assertEquals("placeholder rows", 10, rows.getCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(list.getString(R.string.title_content_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // Simple mode: no placeholders, the spinner goes away.
        prefs("zh", "simple");
        ShadowToast.reset();
        list = openList("n5", "財經").get();
        assertEquals(0, ((ListView) list.findViewById(R.id.article_ListView)).getCount());
        assertEquals(View.GONE, list.findViewById(R.id.details_article_ProgressBar).getVisibility());
        assertEquals(list.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
    }
}
