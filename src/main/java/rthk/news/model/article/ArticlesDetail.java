/*
 * Full article as shown on its own page: the story text, image list, share link, and audio and
 * video blocks alongside the summary fields. Only getLive_time transforms data; every other getter
 * returns its field as stored.
 */
package rthk.news.model.article;

import java.util.List;

import rthk.news.util.AppUtils;

public class ArticlesDetail {
    private String id;
    private String title;
    private String story;
    private List<ArticlesDetailImages> images;
    private long live_time;
    private ArticlesDetailAudio audio;
    private ArticlesDetailVideo video;
    private String share_url;

    public ArticlesDetailAudio getAudio() {
        return audio;
    }

    public String getId() {
        return id;
    }

    public List<ArticlesDetailImages> getImages() {
        return images;
    }

    /**
     * Formats the long live_time with AppUtils.formatHkDateTime on each call, so callers get
     * display text rather than the number.
     */
    public String getLive_time() {
        return AppUtils.formatHkDateTime(live_time);
    }

    public String getShare_url() {
        return share_url;
    }

    public String getStory() {
        return story;
    }

    public String getTitle() {
        return title;
    }

    public ArticlesDetailVideo getVideo() {
        return video;
    }
}
