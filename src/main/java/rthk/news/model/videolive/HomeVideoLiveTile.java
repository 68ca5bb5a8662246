package rthk.news.model.videolive;

/**
 * Category id and index of a video live tile on the home page.
 */

public class HomeVideoLiveTile {
    /**
     * Both values are fixed here, as there are no setters; neither is checked, so cat_id may be
     * null and index negative.
     */
    public HomeVideoLiveTile(String cat_id, int index) {
        this.cat_id = cat_id;
        this.index = index;
    }

    public String getCat_id() {
        return cat_id;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "HomeVideoLiveTile{" +
                "cat_id='" + cat_id + '\'' +
                ", index=" + index +
                '}';
    }

    private String cat_id;
    private int index;
}
