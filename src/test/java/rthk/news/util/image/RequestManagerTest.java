/*
 * Sends a POST with no parameters through the app's request queue to a path overridden on
 * ContentServer, and waits for the response body.
 */
package rthk.news.util.image;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import server.ContentServer;

import static org.junit.Assert.assertEquals;

/** The app's request queue, sending through OkHttp to the content-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @After
    public void clearOverrides() {
        // Overrides are cleared after each test so later tests see the server's normal content.
        ContentServer.clearOverrides();
    }

    @Test
    public void postWithoutParametersIsSent() {
        AppHost.startServer();
        ContentServer.override("/form", 200, "ok");
        List<String> replies = new ArrayList<>();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(new StringRequest(
                Request.Method.POST, "https://portal.broadcaster.example/form", replies::add, error -> replies.add("error " + error)));
        // Polls for up to 50 rounds of 100 ms. An error also ends the wait and appears as "error
        // ..." in the list, so the assertion shows it.
        for (int i = 0; i < 50 && replies.isEmpty(); i++) AppHost.run(100);
        assertEquals(List.of("ok"), replies);
    }
}
