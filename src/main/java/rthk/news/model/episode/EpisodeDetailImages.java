/*
 * Read-only holder of one episode image: its small and large strings and its caption. No code here
 * assigns them, so each reads null until something outside fills it.
 */
package rthk.news.model.episode;

/**
 * One image of an episode, in its small and large sizes, with a caption.
 */
public class EpisodeDetailImages {
    private String small;
    private String large;
    private String caption;

    public String getSmall() {
        return small;
    }

    public String getLarge() {
        return large;
    }

    public String getCaption() {
        return caption;
    }
}
