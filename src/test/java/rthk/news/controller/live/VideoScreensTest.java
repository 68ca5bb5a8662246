package rthk.news.controller.live;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.player.VideoPlayerActivity;
import rthk.news.util.AppUtils;
import rthk.news.util.MediaInfoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live channel screen loads its channel from the server and shows it; the player opened by
 * AppUtils.startVideoPlayer reads what it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Test
    public void liveScreenShowsTheChannelFromTheServer() {
        AppHost.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLiveActivity.class).putExtra("liveId", "1");
        VideoLiveActivity live = (VideoLiveActivity) AppHost.launch(intent);
        for (int i = 0; i < 100 && live.detail == null; i++) {
            AppHost.run(100);
        }
        assertNotNull("the channel is loaded", live.detail);
        assertEquals(View.VISIBLE, live.contentView.getVisibility());
        assertEquals(live.detail.getTitle(), live.titleView.getText().toString());
        assertEquals("1".equals(live.detail.getOn_air()), live.playButton.isEnabled());
    }

    @Test
    public void playerReadsTheMediaInfoItWasGiven() {
        VideoLiveActivity host = Robolectric.buildActivity(VideoLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoLiveActivity.class)).get();
        AppUtils.startVideoPlayer(host, "/sdcard/video.mp4", "A title", true, "", "https://img.example/a.png");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("local_file", false));

        MediaInfo info = MediaInfoUtils.toMediaInfo(started.getBundleExtra("mediainfo"));
        assertEquals("/sdcard/video.mp4", info.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.getStreamType());
        assertEquals("A title", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("https://img.example/a.png", info.getMetadata().getImages().get(0).getUrl().toString());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        assertEquals("A title", ((TextView) player.findViewById(R.id.videoPlayerTitle)).getText().toString());
    }
}
