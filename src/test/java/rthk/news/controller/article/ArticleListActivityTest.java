/*
 * Robolectric tests of a category's article list, opened with the extras the news tile gives, over
 * ContentServer's answers. The static helpers are shared with the detail test. prefs starts the
 * server and seeds the setup preferences, openList launches and waits 2500 ms for the first load,
 * and titles and rowTitle read the adapter and the laid-out rows. The tests cover per-category
 * content and opening a row, read styling after returning, the latest-id banner and when it polls,
 * offline retry, and a failed load in both modes.
 */
package rthk.news.controller.article;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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

    @After
    public void clearServer() {
        // Runs after every test, even a failed one, so the latest-id and list overrides stay
        // within their own test.
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    /**
     * The server is started before the preferences are written. The failure test calls this a
     * second time only to switch the mode to simple.
     */
    static void prefs(String lang, String mode) {
        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", lang).putString("mode", mode).commit();
    }

    static Intent listIntent(String catId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class).putExtra("cat_id", catId).putExtra("name", name);
    }

    /** The list as the news tile opens it, after its first load. */
    static ArticleListActivity openList(String catId, String name) {
        ArticleListActivity list = (ArticleListActivity) AppHost.launch(listIntent(catId, name));
        AppHost.run(2500);
        return list;
    }

    static List<String> titles(ArticleListActivity list) {
        ListView view = list.findViewById(R.id.article_ListView);
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter, not the views, so rows that are not laid out still count.
        // The cast assumes the normal-mode adapter.
        for (int i = 0; i < view.getCount(); i++) titles.add(((ArticleListActivity.NormalModeAdapter) view.getAdapter()).getItem(i).getTitle());
        return titles;
    }

    static TextView rowTitle(ArticleListActivity list, int position) {
        // getChildAt counts only laid-out children, so a position matches a list row only while
        // the first row is at the top.
        return ((ListView) list.findViewById(R.id.article_ListView)).getChildAt(position).findViewById(R.id.article_title_TextView);
    }

    @Test
    public void twoCategoriesShowTheirOwnArticlesAndOpenTheTappedOne() {
        prefs("zh", "normal");
        ArticleListActivity local = openList("n3", "本地");
        ArticleListActivity china = openList("n2", "大中華");

        assertEquals(List.of("海濱長廊新增單車徑 下月分段開放", "天文台：明日早上有驟雨 日間短暫時間有陽光", "社區會堂周末舉行防火講座"), titles(local));
        assertEquals(List.of("高鐵新線試運行 兩市車程縮短至一小時", "內地夏糧收購進度加快", "台灣東部海域發生輕微地震"), titles(china));
        assertTrue(AppHost.texts(china).contains("內地夏糧收購進度加快"));

        ListView rows = china.findViewById(R.id.article_ListView);
        // Row 2 of n2 opens the detail with newsId 1203 and index 2, and passes the category name
        // through.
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
        // Built here to take the list through the lifecycle around the article.
        ActivityController<ArticleListActivity> controller = Robolectric.buildActivity(ArticleListActivity.class, listIntent("n3", "本地")).setup();
        ArticleListActivity list = controller.get();
        AppHost.run(2500);
        // Row 1 starts in the unread colour, and only after the return below is it expected to
        // turn read.
        int unread = list.getColor(R.color.UnreadTextColor), read = list.getColor(R.color.ReadTextColor);
        assertEquals(unread, rowTitle(list, 1).getCurrentTextColor());

        ListView rows = list.findViewById(R.id.article_ListView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The list is paused and stopped as it would be while the detail covers it, so its restart
        // and resume re-run the read styling.
        controller.pause().stop();
        ArticleDetailActivity detail = (ArticleDetailActivity) AppHost.launch(shadowOf(list).getNextStartedActivity());
        AppHost.run(1500);
        ((ViewPager) detail.findViewById(R.id.detail_article_ViewpagerLayout)).setCurrentItem(2);
        AppHost.run(300);
        detail.finish();
        controller.restart().resume();
        AppHost.run(300);

        assertEquals(read, rowTitle(list, 1).getCurrentTextColor());
        assertEquals(read, rowTitle(list, 2).getCurrentTextColor());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.unread_indicator).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewerLatestIdShowsTheBannerWhichReloads() {
        prefs("zh", "normal");
        // A short refreshfrequence lets the latest-id polls fall inside the 1000 and 1500 ms runs
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("refreshfrequence", 500).commit();
        ArticleListActivity list = openList("n4", "國際");
        View banner = list.findViewById(R.id.article_list_action_RelativeLayout);
        AppHost.run(1000);
        assertEquals("same latest id: no banner", View.GONE, banner.getVisibility());

        // A latest id that differs from what the list holds makes the banner appear on the next
        // poll.
        ContentServer.override("/api/news/latest/n4.json", 200, "{\"latest_news_id\":\"1399\"}");
        AppHost.run(1500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The click hides the banner at once, and the reload that follows brings back three
        // titles.
        assertEquals(View.GONE, banner.getVisibility());
        AppHost.run(1500);
        assertEquals(3, titles(list).size());
    }

    @Test
    public void aListLeftBeforeItsAnswerPollsOnlyOnceShownAgain() {
        prefs("zh", "normal");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("refreshfrequence", 500).commit();
        // The newer id is served from the start, but the list is paused before the looper runs, so
        // no banner appears until it is resumed.
        ContentServer.override("/api/news/latest/n4.json", 200, "{\"latest_news_id\":\"1399\"}");
        ActivityController<ArticleListActivity> shown = Robolectric.buildActivity(ArticleListActivity.class, listIntent("n4", "國際")).setup();
        shown.pause();
        AppHost.run(2500);
        View banner = shown.get().findViewById(R.id.article_list_action_RelativeLayout);
        assertEquals(View.GONE, banner.getVisibility());
        shown.resume();
        AppHost.run(1500);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shown.pause().stop().destroy();
    }

    @Test
    public void offlineShowsTryAgainWhichLoadsOnceTheNetworkIsBack() {
        prefs("zh", "normal");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The original network infos are saved so the network can be restored later in this test.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        ArticleListActivity offline = openList("n3", "本地");
        TextView tryAgain = offline.findViewById(R.id.network_try_again_TextView);
        assertTrue(tryAgain.isShown());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        tryAgain.performClick();
        // Try again finishes this list and starts a new instance, which loads normally.
        assertTrue(offline.isFinishing());
        ArticleListActivity list = (ArticleListActivity) AppHost.launch(shadowOf(offline).getNextStartedActivity());
        AppHost.run(2500);
        assertEquals(3, titles(list).size());
    }

    @Test
    public void aFailedListShowsTheServerErrorAndStaysLocked() {
        prefs("zh", "normal");
        ContentServer.override("/api/news/list/n5.json", 500, "{}");
        ArticleListActivity list = openList("n5", "財經");
        assertEquals(list.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.article_ListView);
        // In normal mode a failed load leaves 10 placeholder rows. Tapping one shows the loading
        // toast and starts nothing.
        assertEquals("placeholder rows", 10, rows.getCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(list.getString(R.string.title_content_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // Simple mode: no placeholders, the spinner goes away.
        prefs("zh", "simple");
        // The reset means the toast checked below comes from this second launch.
        ShadowToast.reset();
        list = openList("n5", "財經");
        // In simple mode there are no placeholder rows, and the progress bar is hidden after the
        // failure.
        assertEquals(0, ((ListView) list.findViewById(R.id.article_ListView)).getCount());
        assertEquals(View.GONE, list.findViewById(R.id.details_article_ProgressBar).getVisibility());
        assertEquals(list.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
    }
}
