/*
 * Holds a forecast's wind Type and Description as text; both elements are required and nothing
 * here parses them.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;

public class SeveralDaysWeatherForecastWeatherForecastWindInformation {
    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    @Element(name = "Description")
    private String description;
    @Element(name = "Type")
    private String type;
}
