/*
 * Maps the moreapps XML root to the app entries that Simple XML passes through the annotated
 * getter and setter pair.
 */
package rthk.news.model.rthkapp;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "moreapps", strict = false)
public class RTHKApps {

    @ElementList(inline = true, name = "apps")
    public List<RTHKAppsData> getItem() {
        return item;
    }

    /**
     * Copies only entries whose package name is set into a new list, so entries without
     * android_packageName never reach getItem; item must not be null because the loop walks it.
     */
    @ElementList(inline = true, name = "apps")
    public void setItem(List<RTHKAppsData> item) {
        List<RTHKAppsData> temp = new ArrayList<>();
        for (RTHKAppsData app : item) {
            if (app.getPackageName() != null) {
                temp.add(app);
            }
        }

        this.item = temp;
    }

    private List<RTHKAppsData> item;
}
