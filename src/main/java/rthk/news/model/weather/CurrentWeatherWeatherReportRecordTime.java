/*
 * Holds a report's start and end times as unparsed text; both are optional, so either getter can
 * return null.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RecordTime", strict = false)
public class CurrentWeatherWeatherReportRecordTime {
    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    @Element(name = "EndTime", required = false)
    private String endTime;
    @Element(name = "StartTime", required = false)
    private String startTime;
}
