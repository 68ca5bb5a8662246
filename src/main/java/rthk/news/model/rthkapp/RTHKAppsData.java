/*
 * Holds one apps entry from the moreapps XML as text; strict=false makes parsing skip child
 * elements that have no field here.
 */
package rthk.news.model.rthkapp;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "apps", strict = false)
public class RTHKAppsData {
    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Element(name = "cat_id")
    private String categoryId;
    @Element
    private String name;
    /**
     * Optional, so it is null when the element is absent, and RTHKApps.setItem drops such entries.
     */
    @Element(name = "android_packageName", required = false)
    private String packageName;
    @Element
    private String thumbnail;
}
