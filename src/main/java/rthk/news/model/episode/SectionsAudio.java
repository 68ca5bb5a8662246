/*
 * Audio for an episode section: per-platform stream addresses plus a nested download entry.
 */
package rthk.news.model.episode;

public class SectionsAudio {
    private SectionsDownload download;
    private String ios_url;
    private String android_url;

    public String getAndroid_url() {
        return android_url;
    }

    public SectionsDownload getDownload() {
        return download;
    }

    public String getIos_url() {
        return ios_url;
    }
}
