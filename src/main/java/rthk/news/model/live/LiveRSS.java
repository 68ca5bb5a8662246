/*
 * Root of the live RSS feed: holds the version attribute of rss and the single channel, which
 * carries the items.
 */
package rthk.news.model.live;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class LiveRSS {

    @Element(name = "channel")
    private LiveChannel liveChannel;

    /**
     * Read from the rss tag's attributes, not from a child element.
     */
    @Attribute(name = "version")
    private String version;

    public LiveRSS() {
    }

    public LiveChannel getLiveChannel() {
        return liveChannel;
    }

    @Override
    public String toString() {
        return "LiveRSS{" +
                "liveChannel=" + liveChannel +
                ", version='" + version + '\'' +
                '}';
    }
}
