/*
 * Holds an icon's required Code and URL text; its element name comes from the owning field's
 * annotation.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;

public class WeatherIcon {
    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    @Element(name = "Code")
    private String code;
    @Element(name = "URL")
    private String url;
}
