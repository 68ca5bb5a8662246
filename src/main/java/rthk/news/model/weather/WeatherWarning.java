/*
 * Holds one warning's name, description, issue time and in-force text; every element is optional,
 * so any getter can return null, and issue time and in-force status stay unparsed strings.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "WeatherWarning", strict = false)
public class WeatherWarning {

    public String getDescription() {
        return description;
    }

    public String getInForce() {
        return inForce;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public String getName() {
        return name;
    }

    @Element(name = "Description", required = false)
    private String description;
    @Element(name = "InForce", required = false)
    private String inForce;
    @Element(name = "IssueTime", required = false)
    private String issueTime;
    @Element(name = "Name", required = false)
    private String name;
}
