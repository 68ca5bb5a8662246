/*
 * Text content of one device element, kept whole as a single string.
 */
package rthk.news.model.radio;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "device", strict = false)
public class RadioDevice {
    @Text
    String nameAndOS;

    public RadioDevice() {
    }

    public String getNameAndOS() {
        return nameAndOS;
    }

    @Override
    public String toString() {
        return "RadioDevice{" +
                "nameAndOS='" + nameAndOS + '\'' +
                '}';
    }
}
