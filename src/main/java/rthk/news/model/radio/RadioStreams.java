/*
 * Streams element of a radio item, gathering its stream entries as RadioStream objects.
 */
package rthk.news.model.radio;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "streams", strict = false)
public class RadioStreams {
    /**
     * Inline, and required = false, so the list is null when no stream element is present.
     */
    @ElementList(name = "stream", inline = true, required = false)
    private List<RadioStream> stream;


    public RadioStreams() {
    }

    public List<RadioStream> getStream() {
        return stream;
    }

    @Override
    public String toString() {
        return "RadioStreams{" +
                "stream=" + stream +
                '}';
    }
}
