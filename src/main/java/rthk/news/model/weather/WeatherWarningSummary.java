/*
 * Maps a WeatherWarningSummary document to a header with a remarks list and the WeatherWarning
 * entries listed directly under the root.
 */
package rthk.news.model.weather;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "WeatherWarningSummary", strict = false)
public class WeatherWarningSummary {

    public WeatherBulletinHeaderWithTwoRemark getBulletinHeader() {
        return bulletinHeader;
    }

    public List<WeatherWarning> getWeatherWarning() {
        return weatherWarning;
    }

    /**
     * The header is required, so a document without BulletinHeader fails to parse.
     */
    @Element(name = "BulletinHeader")
    private WeatherBulletinHeaderWithTwoRemark bulletinHeader;
    @ElementList(inline = true, name = "WeatherWarning")
    private List<WeatherWarning> weatherWarning;
}
