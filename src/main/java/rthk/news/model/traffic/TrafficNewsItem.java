/*
 * Maps one item element of an XML feed with the Simple XML library. strict = false lets child
 * elements that are not mapped pass without error. required = false leaves the field of a missing
 * child null.
 */
package rthk.news.model.traffic;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One traffic news entry of the feed's channel: its title, its id (guid) and its time (pubDate,
 * an RFC-822 date such as "Mon, 01 Jan 2024 08:30:00 +0800"). Each may be missing: the loader
 * drops entries without a title.
 */
@Root(name = "item", strict = false)
public class TrafficNewsItem {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "guid", required = false)
    private String id;

    @Element(name = "pubDate", required = false)
    private String time;

    /**
     * Simple XML creates the object through this no-argument constructor before it fills the
     * annotated fields.
     */
    public TrafficNewsItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }
}
