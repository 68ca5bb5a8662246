/*
 * Holds the details of one live video stream as plain strings; it has no constructor arguments,
 * setters or mapping annotations, so outside code can fill its private fields only by reflection,
 * such as a mapper matching these exact field names.
 */
package rthk.news.model.videolive;

public class VideoLiveDetail {
    public String getDescription() {
        return description;
    }

    public String getHints() {
        return hints;
    }

    public String getId() {
        return id;
    }

    public String getIs_enable() {
        return is_enable;
    }

    public String getOn_air() {
        return on_air;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getStream_url() {
        return stream_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prints all nine fields, with unset ones shown as null.
     */
    @Override
    public String toString() {
        return "VideoLiveDetail{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", hints='" + hints + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", stream_url='" + stream_url + '\'' +
                ", share_url='" + share_url + '\'' +
                ", on_air='" + on_air + '\'' +
                ", is_enable='" + is_enable + '\'' +
                '}';
    }

    private String id;
    private String title;
    private String description;
    private String hints;
    private String thumbnail;
    private String stream_url;
    private String share_url;
    /**
     * on_air and is_enable are strings, not booleans, so callers compare their text rather than
     * test a flag.
     */
    private String on_air;
    private String is_enable;
}
