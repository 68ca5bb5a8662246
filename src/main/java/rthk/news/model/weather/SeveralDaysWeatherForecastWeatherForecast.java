/*
 * Holds one forecast entry: its valid time, description, icon and wind, plus humidity and
 * temperature lists that gather each repeated element directly beneath the entry.
 */
package rthk.news.model.weather;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "WeatherForecast", strict = false)
public class SeveralDaysWeatherForecastWeatherForecast {
    public List<WeatherRelativeHumidityInformation> getRelativeHumidityInformation() {
        return relativeHumidityInformation;
    }

    public List<WeatherTemperatureInformation> getTemperatureInformation() {
        return temperatureInformation;
    }

    public SeveralDaysWeatherForecastWeatherForecastValidTime getValidTime() {
        return validTime;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public WeatherIcon getWeatherIcon() {
        return weatherIcon;
    }

    public SeveralDaysWeatherForecastWeatherForecastWindInformation getWindInformation() {
        return windInformation;
    }

    /**
     * Each repeated RelativeHumidityInformation or TemperatureInformation element becomes one list
     * item with its own Type and Reading.
     */
    @ElementList(inline = true, name = "RelativeHumidityInformation")
    private List<WeatherRelativeHumidityInformation> relativeHumidityInformation;
    @ElementList(inline = true, name = "TemperatureInformation")
    private List<WeatherTemperatureInformation> temperatureInformation;
    /**
     * These four single children are required, so a forecast entry missing any of them fails the
     * whole document.
     */
    @Element(name = "ValidTime")
    private SeveralDaysWeatherForecastWeatherForecastValidTime validTime;
    @Element(name = "WeatherDescription")
    private String weatherDescription;
    @Element(name = "WeatherIcon")
    private WeatherIcon weatherIcon;
    @Element(name = "WindInformation")
    private SeveralDaysWeatherForecastWeatherForecastWindInformation windInformation;
}
