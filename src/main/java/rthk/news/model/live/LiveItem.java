/*
 * One entry of the live RSS channel, read by Simple XML from an item element; every field stays a
 * raw string, including ptime and pubDate. Only presenter may be missing, and only getTitle
 * substitutes a value for null.
 */
package rthk.news.model.live;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class LiveItem {


    @Element(name = "channel")
    private String channel;

    @Element(name = "title")
    private String title;

    @Element(name = "id")
    private String id;

    @Element(name = "pid")
    private String pid;


    @Element(name = "ptime")
    private String ptime;

    @Element(name = "link")
    private String link;

    @Element(name = "description")
    private String description;

    /**
     * Optional, so getPresenter can return null, unlike getTitle.
     */
    @Element(name = "presenter", required = false)
    private String presenter;

    @Element(name = "pubDate")
    private String pubDate;

    /**
     * Empty constructor lets the deserializer create the object before filling the annotated
     * fields.
     */
    public LiveItem() {
    }

    public String getChannel() {
        return channel;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getPid() {
        return pid;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getPtime() {
        return ptime;
    }

    public String getPubDate() {
        return pubDate;
    }

    /**
     * Returns an empty string instead of null so display code can use the title directly.
     */
    public String getTitle() {
        if (title != null) {
            return title;
        }
        return "";
    }

    @Override
    public String toString() {
        // id and pid are printed without quotes, unlike the other string fields.
        return "LiveItem{" +
                "channel='" + channel + '\'' +
                ", title='" + title + '\'' +
                ", id=" + id +
                ", pid=" + pid +
                ", ptime='" + ptime + '\'' +
                ", link='" + link + '\'' +
                ", description='" + description + '\'' +
                ", presenter='" + presenter + '\'' +
                ", pubDate='" + pubDate + '\'' +
                '}';
    }
}
