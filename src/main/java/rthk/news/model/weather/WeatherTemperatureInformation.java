package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TemperatureInformation", strict = false)
public class WeatherTemperatureInformation {
    public String getMedium() {
        return Medium;
    }

    public WeatherReading getReading() {
        return reading;
    }

    public String getType() {
        return Type;
    }

    /**
     * Medium, Type and Reading are all required; a missing one fails the read.
     */
    @Element(name = "Medium")
    private String Medium;
    @Element(name = "Type")
    private String Type;
    @Element(name = "Reading")
    private WeatherReading reading;
}
