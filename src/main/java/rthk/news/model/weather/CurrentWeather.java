/*
 * Maps a CurrentWeather document to its bulletin header, which carries a list of remarks, and the
 * WeatherReport entries that sit directly under the root.
 */
package rthk.news.model.weather;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CurrentWeather", strict = false)
public class CurrentWeather {

    public WeatherBulletinHeaderWithTwoRemark getBulletinHeader() {
        return bulletinHeader;
    }

    public List<CurrentWeatherWeatherReport> getWeatherReport() {
        return weatherReport;
    }

    /**
     * Required, so a document without BulletinHeader fails to parse.
     */
    @Element(name = "BulletinHeader")
    private WeatherBulletinHeaderWithTwoRemark bulletinHeader;
    @ElementList(inline = true, name = "WeatherReport")
    private List<CurrentWeatherWeatherReport> weatherReport;
}
