/*
 * One radio item joins three parts read from XML: its devices list, its streams list and a proxy
 * string, each a required element.
 */
package rthk.news.model.radio;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unmapped children of item pass without error.
 */
@Root(name = "item", strict = false)
public class RadioItem {

    @Element(name = "devices")
    private RadioDevices devices;


    @Element(name = "streams")
    private RadioStreams streams;


    @Element(name = "proxy")
    private String proxy;

    public RadioItem() {
    }

    public RadioDevices getDevices() {
        return devices;
    }


    public String getProxy() {
        return proxy;
    }

    public RadioStreams getStreams() {
        return streams;
    }

    @Override
    public String toString() {
        return "RadioItem{" +
                "devices=" + devices +
                ", streams=" + streams +
                ", proxy='" + proxy + '\'' +
                '}';
    }
}
