/*
 * Maps a SeveralDaysWeatherForecast document to a header with a single remarks string, a general
 * situation, and one forecast object per WeatherForecast element under the root.
 */
package rthk.news.model.weather;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SeveralDaysWeatherForecast", strict = false)
public class SeveralDaysWeatherForecast {

    public WeatherBulletinHeader getBulletinHeader() {
        return bulletinHeader;
    }

    public String getGeneralSituation() {
        return generalSituation;
    }

    public List<SeveralDaysWeatherForecastWeatherForecast> getWeatherForecast() {
        return weatherForecast;
    }

    /**
     * Both the header and the general situation are required; missing either fails parsing.
     */
    @Element(name = "BulletinHeader")
    private WeatherBulletinHeader bulletinHeader;
    @Element(name = "GeneralSituation")
    private String generalSituation;
    @ElementList(inline = true, name = "WeatherForecast")
    private List<SeveralDaysWeatherForecastWeatherForecast> weatherForecast;

}
