/*
 * Drives BackgroundAudioService with Messenger commands while Robolectric shadows replace the real
 * player, network and audio system. setUp registers fake media for a 120 s news clip and an
 * endless live stream, captures each MediaPlayer the service creates, binds to the service and
 * sends an initial message. send then delivers a command carrying replyTo and idles the main
 * looper, so the reply is already in replies when it returns. The tests read state from the last
 * reply, the player shadow, the foreground notification and resumePosition. The codes exercised
 * here are: 2 loads and plays an item, 3 pauses, 4 resumes, 5 starts time updates, 7 seeks to arg1
 * and 8 stops.
 */
package rthk.news.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rthk.news.NewsStreamInfo;
import rthk.news.R;
import rthk.news.controller.audio.AudioControllerActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The audio service driven through its Messenger, as BgAudioServiceAdapter drives it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioServiceTest {
    static final String NEWS = "https://media.broadcaster.example/audio/news-1.mp3";
    static final String LIVE = "https://media.broadcaster.example/radio/radio1-a.mp3";

    Application app = RuntimeEnvironment.getApplication();
    BackgroundAudioService service;
    MediaPlayer player;
    List<Message> replies = new ArrayList<>();
    /**
     * Each reply is copied with Message.obtain(msg) because the looper recycles the original once
     * handleMessage returns, which clears its fields before the test can read them.
     */
    Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });
    /**
     * Wraps the binder returned by onBind, so commands reach the service's handler without a real
     * binding.
     */
    Messenger to;

    @Before
    public void setUp() throws Exception {
        // A duration of 120000 ms and no preparation delay, so prepare completes within the same
        // idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEWS), new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(-1, 0);
        // The shadow's default events are dropped and a no-op one is scheduled at the largest
        // offset, so the live stream never ends during a test.
        live.events.clear();
        live.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, shadow) -> { });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), live);
        // Tracks the most recently created MediaPlayer, so after the service reloads a stream,
        // player refers to the new instance.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        service = Robolectric.buildService(BackgroundAudioService.class).create().get();
        to = new Messenger(service.onBind(new Intent(app, BackgroundAudioService.class)));
        send(0, 0, null);
    }

    void send(int what, int arg1, NewsStreamInfo info) throws Exception {
        Message m = Message.obtain(null, what, arg1, 0);
        m.replyTo = client;
        if (info != null) {
            Bundle b = new Bundle();
            b.putSerializable("info", info);
            m.setData(b);
        }
        to.send(m);
        // Runs the main looper's due tasks, so the service handles the message and its reply is
        // delivered before send returns; assertions right after send see that reply.
        idle(0);
    }

    void idle(long ms) {
        // Advances the main looper's fake clock, which also moves the shadow players' positions
        // and fires delayed tasks such as time updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last reply: event/playing/position. */
    String last() {
        Message m = replies.get(replies.size() - 1);
        // Builds "EVENT/arg1" and adds "/arg2" only when arg2 is positive. A reply of PREPARED, 1,
        // 0 reads "PREPARED/1"; one of TIME_UPDATED, 1, 1000 reads "TIME_UPDATED/1/1000".
        return BackgroundAudioService.PlayerEvent.values()[m.what] + "/" + m.arg1 + (m.arg2 > 0 ? "/" + m.arg2 : "");
    }

    String action() {
        // The title of the first action on the last foreground notification; the tests expect
        // "Pause" while playing and "Play" while paused.
        return shadowOf(service).getLastForegroundNotification().actions[0].title.toString();
    }

    void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A negative type means no network, so the active network becomes null.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The Wi-Fi slot is filled only when the new network is Wi-Fi, so a move to mobile data
        // also clears the Wi-Fi info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
        // The broadcast makes the service's connectivity receiver run, and idle(0) lets it finish
        // before the caller asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    static NewsStreamInfo news() {
        return new NewsStreamInfo(NEWS, "本地", "天文台發出酷熱天氣警告", "tag", "新聞報道", "news", "progressive");
    }

    @Test
    public void commandsDriveThePlayer() throws Exception {
        // Before any item is loaded, command 10 replies OK with -1 and a pause replies EXCEPTION
        // with 0.
        send(10, 0, null);
        assertEquals("OK/-1", last());
        send(3, 0, null);
        assertEquals("EXCEPTION/0", last());

        send(2, 0, news());
        assertEquals("PREPARED/1", last());
        assertTrue(player.isPlaying());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("天文台發出酷熱天氣警告", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AudioControllerActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Pause", action());

        send(5, 0, null);
        // With time updates on, one second of idle gives a TIME_UPDATED reply at position 1000.
        idle(1000);
        assertEquals("TIME_UPDATED/1/1000", last());
        send(7, 60000, null);
        assertTrue(last().startsWith("SEEKED/1/"));
        assertEquals(60000, player.getCurrentPosition());
        send(3, 0, null);
        // Pausing replies OK with playing 0 and keeps the seeked position of 60000.
        assertEquals("OK/0/60000", last());
        assertEquals("Play", action());
        // The position must not move while paused: 1000 ms paused plus 500 ms after resuming gives
        // 60000 + 500 = 60500.
        idle(1000);
        send(4, 0, null);
        idle(500);
        assertEquals(60500, player.getCurrentPosition());
        assertTrue(player.isPlaying());

        send(8, 0, null);
        // Stop leaves the player not playing, the reply back at -1 and the service out of the
        // foreground.
        assertEquals("OK/-1", last());
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aLiveStreamIsReloadedOnResume() throws Exception {
        send(2, 0, new NewsStreamInfo(LIVE, "第一台", "時事熱線", "tag", "HKT 09:00", "radio", "streaming"));
        assertEquals("PREPARED/1", last());
        send(3, 0, null);
        // Pausing a live stream leaves the player IDLE rather than paused, so resuming must
        // prepare it again.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        // Index of the first reply the resume produces, which must be PREPARING before the final
        // PREPARED.
        int before = replies.size();
        send(4, 0, null);
        assertEquals("PREPARING/-1", BackgroundAudioService.PlayerEvent.values()[replies.get(before).what] + "/" + replies.get(before).arg1);
        assertEquals("PREPARED/1", last());
        assertTrue(player.isPlaying());
    }

    @Test
    public void audioFocusAndUnpluggedHeadphonesPause() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        send(2, 0, news());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(0);
        assertFalse(player.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(0);
        assertTrue(player.isPlaying());
        // A lasting loss is not undone by regaining focus.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(0);
        assertFalse(player.isPlaying());
        // After a short loss, the user plays and pauses again, or the loss lasts: focus coming
        // back does not play.
        send(4, 0, null);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(0);
        send(4, 0, null);
        send(3, 0, null);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(0);
        assertFalse(player.isPlaying());
        // Second case: a short loss is followed by a lasting loss; the gain after them must not
        // restart playback.
        send(4, 0, null);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(0);
        assertFalse(player.isPlaying());

        send(4, 0, null);
        // The noisy broadcast, which the platform sends when headphones are unplugged, must pause
        // playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(player.isPlaying());
    }

    @Test
    public void mobileDataGuardAndRetryAfterTheNetworkIsLost() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        send(2, 0, news());
        // Moving to mobile data, not allowed: playback stops and the user is told.
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(player.isPlaying());
        assertEquals(app.getString(R.string.dialog_title_use_mobile_data), ShadowToast.getTextOfLatestToast());

        // With usemobiledata set, playback on mobile data is allowed, so the resume is no longer
        // stopped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usemobiledata", true).commit();
        send(4, 0, null);
        idle(3000);
        // The network goes: playback pauses where it was and the time is noted.
        network(-1);
        idle(500);
        assertFalse(player.isPlaying());
        // The position where playback stopped is kept in resumePosition for the retry.
        assertEquals(3100, service.resumePosition);
        // The time the network was lost is stored in property_last_retry and must be positive.
        long lost = PreferenceManager.getDefaultSharedPreferences(app).getLong("property_last_retry", -1);
        assertTrue(lost > 0);
        // It comes back within ten minutes: the stream is reloaded at that place.
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(player.isPlaying());
        assertEquals(3100, player.getCurrentPosition());

        // After ten minutes offline no retry is made.
        network(-1);
        idle(500);
        // Backdates the loss by 11 minutes (660000 ms), past the ten-minute window, so the
        // reconnect does not resume.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("property_last_retry", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aNewItemStartsAtItsBeginningAfterALiveStreamWasCut() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        send(2, 0, new NewsStreamInfo(LIVE, "第一台", "時事熱線", "tag", "HKT 09:00", "radio", "streaming"));
        idle(3000);
        network(-1);
        idle(500);
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(player.isPlaying());
        // Loading news after the live stream was cut and reloaded must start at 0, not at a
        // position left over from the live stream.
        send(2, 0, news());
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void aPlayerErrorReachesListenersWithTheStream() throws Exception {
        // Replaces the setUp media info for NEWS with one that raises an error 2000 ms into
        // playback, with what SERVER_DIED and extra IO.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(120000, 0);
        failing.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEWS), failing);
        send(2, 0, news());
        idle(2000);
        Message error = replies.get(replies.size() - 1);
        // The error reply carries EXCEPTION as what, the player's error code as arg1 and the
        // failing NewsStreamInfo as obj, and the service must leave the foreground.
        assertEquals(BackgroundAudioService.PlayerEvent.EXCEPTION.ordinal(), error.what);
        assertEquals(MediaPlayer.MEDIA_ERROR_SERVER_DIED, error.arg1);
        assertEquals(NEWS, ((NewsStreamInfo) error.obj).getUrl());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
