/*
 * Checks that one loadAll call of WeatherForecastLoader, built on a context wrapped for "zh",
 * fills NewsDataCache with the current weather, the local forecast and the several-day forecast.
 * The result listener is the only point of sync: the test polls until it has fired, then reads
 * every value back from the cache singleton rather than from the loader.
 */
package rthk.news.controller.weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rthk.news.AppHost;
import rthk.news.LocaleContext;
import rthk.news.NewsDataCache;
import rthk.news.model.weather.LocalWeatherForecast;
import rthk.news.model.weather.SeveralDaysWeatherForecast;
import rthk.news.model.weather.SeveralDaysWeatherForecastWeatherForecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The three weather feeds into the models the screens and the dashboard's weather tile read. */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastLoaderTest {

    @Test
    public void parsesTheThreeFeedsIntoTheCache() {
        // Started before the loader is built, so its requests have a server to answer them.
        AppHost.startServer();
        // A lambda can only capture effectively final locals, so the flags live in an array: slot
        // 0 says the listener ran, slot 1 holds the success it reported, and both stay false until
        // then.
        final boolean[] result = new boolean[2];
        new WeatherForecastLoader(LocaleContext.wrap(RuntimeEnvironment.getApplication(), "zh"), "zh")
                .setResultListener(success -> { result[0] = true; result[1] = success; }).loadAll();
        // The load finishes off the test thread, so this polls slot 0 with the helper from
        // LocalWeatherActivityTest before any assertion reads the cache.
        LocalWeatherActivityTest.waitFor(() -> result[0]);
        assertTrue(result[1]);

        assertEquals("51", NewsDataCache.getInstance().getBasicWeather().getGeneral_icon_no());

        LocalWeatherForecast local = NewsDataCache.getInstance().getLocalWeatherForecast();
        assertEquals("本港地區天氣預報", local.getBulletinHeader().getBulletinName());
        // Matched by pattern rather than by value, since the date changes: only a whole hour with
        // a +08:00 offset is accepted.
        assertTrue(local.getBulletinHeader().getBulletinTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:00:00\\+08:00"));
        assertEquals("今日及明日", local.getWeatherForecast().getValidTime().getDescription());
        assertEquals("53", local.getWeatherForecast().getWeatherIcon().getCode());
        assertEquals("未來數日仍有驟雨，週末天色好轉。", local.getOutlook());

        SeveralDaysWeatherForecast days = NewsDataCache.getInstance().getSeveralDaysWeatherForecast();
        assertEquals("一道低壓槽為華南沿岸帶來驟雨。", days.getGeneralSituation());
        assertEquals(5, days.getWeatherForecast().size());
        // The first of the five days is checked field by field: two temperature readings at index
        // 0 and 1, the second humidity reading, the wind text and an absolute icon URL.
        SeveralDaysWeatherForecastWeatherForecast first = days.getWeatherForecast().get(0);
        assertTrue(first.getValidTime().getStartTime().endsWith("T00:00:00+08:00"));
        assertEquals("N", first.getTemperatureInformation().get(0).getType());
        assertEquals("25", first.getTemperatureInformation().get(0).getReading().getMeasure());
        assertEquals("30", first.getTemperatureInformation().get(1).getReading().getMeasure());
        assertEquals("90", first.getRelativeHumidityInformation().get(1).getReading().getMeasure());
        assertEquals("東風3至4級", first.getWindInformation().getDescription());
        assertEquals("https://weather.observatory.example/icons/pic53.png", first.getWeatherIcon().getUrl());
    }
}
