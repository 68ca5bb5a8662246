/*
 * Tests LocalWeatherActivity on the three feeds WeatherForecastLoader stores in NewsDataCache:
 * current weather, the local forecast and the several-day forecast. Each test starts the content
 * server on its default feeds, empties those three entries and sets language and mode. It then
 * either preloads the cache with the loader or pulls to refresh on the open screen, and checks
 * texts, icon resource ids and started activities. settings, waitFor and pumpUntil are public and
 * used by the traffic and regional tests too, so changes here reach them.
 */
package rthk.news.controller.weather;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;
import rthk.news.AppHost;
import rthk.news.LocaleContext;
import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.R;
import rthk.news.service.BackgroundAudioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local weather screen: drawn from the feeds the loader caches (the dashboard's load, or the
 * screen's own pull-to-refresh), in both modes, and what a failed or malformed feed leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWeatherActivityTest {

    /**
     * Expected dates are computed in this zone. The host's default zone could give a different day
     * near midnight.
     */
    private static final ZoneId HKT = ZoneId.of("Asia/Hong_Kong");

    @Before
    public void emptyCache() {
        AppHost.startServer();
        // Cleared before the test as well as after, so an override left by an earlier failure
        // cannot change the default feeds.
        server.ContentServer.clearOverrides();
        NewsDataCache.getInstance().setBasicWeather(null);
        NewsDataCache.getInstance().setLocalWeatherForecast(null);
        NewsDataCache.getInstance().setSeveralDaysWeatherForecast(null);
    }

    @After
    public void clearOverrides() {
        server.ContentServer.clearOverrides();
    }

    public static void settings(String language, String mode) {
        // firsttouse false and is_tutorial_done true mark setup as finished. commit() stores them
        // synchronously, before any activity launches.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", language).putString("mode", mode)
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true).commit();
    }

    public static void waitFor(BooleanSupplier done) {
        // Runs at most 100 rounds of AppHost.run(100). It returns quietly if the condition never
        // holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.run(100);
        }
    }

    /**
     * Like waitFor, for a pull-to-refresh in motion: its scroller reposts itself with no delay,
     * so the clock moves on between the tasks instead of idling to a fixed time.
     */
    public static void pumpUntil(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                // A real sleep gives work on other threads time to post its results before the
                // looper is drained.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it stops pumping and returns, leaving the caller's assertions to
                // decide.
                return;
            }
            // 20 ms per round, for up to 500 rounds, which moves the clock by at most 10 seconds.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // At most 100 tasks per round, so a task that keeps reposting itself cannot hold this
            // loop forever.
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
        }
    }

    private static int iconOf(Activity activity, int id) {
        // Compares the resource id the drawable was created from, which identifies the chosen
        // icon.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pullToRefreshShowsTheEnglishFeedsAndLeadsToRegionalWeather() {
        settings("en", "normal");
        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LocalWeatherActivity.class));
        View content = screen.findViewById(R.id.localWeather_ScrollView);
        // Before any pull the cache is empty, so the content view stays hidden.
        assertFalse("nothing cached, nothing shown", content.isShown());

        PtrFrameLayout pull = screen.findViewById(R.id.local_weather_PullToRefreshView);
        pull.autoRefresh(true);
        pumpUntil(() -> content.isShown() && !pull.isRefreshing());
        assertFalse(pull.isRefreshing());

        List<String> texts = AppHost.texts(screen);
        // These values come from the server's default English feeds. The 9-day heading and the two
        // ranges show that the several-day feed was drawn.
        assertTrue(texts.toString(), texts.containsAll(List.of("28°C", "79%", "6",
                "Strong Monsoon Signal is in force.", "Strong Wind Signal No. 3 is in force.",
                "9-DAY WEATHER FORECAST", "25°C ~ 30°C", "26°C ~ 31°C")));
        assertTrue(texts.toString(), texts.contains("Mainly cloudy with one or two showers. Sunny periods during the day."
                + " Moderate easterly winds.\nShowers in the next few days, improving at the weekend."));
        LocalDate today = LocalDate.now(HKT);
        assertEquals(DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH).format(today),
                ((TextView) screen.findViewById(R.id.dateTextView)).getText().toString());

        // warnings by code: normal mode uses ic_weather_<code>, with the code's description
        assertEquals(R.drawable.ic_weather_15, iconOf(screen, R.id.warning_icon_ImageView_1));
        assertEquals(R.drawable.ic_weather_2, iconOf(screen, R.id.warning_icon_ImageView_2));
        assertEquals("Strong Wind Signal No. 3", screen.findViewById(R.id.warning_icon_ImageView_2).getContentDescription().toString());
        // The default feed has two warnings, so the third icon is hidden.
        assertFalse(screen.findViewById(R.id.warning_icon_ImageView_3).isShown());

        // forecast rows: day and date from StartTime, icon from the code in the icon URL
        LinearLayout rows = screen.findViewById(R.id.forecastLinearLayout);
        assertEquals(5, rows.getChildCount());
        String tomorrow = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH).format(today.plusDays(1));
        // Row 0 is tomorrow, and only the day name is upper-cased: a value like 'Tue, 5 Mar'
        // becomes 'TUE, 5 Mar'.
        assertEquals(tomorrow.substring(0, 3).toUpperCase() + tomorrow.substring(3),
                ((TextView) rows.getChildAt(0).findViewById(R.id.dateTextView)).getText().toString());
        assertEquals(R.drawable.ic_weather_home_53, shadowOf(((ImageView) rows.getChildAt(0)
                .findViewById(R.id.weatherIconImageView)).getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.regionWeatherButton).performClick();
        // The intent is read from the screen's own record of started activities.
        assertEquals(RegionalWeatherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void simpleModeShowsWhatTheDashboardLoaded() {
        settings("zh", "simple");
        final boolean[] result = new boolean[2];
        // Fills the cache before the screen opens, with a context wrapped to Chinese, so simple
        // mode draws with no pull.
        new WeatherForecastLoader(LocaleContext.wrap(RuntimeEnvironment.getApplication(), "zh"), "zh")
                .setResultListener(success -> { result[0] = true; result[1] = success; }).loadAll();
        // result[0] shows the listener ran at all; result[1] keeps the success flag it was given.
        waitFor(() -> result[0]);
        assertTrue("all three feeds loaded", result[1]);

        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LocalWeatherActivity.class));
        assertTrue(screen.findViewById(R.id.scrollView).isShown());
        // The data was already cached, so no progress bar is showing.
        assertFalse(screen.findViewById(R.id.regional_weather_ProgressBar).isShown());
        List<String> texts = AppHost.texts(screen);
        // UV 6 is in the third band (6-7)
        assertTrue(texts.toString(), texts.containsAll(List.of("28°C", "79%", "6 (高)", "強烈季候風信號", "三號強風信號", "九天天氣預報")));
        // simple mode's warning icons are ic_weather_home_<code>
        assertEquals(R.drawable.ic_weather_home_15, iconOf(screen, R.id.warning_icon_ImageView_1));
        assertEquals(R.drawable.ic_weather_home_2, iconOf(screen, R.id.warning_icon_ImageView_2));
        // In simple mode the whole third warning container is hidden, not only its icon.
        assertFalse(screen.findViewById(R.id.warning_icon_LinearLayout_3).isShown());

        LinearLayout rows = screen.findViewById(R.id.forecastLinearLayout);
        assertEquals(5, rows.getChildCount());
        // Row index 1 is two days ahead, because rows begin at tomorrow. The Chinese pattern puts
        // month and day before the full weekday name.
        assertEquals(DateTimeFormatter.ofPattern("M月d日, EEEE", Locale.TRADITIONAL_CHINESE).format(LocalDate.now(HKT).plusDays(2)),
                ((TextView) rows.getChildAt(1).findViewById(R.id.dateTextView)).getText().toString());

        screen.findViewById(R.id.local_weather_region_weather_TextView).performClick();
        assertEquals(RegionalWeatherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedOrMalformedCurrentWeatherFeedEndsThePullWithAToast() {
        settings("en", "normal");
        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LocalWeatherActivity.class));
        PtrFrameLayout pull = screen.findViewById(R.id.local_weather_PullToRefreshView);
        String unavailable = "Weather info unavailable temporary, please try again later";
        String cannotConnect = screen.getString(R.string.title_cannot_connect_server);

        server.ContentServer.override("/current.json", 500, "down");
        pull.autoRefresh(true);
        // String.valueOf avoids a null dereference while no toast has shown yet.
        pumpUntil(() -> unavailable.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && !pull.isRefreshing());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        // A 500 shows both toasts, and the unavailable one must be the latest.
        assertTrue(ShadowToast.showedToast(cannotConnect));
        assertFalse("the pull header closes", pull.isRefreshing());
        // Nothing was cached, so the content stays hidden after the failure.
        assertFalse(screen.findViewById(R.id.localWeather_ScrollView).isShown());

        // a malformed answer reaches the same end, without the connection toast
        pumpUntil(() -> pull.getContentView().getTop() == 0);
        // A truncated JSON body: the request succeeds but the body cannot be parsed.
        server.ContentServer.override("/current.json", 200, "{\"t\":");
        // Reset so the showedToast check below covers only this second pull.
        ShadowToast.reset();
        pull.autoRefresh(true);
        pumpUntil(() -> unavailable.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && !pull.isRefreshing());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(cannotConnect));
        assertFalse(pull.isRefreshing());
        assertFalse(screen.findViewById(R.id.localWeather_ScrollView).isShown());
    }

    @Test
    public void aPullWhoseForecastCannotBeDrawnStillEnds() throws Exception {
        settings("zh", "normal");
        // The default several-day feed is read from disk with every .png replaced by .gif in its
        // icon URLs. The pull must still end.
        String days = new String(Files.readAllBytes(Paths.get("stubs/server/data/weather/days.zh.xml")), StandardCharsets.UTF_8);
        server.ContentServer.override("/zh/forecast/days.xml", 200, days.replace(".png", ".gif"));
        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LocalWeatherActivity.class));
        PtrFrameLayout pull = screen.findViewById(R.id.local_weather_PullToRefreshView);
        pull.autoRefresh(true);
        // Waiting for the cache entry shows the feed itself parsed, so only drawing the forecast
        // is under test.
        pumpUntil(() -> NewsDataCache.getInstance().getSeveralDaysWeatherForecast() != null && !pull.isRefreshing());
        assertFalse("the pull header closes", pull.isRefreshing());
    }

    @Test
    public void simpleModeShowsTheForecastBesideAnUnknownWarningCode() {
        settings("zh", "simple");
        // The current-weather answer carries a single warning code, 99. The forecast rows must
        // still be drawn beside it.
        server.ContentServer.override("/current.json", 200, "{\"t\":\"28\",\"h\":\"79\",\"u\":\"6\",\"i\":\"51\",\"w\":[\"99\"]}");
        final boolean[] result = new boolean[2];
        new WeatherForecastLoader(LocaleContext.wrap(RuntimeEnvironment.getApplication(), "zh"), "zh")
                .setResultListener(success -> { result[0] = true; result[1] = success; }).loadAll();
        waitFor(() -> result[0]);
        assertTrue(result[1]);

        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LocalWeatherActivity.class));
        assertTrue(screen.findViewById(R.id.scrollView).isShown());
        assertFalse(screen.findViewById(R.id.regional_weather_ProgressBar).isShown());
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.forecastLinearLayout)).getChildCount());
    }

    @Test
    public void offlineWithAudioPlayingTheRetryLayoutStaysUp() throws Exception {
        settings("zh", "normal");
        // Starts the audio service and sends it a message carrying a NewsStreamInfo under the info
        // key. The looper then runs 1500 ms so the service handles it before the network goes
        // down.
        BackgroundAudioService service = AppHost.startAudioService();
        Message play = Message.obtain(null, 2);
        play.getData().putSerializable("info", new NewsStreamInfo("https://media.broadcaster.example/audio/news-1602.mp3",
                "新聞", "新聞", "news", "", "news", "audio"));
        new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(), BackgroundAudioService.class))).send(play);
        AppHost.run(1500);

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Wi-Fi and mobile are both marked disconnected, so no network of either kind is reported.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LocalWeatherActivity.class));
        AppHost.run(500);
        // With no network the retry text stays visible while audio is playing.
        assertTrue(screen.findViewById(R.id.network_try_again_TextView).isShown());
    }
}
