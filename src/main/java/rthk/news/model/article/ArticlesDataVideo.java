/*
 * Video attached to an article summary: a preview thumbnail plus separate iOS and Android stream
 * addresses.
 */
package rthk.news.model.article;

public class ArticlesDataVideo {
    private String thumbnail;
    private String ios_url;
    private String android_url;

    public String getAndroid_url() {
        return android_url;
    }

    public String getIos_url() {
        return ios_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
