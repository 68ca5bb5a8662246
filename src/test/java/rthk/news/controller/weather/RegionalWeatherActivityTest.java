/*
 * Tests RegionalWeatherActivity against the regional feed on the content server. open() starts the
 * server, listens on the shared Volley queue for the request whose URL contains regional.xml,
 * launches the screen, and waits for that request to finish. It then runs the looper a little
 * longer before checks are made. Tests read the screen's weatherReports, its ListView adapter, the
 * progress bar and the latest toast. One test instead parses the feed file directly with Simple
 * XML's Persister.
 */
package rthk.news.controller.weather;

import android.content.Intent;
import android.widget.ListView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.model.weather.CurrentWeather;
import rthk.news.model.weather.CurrentWeatherWeatherReport;
import rthk.news.util.image.RequestManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The regional page: the first three reports and those without a temperature are left out; a
 * failed or malformed feed ends the progress bar with no rows, a failed one with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionalWeatherActivityTest {

    @After
    public void clearOverrides() {
        server.ContentServer.clearOverrides();
    }

    /** Opens the page as the local weather page does and waits for its feed's answer. */
    private static RegionalWeatherActivity open() {
        AppHost.startServer();
        final boolean[] done = {false};
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Filtering on the URL stops any other request on the shared queue from ending the
            // wait.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("regional.xml")) done[0] = true;
        };
        queue.addRequestEventListener(listener);
        RegionalWeatherActivity screen = (RegionalWeatherActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), RegionalWeatherActivity.class));
        // Gives up after waitFor's 100 rounds if the request never finishes.
        LocalWeatherActivityTest.waitFor(() -> done[0]);
        queue.removeRequestEventListener(listener);
        // Another 200 ms of looper time lets work posted after the response run before the checks.
        AppHost.run(200);
        return screen;
    }

    @Test
    public void showsTheDistrictsWithATemperature() {
        LocalWeatherActivityTest.settings("en", "normal");
        RegionalWeatherActivity screen = open();
        assertFalse(screen.findViewById(R.id.regional_weather_ProgressBar).isShown());
        List<String> areas = new ArrayList<>();
        // weatherReports is read straight from the activity, so the filtering is checked apart
        // from the adapter.
        for (CurrentWeatherWeatherReport report : screen.weatherReports) {
            areas.add(report.getLocation().getArea());
        }
        // the first three reports (two of them with a temperature) and Tai Mo Shan (none) are left out
        assertEquals(List.of("Central", "Sha Tin", "Tai Po", "Chek Lap Kok", "Sai Kung", "Cheung Chau"), areas);
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Central", "29°C", "Sha Tin", "30°C")));
        // Six rows, one for each area kept above.
        assertEquals(6, ((ListView) screen.findViewById(R.id.regionalWeatherListView)).getAdapter().getCount());
    }

    @Test
    public void theFeedHeaderKeepsItsRemarks() throws Exception {
        String feed = new String(Files.readAllBytes(Paths.get("stubs/server/data/weather/regional.en.xml")), StandardCharsets.UTF_8);
        // Parses the English feed file directly, so this checks how the model maps the header's
        // remarks list, without the screen.
        assertEquals(List.of("The forecast is updated hourly.", "For reference only."),
                new Persister().read(CurrentWeather.class, feed).getBulletinHeader().getRemarks());
    }

    @Test
    public void aFailedOrMalformedFeedEndsTheProgressBar() {
        LocalWeatherActivityTest.settings("zh", "normal");
        // The override uses the Chinese feed path, because settings chose zh.
        server.ContentServer.override("/zh/regional.xml", 500, "down");
        RegionalWeatherActivity screen = open();
        assertFalse(screen.findViewById(R.id.regional_weather_ProgressBar).isShown());
        assertEquals(screen.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
        // A failed feed leaves the list empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.regionalWeatherListView)).getAdapter().getCount());

        // A WeatherReport element with nothing inside. The progress bar must still end, with no
        // rows.
        server.ContentServer.override("/zh/regional.xml", 200, "<CurrentWeather><WeatherReport/></CurrentWeather>");
        // open() launches a fresh screen for this second answer.
        screen = open();
        assertFalse(screen.findViewById(R.id.regional_weather_ProgressBar).isShown());
        assertEquals(0, ((ListView) screen.findViewById(R.id.regionalWeatherListView)).getAdapter().getCount());
    }
}
