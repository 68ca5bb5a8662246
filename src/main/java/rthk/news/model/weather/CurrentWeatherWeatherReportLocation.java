/*
 * Holds the Area text of a report location; the element is required.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Location", strict = false)
public class CurrentWeatherWeatherReportLocation {
    public String getArea() {
        return area;
    }

    @Element(name = "Area")
    private String area;
}
