/*
 * Top-level items element wrapping a list of RadioItem.
 */
package rthk.news.model.radio;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "items", strict = false)
public class RadioItems {

    /**
     * Inline and required by default, unlike the optional device and stream lists.
     */
    @ElementList(name = "item", inline = true)
    private List<RadioItem> item;

    public RadioItems() {
    }

    public List<RadioItem> getItem() {
        return item;
    }
}
