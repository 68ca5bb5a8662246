/*
 * Holds the start and end of a forecast's valid period as unparsed text, each with a separate
 * weekday string; all four elements are required, so a missing one fails parsing.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;

public class SeveralDaysWeatherForecastWeatherForecastValidTime {
    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeWeekday() {
        return endTimeWeekday;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeWeekday() {
        return startTimeWeekday;
    }

    @Element(name = "EndTime")
    private String endTime;
    @Element(name = "EndTimeWeekday")
    private String endTimeWeekday;
    @Element(name = "StartTime")
    private String startTime;
    @Element(name = "StartTimeWeekday")
    private String startTimeWeekday;
}
