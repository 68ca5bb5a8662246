/*
 * Maps the android element of a version-check XML reply to its version text.
 */
package rthk.news.model.checkversion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "android", strict = false)
public class Android {
    /**
     * Required by default, so a reply lacking version fails to deserialize.
     */
    @Element(name = "version")
    private String version;

    public Android() {
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Android{" +
                "version='" + version + '\'' +
                '}';
    }
}
