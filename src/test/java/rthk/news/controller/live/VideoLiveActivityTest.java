/*
 * Opens the live channel screen for an on-air and an off-air channel and checks what it shows,
 * what the play and share buttons start, and how a failed load opened from a push closes the
 * screen. open seeds the preferences, launches the given intent and waits for the loading view to
 * go away. clearServer removes overrides after each test, so the 500 override cannot leak into
 * other tests.
 */
package rthk.news.controller.live;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rthk.news.AppHost;
import rthk.news.controller.player.VideoPlayerActivity;
import rthk.news.util.AppUtils;
import rthk.news.util.MediaInfoUtils;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live channel, opened from a live tile or a "live" push, over the content-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveActivityTest {

    @After
    public void clearServer() {
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    /**
     * Preferences are committed before the launch because the activity reads them on start. The
     * loop waits in steps of 100 for at most 100 rounds while the loading view is visible, and
     * returns the activity even if it never hides.
     */
    static VideoLiveActivity open(String lang, Intent intent) {
        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", lang).putString("mode", "normal").putBoolean("usemobiledata", true).commit();
        VideoLiveActivity live = (VideoLiveActivity) AppHost.launch(intent);
        for (int i = 0; i < 100 && live.loadingView.getVisibility() == View.VISIBLE; i++) AppHost.run(100);
        return live;
    }

    @Test
    public void anOnAirChannelShowsWhatItHoldsAndPlaysItsStream() {
        // The served data has live1 on air, so its description, data-use notice and play label are
        // shown.
        VideoLiveActivity live = open("zh", new Intent(RuntimeEnvironment.getApplication(), VideoLiveActivity.class).putExtra("liveId", "live1"));
        List<String> texts = AppHost.texts(live);
        assertTrue(texts.toString(), texts.containsAll(List.of("新聞直播", "記者會及突發新聞現場直播。", "直播期間或會使用較多流動數據。", "直播")));
        assertEquals(View.VISIBLE, live.contentView.getVisibility());
        assertEquals(View.GONE, live.loadingView.getVisibility());

        live.playButton.performClick();
        // The play tap starts VideoPlayerActivity with the stream carried in a mediainfo bundle;
        // MediaInfoUtils turns that bundle back into an object so its content id can be compared.
        Intent player = shadowOf(live).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://media.broadcaster.example/video/live/live1.mp4", MediaInfoUtils.toMediaInfo(player.getBundleExtra("mediainfo")).getContentId());
        assertEquals("live1", player.getStringExtra("liveid"));

        live.shareButton.performClick();
        // The share tap starts a chooser, so the real share intent is read from its EXTRA_INTENT
        // extra; the text is the channel name, a newline and the share link.
        Intent share = shadowOf(live).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新聞直播\nhttps://portal.broadcaster.example/share/live/live1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anOffAirChannelCannotPlayAndAFailedPushCloses() {
        // live2 is off air in the served data, so the play button is disabled.
        VideoLiveActivity live = open("en", new Intent(RuntimeEnvironment.getApplication(), VideoLiveActivity.class).putExtra("liveId", "live2"));
        assertTrue(AppHost.texts(live).containsAll(List.of("Live News", "No live broadcast now")));
        assertFalse(live.playButton.isEnabled());

        // With the English live listing failing, the push-opened screen cannot load its channel.
        ContentServer.override("/api/live/en.json", 500, "{}");
        // The push intent has type "live" and carries live2 as its id, so it opens this activity.
        live = open("en", AppUtils.buildPushIntent(RuntimeEnvironment.getApplication(), "Live", "", "live2", "", "", "live", null));
        assertTrue(live.isFinishing());
        assertEquals(live.getString(rthk.news.R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
    }
}
