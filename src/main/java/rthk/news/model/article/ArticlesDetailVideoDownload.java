/*
 * Wraps the single download address of an article's video.
 */
package rthk.news.model.article;

public class ArticlesDetailVideoDownload {
    private String url;

    public String getUrl() {
        return url;
    }
}
