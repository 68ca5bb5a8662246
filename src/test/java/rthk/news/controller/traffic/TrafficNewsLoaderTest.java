/*
 * Tests TrafficNewsLoader on its own. Each fetch() runs one load against the content server, on
 * its default /news.xml or on an override. The outcome is read from NewsDataCache, the latest
 * toast, and whether the loader's callback fired. emptyCache starts the server and clears the
 * traffic entry before each test, and clearOverrides restores the default feed after it. fetch()
 * waits on the request's end, not on the callback, so a missing callback shows up as false.
 */
package rthk.news.controller.traffic;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rthk.news.AppHost;
import rthk.news.NewsDataCache;
import rthk.news.R;
import rthk.news.controller.weather.LocalWeatherActivityTest;
import rthk.news.model.traffic.TrafficNews;
import rthk.news.model.traffic.TrafficNewsItem;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The traffic feed into TrafficNews: untitled items dropped, the time in the dashboard's format, failures. */
@RunWith(RobolectricTestRunner.class)
public class TrafficNewsLoaderTest {

    /**
     * Used both in the feed and in the format check below. Its +0800 suffix matches the quoted
     * literal in that pattern.
     */
    private static final String TIME = "Mon, 01 Jan 2024 08:30:00 +0800";

    @Before
    public void emptyCache() {
        AppHost.startServer();
        NewsDataCache.getInstance().setTrafficNews(null);
    }

    @After
    public void clearOverrides() {
        server.ContentServer.clearOverrides();
    }

    /** Fetches once; true when the callback came before the request finished. */
    private static boolean fetch() {
        // One-element arrays let the lambdas set these flags, since Java lambdas can only capture
        // effectively final locals.
        final boolean[] called = {false}, finished = {false};
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished[0] = true;
        };
        // Registered before fetchNews so this fetch's REQUEST_FINISHED event cannot be missed.
        queue.addRequestEventListener(listener);
        new TrafficNewsLoader(RuntimeEnvironment.getApplication()).setCallback(() -> called[0] = true).fetchNews();
        // If the request never finishes, waitFor gives up after 100 rounds and the flag is
        // returned as it stands.
        LocalWeatherActivityTest.waitFor(() -> finished[0]);
        // Removed after each fetch so listeners do not pile up on the shared queue across calls.
        queue.removeRequestEventListener(listener);
        return called[0];
    }

    @Test
    public void parsesTheChannelAndDropsUntitledItems() {
        // Three items: T1 has a title, T2 has no title element, and T3 has an empty one. Only T1
        // may survive.
        server.ContentServer.override("/news.xml", 200, "<channel><title>交通消息</title><description>d</description><pubDate>" + TIME + "</pubDate>"
                + "<item><title>甲</title><guid>T1</guid><pubDate>" + TIME + "</pubDate></item>"
                + "<item><guid>T2</guid><pubDate>" + TIME + "</pubDate></item>"
                + "<item><title></title><guid>T3</guid></item></channel>");
        assertTrue(fetch());
        TrafficNews news = NewsDataCache.getInstance().getTrafficNews();
        assertEquals("交通消息", news.getTitle());
        assertEquals(1, news.getItem().size());
        TrafficNewsItem item = news.getItem().get(0);
        assertEquals("甲", item.getTitle());
        assertEquals("T1", item.getId());
        // the dashboard's traffic tile reads the time with this pattern
        assertEquals("HKT 08:30", AppUtils.reformatDate(item.getTime(), "EEE',' dd MMM yyyy HH:mm:ss '+0800'", "'HKT' HH:mm", "en"));
    }

    @Test
    public void aFailedOrMalformedAnswerKeepsWhatWasCached() {
        String cannotConnect = RuntimeEnvironment.getApplication().getString(R.string.title_cannot_connect_server);
        server.ContentServer.override("/news.xml", 500, "down");
        // A 500 with nothing cached must still fire the callback, leave the cache null, and show
        // the cannot-connect toast.
        assertTrue("nothing cached: the callback still comes", fetch());
        assertNull(NewsDataCache.getInstance().getTrafficNews());
        assertEquals(cannotConnect, ShadowToast.getTextOfLatestToast());

        // Back to the default feed. It yields four items, and that object becomes the cached value
        // to compare against.
        server.ContentServer.clearOverrides();
        assertTrue(fetch());
        TrafficNews cached = NewsDataCache.getInstance().getTrafficNews();
        assertEquals(4, cached.getItem().size());

        server.ContentServer.override("/news.xml", 500, "down");
        assertTrue("something cached: the callback comes", fetch());
        // A channel without pubDate must not replace the cache. assertSame checks that the very
        // object from the good fetch is still held.
        server.ContentServer.override("/news.xml", 200, "<channel><title>no pubDate</title></channel>");
        assertTrue(fetch());
        assertSame(cached, NewsDataCache.getInstance().getTrafficNews());
    }
}
