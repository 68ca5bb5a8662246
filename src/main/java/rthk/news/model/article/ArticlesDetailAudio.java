/*
 * Audio block of a full article with per-platform stream addresses and a caption.
 */
package rthk.news.model.article;

public class ArticlesDetailAudio {
    private String ios_url;
    private String android_url;
    private String caption;

    public String getAndroid_url() {
        return android_url;
    }

    public String getCaption() {
        // Null and empty both yield an empty string, so callers can use the caption without a null
        // check.
        if (caption == null || caption.isEmpty())
            return "";
        else return caption;
    }

    public String getIos_url() {
        return ios_url;
    }
}
