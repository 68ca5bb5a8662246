/*
 * Pairs a humidity reading with its Type text; both are required, and current reports and
 * multi-day forecasts share this class.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RelativeHumidityInformation", strict = false)
public class WeatherRelativeHumidityInformation {
    public WeatherReading getReading() {
        return reading;
    }

    public String getType() {
        return type;
    }

    @Element(name = "Type")
    private String type;
    @Element(name = "Reading")
    private WeatherReading reading;
}
