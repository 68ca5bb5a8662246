/*
 * Opens VideoPlayerActivity the way AppUtils.startVideoPlayer builds its intent, for a streamed
 * URL, a local file path and an empty URL. play captures that intent from a throwaway caller
 * activity and launches it. The ShadowVideoView is then used to read what source was set and to
 * fire the prepared callback.
 */
package rthk.news.controller.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player as AppUtils.startVideoPlayer opens it, for a stream and for a downloaded file. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * A bare setup Activity is enough as caller, because only the intent it records is used; the
     * same thumbnail URL is passed every time.
     */
    static VideoPlayerActivity play(String url, boolean localFile, String liveId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startVideoPlayer(caller, url, "A title", localFile, liveId, "https://media.broadcaster.example/img/640x360/v.png");
        Intent started = shadowOf(caller).getNextStartedActivity();
        return (VideoPlayerActivity) AppHost.launch(started);
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    @Test
    public void playsTheStreamOrTheFileItIsGivenWithItsTitle() {
        VideoPlayerActivity player = play("https://media.broadcaster.example/video/news-1601.mp4", false, "");
        assertEquals(List.of("A title"), AppHost.texts(player));
        // The shadow shows whether a remote URL went in as a URI or a local file went in as a
        // path, which the two checks below rely on.
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlayerView));
        assertEquals("https://media.broadcaster.example/video/news-1601.mp4", video.getVideoURIString());
        // Firing onPrepared with a null player is enough for the activity to hide its loading view
        // and start playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.videoPlayerLoading).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // With localFile true the value is set as a file path, so getVideoPath rather than
        // getVideoURIString holds it.
        player = play("/data/files/_video_download_news-1601.mp4", true, "");
        assertEquals("/data/files/_video_download_news-1601.mp4", shadowOf((VideoView) player.findViewById(R.id.videoPlayerView)).getVideoPath());

        // An empty URL with only a live id gives nothing to play, so the activity finishes itself.
        player = play("", false, "live1");
        assertTrue("nothing to play", player.isFinishing());
    }
}
