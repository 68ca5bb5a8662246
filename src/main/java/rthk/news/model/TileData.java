/*
 * Holds one item inside a tile: a title, an id and a square thumbnail string, of which only the
 * thumbnail can change after construction.
 */
package rthk.news.model;

public class TileData {
    private String title;
    private String id;
    private String thumbnail_sqr;

    public TileData(String title, String id, String thumbnail_sqr) {
        this.title = title;
        this.id = id;
        this.thumbnail_sqr = thumbnail_sqr;
    }

    public String getId() {
        return id;
    }

    public String getThumbnail_sqr() {
        // Null is reported as an empty string, so callers can use the value without a null check;
        // toString still prints the raw null.
        return thumbnail_sqr == null ? "" : thumbnail_sqr;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnail_sqr(String thumbnail_sqr) {
        this.thumbnail_sqr = thumbnail_sqr;
    }

    @Override
    public String toString() {
        return "TileData{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", thumbnail_sqr='" + thumbnail_sqr + '\'' +
                '}';
    }
}
