/*
 * Playable entry for a news item. It extends the player's stream info (link, title, type) with
 * category, tracking tag, caption, content type, summary, date and source link, plus a thumbnail.
 * Neither constructor sets the thumbnail URL or bitmap; both are filled in later through their
 * setters. attachListener stores the image-loading target.
 */
package rthk.news;

import android.graphics.Bitmap;

import com.squareup.picasso.Target;

import rthk.news.service.BackgroundAudioService;

public class NewsStreamInfo extends BackgroundAudioService.StreamInfo {
    String categoryTitle = null;
    /**
     * Both constructors overwrite these defaults with the caller's values, and those values may be
     * null.
     */
    String trackingTag = "";
    String caption = "";
    String contentType = "";
    String publishDate;
    String thumbnailUrl;
    String summary;
    String sourceUrl;

    Bitmap thumbnail;
    // Picasso holds targets weakly, so the loading target is kept here until it is replaced.
    transient Target listener;

    /**
     * Short form for items without extra details. Summary, publishDate and sourceUrl become empty
     * strings rather than null, while thumbnailUrl stays null.
     */
    public NewsStreamInfo(String link, String categoryTitle, String title, String trackingTag, String caption, String contentType, String type) {
        super(link, title, type);
        this.categoryTitle = categoryTitle;
        this.trackingTag = trackingTag;
        this.caption = caption;
        this.contentType = contentType;
        this.summary = "";
        this.publishDate = "";
        this.sourceUrl = "";
    }

    public NewsStreamInfo(String link, String categoryTitle, String title, String trackingTag, String caption, String contentType, String type, String summary, String publishDate, String sourceUrl) {
        super(link, title, type);
        this.categoryTitle = categoryTitle;
        this.trackingTag = trackingTag;
        this.caption = caption;
        this.contentType = contentType;
        this.summary = summary;
        this.publishDate = publishDate;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Replaces any earlier target, so this object no longer references the old one.
     */
    public void attachListener(Target listener) {
        this.listener = listener;
    }

    public String getCaption() {
        return caption;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    public void setThumbnailUrl(String url) {
        thumbnailUrl = url;
    }

    @Override
    public String toString() {
        // contentType is printed under the label "type". The inherited type value is not included.
        return "RTHKNewsStreamInfo{" +
            "caption='" + caption + '\'' +
            ", categoryTitle='" + categoryTitle + '\'' +
            ", trackingTag='" + trackingTag + '\'' +
            ", type='" + contentType + '\'' +
            '}';
    }
}
