/*
 * Summary of one article: id, title, thumbnail, and optional audio and video links; no code here
 * assigns the fields, so they are read-only after mapping.
 */
package rthk.news.model.article;

import rthk.news.util.AppUtils;

public class ArticlesData {
    private String id;
    private String title;
    private String thumbnail;
    private long live_time;
    private ArticlesDataAudio audio;
    private ArticlesDataVideo video;

    public ArticlesDataAudio getAudio() {
        return audio;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns text, not the raw long: live_time goes through AppUtils.formatHkDateTime on every
     * call.
     */
    public String getLive_time() {
        return AppUtils.formatHkDateTime(live_time);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public ArticlesDataVideo getVideo() {
        return video;
    }
}
