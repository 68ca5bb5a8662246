/*
 * Holds one program element of a schedule feed as raw strings; Simple XML fills the private fields
 * directly, and strict=false skips unmapped child elements.
 */
package rthk.news.model.schedule;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "program", strict = false)
public class ScheduleProgram {
    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImageL() {
        return imageL;
    }

    public String getImageM() {
        return imageM;
    }

    public String getImageS() {
        return imageS;
    }

    public String getLink() {
        return link;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getShowtime() {
        return showtime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prints every field; optional fields that were absent from the XML print as null.
     */
    @Override
    public String toString() {
        return "ScheduleProgram{" +
                "description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", presenter='" + presenter + '\'' +
                ", showtime='" + showtime + '\'' +
                ", link='" + link + '\'' +
                ", id='" + id + '\'' +
                ", imageS='" + imageS + '\'' +
                ", imageM='" + imageM + '\'' +
                ", imageL='" + imageL + '\'' +
                '}';
    }

    /**
     * description, title, showtime, link and id are required, so a program element lacking any of
     * them makes Simple XML reject the whole document.
     */
    @Element(name = "description")
    private String description;
    @Element(name = "title")
    private String title;
    /**
     * Optional; getPresenter returns null when no presenter element was present.
     */
    @Element(name = "presenter", required = false)
    private String presenter;
    @Element(name = "showtime")
    private String showtime;
    @Element(name = "link")
    private String link;
    @Element(name = "id")
    private String id;
    /**
     * The three image sizes are each optional and independent, so any of them can be null while
     * the others are set.
     */
    @Element(name = "imageS", required = false)
    private String imageS;
    @Element(name = "imageM", required = false)
    private String imageM;
    @Element(name = "imageL", required = false)
    private String imageL;
}
