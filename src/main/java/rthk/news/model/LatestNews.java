/*
 * Carries one latest-news id, which is read here but never assigned by this class's own code.
 */
package rthk.news.model;

public class LatestNews {

    private String latest_news_id;

    public String getLatest_news_id() {
        return latest_news_id;
    }

}
