/*
 * Maps a LocalWeatherForecast document to a header with a single remarks string, the outlook, an
 * optional general situation and one nested forecast.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LocalWeatherForecast", strict = false)
public class LocalWeatherForecast {
    public WeatherBulletinHeader getBulletinHeader() {
        return bulletinHeader;
    }

    public String getGeneralSituation() {
        return generalSituation;
    }

    public String getOutlook() {
        return outlook;
    }

    public LocalWeatherForecastWeatherForecast getWeatherForecast() {
        return weatherForecast;
    }

    @Element(name = "BulletinHeader")
    private WeatherBulletinHeader bulletinHeader;
    /**
     * The only optional child; the header, outlook and forecast are required, so a missing one
     * fails parsing.
     */
    @Element(name = "GeneralSituation", required = false)
    private String generalSituation;
    @Element(name = "Outlook")
    private String outlook;
    @Element(name = "WeatherForecast")
    private LocalWeatherForecastWeatherForecast weatherForecast;
}
