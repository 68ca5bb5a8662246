/*
 * Holds a list of article summaries with the latest news id and a gallery flag, all read-only once
 * filled.
 */
package rthk.news.model.article;

import java.util.List;

public class Articles {
    private List<ArticlesData> data;
    private String latest_news_id;
    private boolean gallery;

    public List<ArticlesData> getArticlesData() {
        return data;
    }

    public String getLatest_news_id() {
        return latest_news_id;
    }

    public boolean isGallery() {
        return gallery;
    }
}
