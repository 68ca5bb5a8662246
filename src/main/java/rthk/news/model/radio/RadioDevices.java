/*
 * Devices element of a radio item, holding the device entries as a list.
 */
package rthk.news.model.radio;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "devices", strict = false)
public class RadioDevices {

    /**
     * inline lists the device elements directly under devices; required = false leaves the list
     * null when none appear.
     */
    @ElementList(name = "device", inline = true, required = false)
    private List<RadioDevice> device;


    public RadioDevices() {
    }

    public List<RadioDevice> getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return "RadioDevices{" +
                "device=" + device +
                '}';
    }
}
