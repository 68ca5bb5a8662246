/*
 * A programme with its type, description, image, share link and episode list. Unlike the other
 * models it has a setter, so image can be replaced after mapping.
 */
package rthk.news.model.episode;

import java.util.List;

public class Episode {
    private String id;
    private String programme_type;
    private String title;
    private String description;
    private String image;
    private String share_url;
    private List<Episodes> episodes;

    public String getDescription() {
        return description;
    }

    public List<Episodes> getEpisodes() {
        return episodes;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getProgramme_type() {
        return programme_type;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only mutator here; it overwrites image with no checks, so null is accepted.
     */
    public void setImage(String image) {
        this.image = image;
    }
}
