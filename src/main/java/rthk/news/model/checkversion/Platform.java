/*
 * Root of the version-check XML reply, read with Simple XML: the Android version block, Chinese
 * and English messages, and a result code, all kept as text.
 */
package rthk.news.model.checkversion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip elements not mapped here instead of failing.
 */
@Root(name = "platform", strict = false)
public class Platform {
    /**
     * Each of these four elements is required by default, so a reply missing any of them is
     * rejected.
     */
    @Element(name = "android")
    private Android android;
    @Element(name = "message_zh")
    private String message_zh;
    @Element(name = "message_en")
    private String message_en;
    @Element(name = "resultcode")
    private String resultcode;

    /**
     * Empty constructor lets the deserializer create the object before it fills the annotated
     * fields.
     */
    public Platform() {
    }

    public Android getAndroid() {
        return android;
    }

    public String getMessage_en() {
        return message_en;
    }

    public String getMessage_zh() {
        return message_zh;
    }

    public String getResultcode() {
        return resultcode;
    }

    @Override
    public String toString() {
        return "Platform{" +
                "android=" + android +
                ", message_zh='" + message_zh + '\'' +
                ", message_en='" + message_en + '\'' +
                ", resultcode='" + resultcode + '\'' +
                '}';
    }
}
