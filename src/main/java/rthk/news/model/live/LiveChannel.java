/*
 * Channel element of the live RSS feed, mapped by Simple XML: feed metadata plus the list of live
 * items, reached through LiveRSS.getLiveChannel.
 */
package rthk.news.model.live;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the parser ignore channel children not mapped here.
 */
@Root(name = "channel", strict = false)
public class LiveChannel {
    @Element(name = "title")
    private String title;

    @Element(name = "link")
    private String link;

    /**
     * The only optional element of this class; when absent, description stays null.
     */
    @Element(name = "description", required = false)
    private String description;

    @Element(name = "language")
    private String language;

    @Element(name = "generator")
    private String generator;

    @Element(name = "lastBuildDate")
    private String lastBuildDate;

    /**
     * The element text is converted to int, so it must be a whole number.
     */
    @Element(name = "ttl")
    private int ttl;

    @Element(name = "random")
    private String random;

    /**
     * inline = true means the item elements sit directly under channel with no wrapping list
     * element; each becomes a LiveItem.
     */
    @ElementList(inline = true, name = "item")
    private List<LiveItem> item;

    /**
     * Empty constructor lets the deserializer create the object before filling fields.
     */
    public LiveChannel() {
    }

    public String getDescription() {
        return description;
    }

    public String getGenerator() {
        return generator;
    }

    public List<LiveItem> getItem() {
        return item;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastBuildDate() {
        return lastBuildDate;
    }

    public String getLink() {
        return link;
    }

    public String getRandom() {
        return random;
    }

    public String getTitle() {
        return title;
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "LiveChannel{" +
                "description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                ", language='" + language + '\'' +
                ", generator='" + generator + '\'' +
                ", lastBuildDate='" + lastBuildDate + '\'' +
                ", ttl=" + ttl +
                ", random='" + random + '\'' +
                ", item=" + item +
                '}';
    }
}
