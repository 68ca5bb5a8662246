/*
 * Maps a channel element into its title, publication date, optional description and the item
 * entries listed directly beneath it.
 */
package rthk.news.model.traffic;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
public class TrafficNews {
    public String getDescription() {
        return description;
    }

    public List<TrafficNewsItem> getItem() {
        return item;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only description is optional; a missing pubDate or title makes parsing fail, and pubDate
     * stays unparsed text.
     */
    @Element(name = "description", required = false)
    private String description;
    @ElementList(inline = true, name = "item")
    private List<TrafficNewsItem> item;
    @Element(name = "pubDate")
    private String pubDate;
    @Element(name = "title")
    private String title;
}
