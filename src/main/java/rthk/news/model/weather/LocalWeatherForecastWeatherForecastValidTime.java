/*
 * Holds the required Description text of a local forecast's valid time.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;

public class LocalWeatherForecastWeatherForecastValidTime {
    public String getDescription() {
        return description;
    }

    @Element(name = "Description")
    private String description;
}
