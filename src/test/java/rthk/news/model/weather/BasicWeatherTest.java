/*
 * Parses the short-keyed current weather JSON (t, h, u, i, w) into BasicWeather. getDisplayIconNo
 * picks the warning code that ranks first by a priority table and falls back to the weather icon
 * "i" when there are no warnings. The warning list is sorted in place into that same order.
 */
package rthk.news.model.weather;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The current weather feed into BasicWeather, and the code whose icon the dashboard's weather tile shows. */
public class BasicWeatherTest {

    private static BasicWeather parse(String json) {
        return new Gson().fromJson(json, BasicWeather.class);
    }

    @Test
    public void tileShowsTheTopPriorityWarningElseTheWeatherIcon() {
        BasicWeather weather = parse("{\"t\":\"28\",\"h\":\"79\",\"u\":\"6\",\"i\":\"51\",\"w\":[\"15\",\"2\"]}");
        assertEquals("28", weather.getTemperature());
        assertEquals("79", weather.getHumidity());
        assertEquals("6", weather.getUltraviolet());
        // code 2 (priority 1) leads code 15 (priority 9), and the feed's list is left in that order
        assertEquals("2", weather.getDisplayIconNo());
        assertEquals(List.of("2", "15"), weather.getWarning_icons_number());

        // 2 and 5 share a priority, so the tie goes to the larger code.
        assertEquals("5", parse("{\"w\":[\"2\",\"5\"]}").getDisplayIconNo());   // same priority: larger code first
        assertEquals("9", parse("{\"w\":[\"21\",\"9\"]}").getDisplayIconNo());  // 9 has priority 2, 21 has 11
        // 99 has no priority, so it sorts after every known code.
        assertEquals("14", parse("{\"w\":[\"99\",\"14\"]}").getDisplayIconNo()); // unknown codes go last
        // An empty warning list falls back to the "i" icon code.
        assertEquals("51", parse("{\"i\":\"51\",\"w\":[]}").getDisplayIconNo());
    }
}
