/*
 * Holds an article's audio stream address, kept separately for iOS and Android clients.
 */
package rthk.news.model.article;

public class ArticlesDataAudio {
    private String ios_url;
    private String android_url;

    public String getAndroid_url() {
        return android_url;
    }

    public String getIos_url() {
        return ios_url;
    }
}
