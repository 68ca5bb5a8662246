/*
 * Entry in a programme's episode list: id, title, presenter and an int live_time returned through
 * AppUtils.formatHkDate as text.
 */
package rthk.news.model.episode;

import rthk.news.util.AppUtils;

public class Episodes {
    private String id;
    private String presenter;
    private int live_time;//time_stamps
    private String title;

    public String getId() {
        return id;
    }

    public String getLive_time() {
        return AppUtils.formatHkDate(live_time);
    }

    public String getPresenter() {
        return presenter;
    }

    public String getTitle() {
        return title;
    }
}
