/*
 * Exercises TrafficNewsActivity against the content server. The first test fills NewsDataCache
 * through TrafficNewsLoader and opens the screen on that cache, then overrides /news.xml and pulls
 * to refresh. The second test answers the feed with a 500 and pulls while nothing is cached.
 * Helpers from LocalWeatherActivityTest set preferences and advance the main looper. The @After
 * hook drops overrides, so one test's feed never leaks into the next.
 */
package rthk.news.controller.traffic;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import rthk.news.AppHost;
import rthk.news.NewsDataCache;
import rthk.news.R;
import rthk.news.controller.weather.LocalWeatherActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Traffic news: the list the dashboard's load cached, then a pull-to-refresh that brings news in. */
@RunWith(RobolectricTestRunner.class)
public class TrafficNewsActivityTest {

    @After
    public void clearOverrides() {
        server.ContentServer.clearOverrides();
    }

    @Test
    public void showsTheCachedNewsAndRefreshesOnPull() {
        AppHost.startServer();
        LocalWeatherActivityTest.settings("zh", "normal");
        // Emptying the cache first means anything the screen shows can only come from this test's
        // own fetch.
        NewsDataCache.getInstance().setTrafficNews(null);
        final boolean[] ready = {false};
        // The callback sets ready, so waitFor can stop pumping the looper once the load has ended.
        new TrafficNewsLoader(RuntimeEnvironment.getApplication()).setCallback(() -> ready[0] = true).fetchNews();
        LocalWeatherActivityTest.waitFor(() -> ready[0]);

        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TrafficNewsActivity.class));
        ListView list = screen.findViewById(R.id.trafficNewsListView);
        // The four rows come from the server's default traffic feed. The first item's time is read
        // back from the cache rather than written out, so the check does not depend on its format.
        assertEquals(4, list.getAdapter().getCount());
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of(
                "東區走廊往筲箕灣方向近北角一條行車線暫時封閉，車輛須慢駛。", "往長洲的渡輪服務回復正常。",
                NewsDataCache.getInstance().getTrafficNews().getItem().get(0).getTime())));

        // This answer has a single item whose title has leading and trailing spaces. The checks
        // below expect the title trimmed and the list to shrink from four rows to one.
        server.ContentServer.override("/news.xml", 200, "<channel><title>交通消息</title><pubDate>Mon, 01 Jan 2024 09:00:00 +0800</pubDate>"
                + "<item><title>  青馬大橋回復雙線行車。 </title><guid>T6001</guid><pubDate>Mon, 01 Jan 2024 09:00:00 +0800</pubDate></item></channel>");
        PtrFrameLayout pull = screen.findViewById(R.id.trafficPullToRefreshView);
        // autoRefresh(true) animates the header, so pumpUntil is used instead of waitFor to keep
        // the clock moving while the scroller reposts itself.
        pull.autoRefresh(true);
        LocalWeatherActivityTest.pumpUntil(() -> list.getAdapter().getCount() == 1 && !pull.isRefreshing());
        assertFalse(pull.isRefreshing());
        texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("青馬大橋回復雙線行車。", "Mon, 01 Jan 2024 09:00:00 +0800")));
    }

    @Test
    public void aFailedPullWithNothingCachedEndsTheRefresh() {
        AppHost.startServer();
        LocalWeatherActivityTest.settings("zh", "normal");
        NewsDataCache.getInstance().setTrafficNews(null);
        server.ContentServer.override("/news.xml", 500, "down");
        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TrafficNewsActivity.class));
        PtrFrameLayout pull = screen.findViewById(R.id.trafficPullToRefreshView);
        pull.autoRefresh(true);
        // Waits for both the toast and the closed header, because the toast alone does not prove
        // the refresh was ended.
        LocalWeatherActivityTest.pumpUntil(() -> ShadowToast.getLatestToast() != null && !pull.isRefreshing());
        assertFalse("the pull header closes", pull.isRefreshing());
        // Nothing was cached before the failure, so the list stays empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.trafficNewsListView)).getAdapter().getCount());
    }
}
