/*
 * Shared playback status held in two independent fields: the player's loading state (idle,
 * buffering, playing) and the play/pause state. It also holds the stream currently loaded.
 * getInstance lazily creates one shared instance.
 */
package rthk.news;

public class PlaybackState {
    private static PlaybackState instance;
    private PlayerStatus playerStatus;
    private PlayPauseStatus playPauseStatus;

    private NewsStreamInfo streamInfo = null;

    public PlaybackState() {
        reset();
    }

    public static PlaybackState getInstance() {
        if (instance == null) {
            instance = new PlaybackState();
        }

        return instance;
    }

    public void setPlayerBuffering() {
        playerStatus = PlayerStatus.Buffering;
    }

    public void setPlayerPlaying() {
        playerStatus = PlayerStatus.Playing;
    }

    public void setPlayerIdle() {
        playerStatus = PlayerStatus.Idle;
    }

    public PlayerStatus getPlayerStatus() {
        return playerStatus;
    }

    /**
     * Returns both statuses to Idle and Pause but leaves streamInfo untouched. The constructor
     * calls this so that neither status starts as null.
     */
    public void reset() {
        playerStatus = PlayerStatus.Idle;
        playPauseStatus = PlayPauseStatus.Pause;
    }

    public void setPaused() {
        playPauseStatus = PlayPauseStatus.Pause;
    }

    public void setPlayingStatus() {
        playPauseStatus = PlayPauseStatus.Playing;
    }

    public PlayPauseStatus getPlayPauseStatus() {
        return playPauseStatus;
    }

    public enum PlayerStatus {
        Idle,
        Buffering,
        Playing
    }

    public enum PlayPauseStatus {
        Pause,
        Playing
    }

    public NewsStreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(NewsStreamInfo curStreamInfo) {
        streamInfo = curStreamInfo;
    }
}
