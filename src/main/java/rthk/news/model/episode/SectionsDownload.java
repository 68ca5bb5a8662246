/*
 * Wraps the download address for a section's audio.
 */
package rthk.news.model.episode;

public class SectionsDownload {
    private String url;

    public String getUrl() {
        return url;
    }
}
