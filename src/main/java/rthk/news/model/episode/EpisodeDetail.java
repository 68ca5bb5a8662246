/*
 * One episode in full: description, images, presenter, share link and a list of Sections, each
 * carrying its own audio.
 */
package rthk.news.model.episode;

import java.util.List;

import rthk.news.util.AppUtils;

public class EpisodeDetail {
    private String id;
    private String title;
    private String description;
    private List<EpisodeDetailImages> images;
    /**
     * Held as int, unlike the long live_time in the article models.
     */
    private int live_time;
    private String presenter;
    private String share_url;
    private List<Sections> sections;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public List<EpisodeDetailImages> getImages() {
        return images;
    }

    /**
     * Uses AppUtils.formatHkDate, not the formatHkDateTime used by the article models.
     */
    public String getLive_time() {
        return AppUtils.formatHkDate(live_time);
    }

    public String getPresenter() {
        return presenter;
    }

    public List<Sections> getSections() {
        return sections;
    }

    /**
     * Named getShareUrl, not getShare_url as elsewhere; callers must use this name.
     */
    public String getShareUrl() {
        return share_url;
    }

    public String getTitle() {
        return title;
    }
}
