/*
 * Holds the local forecast's valid-time text, description and icon, all required; with no @Root,
 * its element name comes from the WeatherForecast field annotation in LocalWeatherForecast.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;

public class LocalWeatherForecastWeatherForecast {
    public LocalWeatherForecastWeatherForecastValidTime getValidTime() {
        return validTime;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public WeatherIcon getWeatherIcon() {
        return weatherIcon;
    }


    @Element(name = "ValidTime")
    private LocalWeatherForecastWeatherForecastValidTime validTime;
    @Element(name = "WeatherDescription")
    private String weatherDescription;
    @Element(name = "WeatherIcon")
    private WeatherIcon weatherIcon;
}
