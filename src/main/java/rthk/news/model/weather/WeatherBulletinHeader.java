package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "BulletinHeader", strict = false)
public class WeatherBulletinHeader {
    public String getBulletinName() {
        return bulletinName;
    }

    public String getBulletinProvider() {
        return bulletinProvider;
    }

    public String getBulletinTime() {
        return bulletinTime;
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

    public String getRemarks() {
        return remarks;
    }

    /**
     * Every element is required, so a header missing any of the seven fails parsing of the
     * enclosing document.
     */
    @Element(name = "BulletinName")
    private String bulletinName;
    @Element(name = "BulletinProvider")
    private String bulletinProvider;
    @Element(name = "BulletinTime")
    private String bulletinTime;
    @Element(name = "BulletinType")
    private String bulletinType;
    @Element(name = "Copyright")
    private String copyright;
    @Element(name = "Disclaimer")
    private String disclaimer;
    /**
     * Remarks is read as one string; WeatherBulletinHeaderWithTwoRemark reads repeated Remarks
     * elements into a list instead.
     */
    @Element(name = "Remarks")
    private String remarks;
}
