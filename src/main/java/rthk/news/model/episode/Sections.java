/*
 * One titled, described section of an episode, whose audio block holds the stream and download
 * addresses.
 */
package rthk.news.model.episode;

public class Sections {
    private String title;
    private String description;
    private SectionsAudio audio;

    public SectionsAudio getAudio() {
        return audio;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
