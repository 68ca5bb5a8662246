/*
 * Robolectric tests that drive the audio screen end to end against a real BackgroundAudioService,
 * with ShadowMediaPlayer standing in for the streams and ContentServer serving or overriding the
 * feeds. setUp starts the host server, writes the preferences and resets the shared PlaybackState
 * singleton. It then captures every MediaPlayer created into `player` and hands the service's
 * binder to any bind request. The create listener and media provider must be in place before the
 * service creates a player. Each test launches a screen through AppHost, advances time with
 * AppHost.run, and asserts on the screen texts, the player, PlaybackState and the service's
 * foreground notification; tearDown clears overrides so one test's feeds never reach the next.
 */
package rthk.news.controller.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.service.AudioServiceListener.BgAudioServiceAdapter;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import server.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The audio screen from its entries (radio tile, notification, audio icon) with the real service. */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerActivityTest {

    /**
     * Base hosts for the feeds and the media; radioTile builds its extras from them, and the
     * expected stream URLs are matched against MEDIA, so both must stay in step.
     */
    static final String RADIO = "https://radio.broadcaster.example";
    static final String MEDIA = "https://media.broadcaster.example";

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test in setUp; its onBind result is what every activity gets when it binds,
     * so the test and the screens share one service.
     */
    BackgroundAudioService service;
    /**
     * Reassigned each time any MediaPlayer is created, so after a reload or a fallback it refers
     * to the newest player, not the first.
     */
    MediaPlayer player;

    @Before
    public void setUp() {
        AppHost.startServer();
        // Written with commit so the values are stored before any screen reads them; usemobiledata
        // is left unset here, which is why radioChannelFromItsTile gets the mobile-data question
        // while the other tests set it to true.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", "normal").commit();
        // PlaybackState is a singleton that outlives a test; without the reset and the cleared
        // stream info, the previous test's stream and status would be seen.
        PlaybackState.getInstance().reset();
        PlaybackState.getInstance().setStreamInfo(null);
        // The host's part: the platform's service binding and the streams the player knows.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Every data source gets a live stream unless a test replaces this provider
        // (aLostStreamFallsBackToTheNextUrl) or registers its own info with addMediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> liveStream());
        service = Robolectric.buildService(BackgroundAudioService.class).create().get();
        // Bind requests for this component now return this service's binder, so activities bind to
        // the very instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundAudioService.class),
                service.onBind(new Intent(app, BackgroundAudioService.class)));
    }

    @After
    public void tearDown() {
        // Overrides are static on ContentServer and would otherwise carry into the next test.
        ContentServer.clearOverrides();
    }

    /** A live stream: no duration, never completes. */
    static ShadowMediaPlayer.MediaInfo liveStream() {
        // A duration of -1 means no duration, and 200 is the preparation delay in ms, so a prepare
        // completes only after 200 ms of looper time.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(-1, 200);
        // The default events end playback at the duration; they are cleared so the stream never
        // completes.
        info.events.clear();
        // A no-op event as far away as an int reaches keeps the event list non-empty while nothing
        // fires within any test's run.
        info.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, shadow) -> { });
        return info;
    }

    /** The intent the dashboard's radio tile builds. */
    Intent radioTile(String id, String name) {
        // Same extras as the dashboard tile: stream list and schedule per channel, one live feed
        // for all. The tests override those paths by their suffix, such as "/streams/radio2.xml".
        return new Intent(app, AudioControllerActivity.class)
                .putExtra("radioIcon", MEDIA + "/img/200x200/" + id + ".png")
                .putExtra("isRadio", true).putExtra("id", id).putExtra("name", name)
                .putExtra("radioAPI", RADIO + "/streams/" + id + ".xml")
                .putExtra("liveAPI", RADIO + "/live/zh.xml")
                .putExtra("scheduleAPI", RADIO + "/schedule/" + id + ".xml");
    }

    /** The live programme feed with radio2 and radio1 on air. */
    static String liveRss(String pid, String title, String time) {
        // radio2's item always comes first, so the screen must pick its channel's item by channel
        // rather than take the first one; radio3 is never in the feed.
        return "<rss version=\"2.0\"><channel><title>電台節目</title><link>l</link><language>zh-hk</language>"
                + "<generator>g</generator><lastBuildDate>d</lastBuildDate><ttl>5</ttl><random>1</random>"
                + item("radio2", "r2p01", "夜貓子", "00:00") + item("radio1", pid, title, time) + "</channel></rss>";
    }

    static String item(String channel, String pid, String title, String time) {
        // ptime carries the "HKT " prefix, which the screen shows as is ("HKT 09:00").
        return "<item><channel>" + channel + "</channel><title>" + title + "</title><id>" + channel + "-" + pid
                + "</id><pid>" + pid + "</pid><ptime>HKT " + time + "</ptime><link>l</link><description>d</description>"
                + "<pubDate>p</pubDate></item>";
    }

    void fire(Notification.Action action) {
        // Delivers the action's saved intent straight to onStartCommand, as the platform would
        // when the PendingIntent fires, then gives the player and PlaybackState 500 ms to settle.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
        AppHost.run(500);
    }

    @Test
    public void radioChannelFromItsTile() {
        ContentServer.override("/live/zh.xml", 200, liveRss("r1p03", "時事熱線", "09:00"));
        Activity screen = AppHost.launch(radioTile("radio1", "第一台"));
        // 2000 ms lets the feeds load; nothing plays yet because mobile data has not been allowed.
        AppHost.run(2000);
        // On mobile data, not yet allowed: the app asks first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要以流動數據播放嗎？", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);

        List<String> texts = AppHost.texts(screen);
        // Order is channel, programme, its time, the next label, next title, next time; the next
        // programme (12:00) is not in the live feed, so it must come from the schedule.
        assertEquals(List.of("第一台", "時事熱線", "HKT 09:00", "下一個節目", "午間新聞", "HKT 12:00"), texts.subList(0, 6));
        assertTrue(texts.contains("直播"));
        assertTrue(player.isPlaying());
        String url = PlaybackState.getInstance().getStreamInfo().getUrl();
        // radio1's stream list offers two streams for this device and either may be chosen, hence
        // the pattern.
        assertTrue(url, url.matches(MEDIA + "/radio/radio1-[ab]\\.mp3"));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("第一台", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Tapping the notification opens the audio screen on the channel, still playing.
        Activity opened = AppHost.launch(shadowOf(shown.contentIntent).getSavedIntent());
        AppHost.run(1500);
        assertTrue(player.isPlaying());
        assertTrue(AppHost.texts(opened).containsAll(List.of("第一台", "時事熱線", "午間新聞", "直播")));

        // Pause and resume from the notification, then from the screen.
        fire(shadowOf(service).getLastForegroundNotification().actions[0]);
        assertFalse(player.isPlaying());
        assertEquals(PlaybackState.PlayPauseStatus.Pause, PlaybackState.getInstance().getPlayPauseStatus());
        fire(shadowOf(service).getLastForegroundNotification().actions[0]);
        assertTrue(player.isPlaying());
        assertEquals(PlaybackState.PlayPauseStatus.Playing, PlaybackState.getInstance().getPlayPauseStatus());
        opened.findViewById(R.id.playPauseImageView).performClick();
        AppHost.run(500);
        assertFalse(player.isPlaying());
        opened.findViewById(R.id.playPauseImageView).performClick();
        AppHost.run(500);
        assertTrue(player.isPlaying());

        // A tap while the stream is still loading stops it.
        opened.findViewById(R.id.playPauseImageView).performClick();
        AppHost.run(100);
        // This tap resumes 100 ms after the pause; idling the main looper without moving the clock
        // leaves the stream's 200 ms preparation unfinished, so the status is Buffering.
        opened.findViewById(R.id.playPauseImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.PlayerStatus.Buffering, PlaybackState.getInstance().getPlayerStatus());
        // A tap while buffering stops rather than pauses: the status goes to Idle and the service
        // leaves the foreground.
        opened.findViewById(R.id.playPauseImageView).performClick();
        AppHost.run(500);
        assertFalse(player.isPlaying());
        assertEquals(PlaybackState.PlayerStatus.Idle, PlaybackState.getInstance().getPlayerStatus());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * Depth-first, checking the view itself before its children, and returning the first match or
     * null when none is found.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void newsAudioFromTheAudioIcon() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usemobiledata", true).commit();
        String audio = MEDIA + "/audio/news-1.mp3";
        // 120000 ms is two minutes, shown as "00:02:00", and becomes the seek bar's max.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(120000, 200));
        AppHost.launchApp();
        // Waits up to 5000 ms for the next started activity, the main screen.
        Activity main = AppHost.next(5000);
        AppHost.run(2000);
        // The home screen's animated audio icon opens the audio screen.
        AnimatedAudioView icon = find(main.getWindow().getDecorView(), AnimatedAudioView.class);
        icon.performClick();
        AudioControllerActivity screen = (AudioControllerActivity) AppHost.next(2000);
        AppHost.run(1000);
        // With nothing playing yet, the screen shows its no-programme text.
        assertTrue(AppHost.texts(screen).contains("沒有播放中的節目"));

        // An article's listen button plays its audio (ArticleDetailActivity.playAudio).
        AppUtils.togglePlayback(screen, new NewsStreamInfo(audio, "本地", "天文台發出酷熱天氣警告",
                "/media/cnca/audio_news/本地/1", "新聞報道", "news", "progressive"), screen.serviceController, true);
        AppHost.run(1500);
        assertTrue(player.isPlaying());
        assertTrue(AppHost.texts(screen).containsAll(List.of("本地", "天文台發出酷熱天氣警告", "新聞報道", "00:02:00")));
        SeekBar bar = screen.findViewById(R.id.audioSeekBar);
        assertEquals(120000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        // The home icon's animation follows playback: running while playing and stopped on pause.
        assertTrue(icon.getmIsRun());

        // Dragging the seek bar moves playback; the button pauses and resumes in place.
        bar.setProgress(60000);
        screen.onStopTrackingTouch(bar);
        AppHost.run(500);
        assertTrue(player.getCurrentPosition() >= 60000);
        screen.findViewById(R.id.playPauseImageView).performClick();
        AppHost.run(500);
        assertFalse(player.isPlaying());
        assertEquals(PlaybackState.PlayPauseStatus.Pause, PlaybackState.getInstance().getPlayPauseStatus());
        assertFalse(icon.getmIsRun());
        // Taken at the pause, so the later check proves that resume continues from here rather
        // than starting over.
        int at = player.getCurrentPosition();
        screen.findViewById(R.id.playPauseImageView).performClick();
        AppHost.run(500);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() > at);
        assertTrue(icon.getmIsRun());
    }

    @Test
    public void streamIsPickedByDevice() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usemobiledata", true).commit();
        ContentServer.override("/live/zh.xml", 200, liveRss("r1p03", "時事熱線", "09:00"));
        // radio1 lists "*/*" with two streams and "SM-.*/*" with one: the last match wins.
        ShadowBuild.setModel("SM-G991B");
        AppHost.launch(radioTile("radio1", "第一台"));
        AppHost.run(2000);
        assertEquals(MEDIA + "/radio/radio1-c.mp3", PlaybackState.getInstance().getStreamInfo().getUrl());
        // The part after "/" is matched against the OS release (15 here).
        ContentServer.override("/streams/radio2.xml", 200, "<items>"
                + "<item><devices><device>*/9</device></devices><streams><stream>" + MEDIA + "/radio/r2-old.mp3</stream></streams><proxy>0</proxy></item>"
                + "<item><devices><device>*/1[0-9]</device></devices><streams><stream>" + MEDIA + "/radio/r2-new.mp3</stream></streams><proxy>0</proxy></item>"
                + "<item><devices><device>Pixel.*/*</device></devices><streams><stream>" + MEDIA + "/radio/r2-pixel.mp3</stream></streams><proxy>0</proxy></item>"
                + "</items>");
        AppHost.launch(radioTile("radio2", "第二台"));
        AppHost.run(2000);
        assertEquals(MEDIA + "/radio/r2-new.mp3", PlaybackState.getInstance().getStreamInfo().getUrl());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aLostStreamFallsBackToTheNextUrl() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usemobiledata", true).commit();
        ContentServer.override("/live/zh.xml", 200, liveRss("r1p03", "時事熱線", "09:00"));
        // Whichever stream is picked first is lost after a second; the other one plays on.
        List<String> tried = new ArrayList<>();
        // Records which of the two stream URLs each new player is given; only the first one gets a
        // server-died error at 1000 ms, and the second plays on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = liveStream();
            for (String name : new String[]{"radio1-a", "radio1-b"}) {
                if (source.equals(DataSource.toDataSource(MEDIA + "/radio/" + name + ".mp3"))) tried.add(name);
            }
            if (tried.size() == 1) info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            return info;
        });
        Activity screen = AppHost.launch(radioTile("radio1", "第一台"));
        // 4000 ms covers loading, the error at 1000 ms and the switch to the other URL.
        AppHost.run(4000);
        assertEquals(2, tried.size());
        assertNotEquals(tried.get(0), tried.get(1));
        assertTrue(player.isPlaying());
        assertEquals(MEDIA + "/radio/" + tried.get(1) + ".mp3", PlaybackState.getInstance().getStreamInfo().getUrl());
    }

    @Test
    public void playbackWaitsForTheStreamListTheLiveFeedAndTheSchedule() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usemobiledata", true).commit();
        ContentServer.override("/live/zh.xml", 200, liveRss("r1p03", "時事熱線", "09:00"));
        // The stream list comes after the live feed and the whole schedule.
        ContentServer.delay("/streams/radio1.xml", 1500);
        AppHost.launch(radioTile("radio1", "第一台"));
        AppHost.run(3000);
        assertTrue(player.isPlaying());
        assertEquals("時事熱線", PlaybackState.getInstance().getStreamInfo().getTitle());

        // Several lines of the stream list fit this device; the live feed comes last.
        String line = "<item><devices><device>*/*</device></devices><streams><stream>" + MEDIA + "/radio/radio2-a.mp3</stream></streams><proxy>0</proxy></item>";
        // Three identical matching lines; the screen still ends up playing one stream.
        ContentServer.override("/streams/radio2.xml", 200, "<items>" + line + line + line + "</items>");
        // Now the live feed is the late one; the title must still be radio2's programme, not
        // blank.
        ContentServer.delay("/live/zh.xml", 1500);
        AppHost.launch(radioTile("radio2", "第二台"));
        AppHost.run(3000);
        assertTrue(player.isPlaying());
        assertEquals("夜貓子", PlaybackState.getInstance().getStreamInfo().getTitle());

        // A live feed without this channel: the channel still plays.
        ContentServer.delay("/live/zh.xml", 0);
        AppHost.launch(radioTile("radio3", "Radio 3"));
        AppHost.run(2000);
        assertTrue(player.isPlaying());
        assertTrue(PlaybackState.getInstance().getStreamInfo().getUrl().contains("/radio/radio3-"));
    }

    @Test
    public void aScreenLeftBeforeTheServiceAnswersKeepsNoBinding() {
        // What onStart and onStop do, with no time between them for the connection to arrive.
        AudioControllerActivity screen = Robolectric.buildActivity(AudioControllerActivity.class,
                new Intent(app, AudioControllerActivity.class)).create().get();
        // Counted before the bind so the check compares against what the created screen already
        // holds.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        screen.serviceController = new BgAudioServiceAdapter(screen);
        // Bind and unbind run back to back with no looper time, so the connection arrives only
        // after unbind; 300 ms later the count must be back where it was.
        screen.serviceController.bindService();
        screen.serviceController.unbindService();
        AppHost.run(300);
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void nextProgrammeComesFromTheScheduleAndLiveInfoRefreshes() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usemobiledata", true).commit();
        // The last programme of the day has no next one.
        ContentServer.override("/live/zh.xml", 200, liveRss("r1p07", "音樂旅程", "20:00"));
        // setup runs create, start and resume, and the controller is kept so pause and resume can
        // be driven later.
        ActivityController<AudioControllerActivity> shown = Robolectric.buildActivity(AudioControllerActivity.class, radioTile("radio1", "第一台")).setup();
        Activity screen = shown.get();
        AppHost.run(2000);
        // For the day's last programme the next title shows the no-data text with no time, so the
        // sixth text is the play/pause label.
        assertEquals(List.of("第一台", "音樂旅程", "HKT 20:00", "下一個節目", "未有資料", "播放 / 暫停"), AppHost.texts(screen).subList(0, 6));

        // Every five minutes the live programme is read again, also after the user left and came back.
        shown.pause().resume();
        ContentServer.override("/live/zh.xml", 200, liveRss("r1p04", "午間新聞", "12:00"));
        // idleFor moves the main looper's clock five minutes, firing the refresh timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppHost.run(1500);
        assertEquals(List.of("第一台", "午間新聞", "HKT 12:00", "下一個節目", "健康生活", "HKT 13:00"), AppHost.texts(screen).subList(0, 6));

        // A failed refresh says so; the schedule is still read, the last programme stays and
        // playback goes on.
        ContentServer.override("/live/zh.xml", 500, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppHost.run(1500);
        assertEquals("未能連接伺服器，請稍後再試。", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(screen).containsAll(List.of("午間新聞", "健康生活")));
        assertTrue(player.isPlaying());
    }
}
