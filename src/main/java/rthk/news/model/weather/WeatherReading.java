/*
 * Holds a reading's Measure and UnitCode as required text; the measure is not converted to a
 * number here.
 */
package rthk.news.model.weather;

import org.simpleframework.xml.Element;

public class WeatherReading {
    public String getMeasure() {
        return measure;
    }

    public String getUnitCode() {
        return unitCode;
    }

    @Element(name = "Measure")
    private String measure;
    @Element(name = "UnitCode")
    private String unitCode;
}
