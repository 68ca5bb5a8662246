/*
 * Video block of a full article: per-platform stream addresses, a thumbnail, and a nested download
 * entry whose url is kept apart from the stream addresses.
 */
package rthk.news.model.article;

public class ArticlesDetailVideo {
    private ArticlesDetailVideoDownload download;
    private String thumbnail;
    private String ios_url;
    private String android_url;

    public String getAndroid_url() {
        return android_url;
    }

    public ArticlesDetailVideoDownload getDownload() {
        return download;
    }

    public String getIos_url() {
        return ios_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
