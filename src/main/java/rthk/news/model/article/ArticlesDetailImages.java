/*
 * Read-only holder of one article image: its origin and medium strings and its caption. No code
 * here assigns them, so each reads null until something outside fills it.
 */
package rthk.news.model.article;

/**
 * One image of an article, in its original and medium sizes, with a caption.
 */
public class ArticlesDetailImages {
    private String origin;
    private String medium;
    private String caption;

    public String getOrigin() {
        return origin;
    }

    public String getMedium() {
        return medium;
    }

    public String getCaption() {
        return caption;
    }
}
