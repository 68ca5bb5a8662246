/*
 * Holds the same header data as WeatherBulletinHeader except that it has no bulletin time and
 * reads remarks as a list; CurrentWeather and WeatherWarningSummary use it.
 */
package rthk.news.model.weather;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "BulletinHeader", strict = false)
public class WeatherBulletinHeaderWithTwoRemark {
    public String getBulletinName() {
        return bulletinName;
    }

    public String getBulletinProvider() {
        return bulletinProvider;
    }

    public String getBulletinType() {
        return bulletinType;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public List<String> getRemarks() {
        return remarks;
    }

    /**
     * The five text elements are required; a BulletinTime element is skipped because strict=false
     * ignores unmapped children.
     */
    @Element(name = "BulletinName")
    private String bulletinName;
    @Element(name = "BulletinProvider")
    private String bulletinProvider;
    @Element(name = "BulletinType")
    private String bulletinType;
    @Element(name = "Copyright")
    private String copyright;
    @Element(name = "Disclaimer")
    private String disclaimer;
    /**
     * Each Remarks element becomes one list entry; the list is optional, so getRemarks can return
     * null.
     */
    @ElementList(inline = true, name = "Remarks", entry = "Remarks", required = false)
    private List<String> remarks;
}
