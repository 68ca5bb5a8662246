/*
 * Holds one stream element's address as its whole text body.
 */
package rthk.news.model.radio;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "stream", strict = false)
public class RadioStream {
    @Text
    String streamURL;

    public RadioStream() {
    }

    public String getStreamURL() {
        return streamURL;
    }

    @Override
    public String toString() {
        return "RadioStream{" +
                "streamURL='" + streamURL + '\'' +
                '}';
    }
}
