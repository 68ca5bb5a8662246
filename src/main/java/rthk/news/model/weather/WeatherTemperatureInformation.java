/*
 * Pairs a temperature reading with its Type and Medium text, all required; current-weather reports
 * and multi-day forecasts both use this class.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TemperatureInformation", strict = false)
public class WeatherTemperatureInformation {
    public String getMedium() {
        return medium;
    }

    public WeatherReading getReading() {
        return reading;
    }

    public String getType() {
        return type;
    }

    @Element(name = "Medium")
    private String medium;
    @Element(name = "Type")
    private String type;
    @Element(name = "Reading")
    private WeatherReading reading;
}
