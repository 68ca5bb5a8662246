/*
 * Groups one WeatherReport entry's location, record time, humidity and temperature, each mapped to
 * its own class.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "WeatherReport", strict = false)
public class CurrentWeatherWeatherReport {
    public CurrentWeatherWeatherReportLocation getLocation() {
        return location;
    }

    public CurrentWeatherWeatherReportRecordTime getRecordTime() {
        return recordTime;
    }

    public WeatherRelativeHumidityInformation getRelativeHumidityInformation() {
        return relativeHumidityInformation;
    }

    public WeatherTemperatureInformation getTemperatureInformation() {
        return temperatureInformation;
    }

    /**
     * All four children are optional, so any getter can return null when that element is missing,
     * and callers must check before reading nested values such as the area or a reading's measure.
     */
    @Element(name = "Location", required = false)
    private CurrentWeatherWeatherReportLocation location;
    @Element(name = "RecordTime", required = false)
    private CurrentWeatherWeatherReportRecordTime recordTime;
    @Element(name = "RelativeHumidityInformation", required = false)
    private WeatherRelativeHumidityInformation relativeHumidityInformation;
    @Element(name = "TemperatureInformation", required = false)
    private WeatherTemperatureInformation temperatureInformation;
}
