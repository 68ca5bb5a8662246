/*
 * Checks a downloaded episode section from end to end: opened from the programmes tab, played,
 * paused, resumed and deleted. PlaybackState is a shared singleton, so it is reset first.
 * BackgroundAudioService is created directly, and its binder is registered as the one bindService
 * returns. ShadowMediaPlayer gets a media info for every source, so the local file prepares and
 * plays. Playback state and the play button text are checked after each tap on the thumbnail.
 */
package rthk.news.controller.download;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import rthk.news.AppHost;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.service.BackgroundAudioService;
import rthk.news.utility.download.DownloadHost;
import rthk.news.utility.download.DownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded section opened from the programmes tab: shown, played from the file, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadEpisodeDetailActivityTest {

    @After
    public void tearDown() {
        DownloadHost.newProcess();
    }

    @Test
    public void showsPlaysResumesAndDeletesTheDownloadedSection() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = DownloadManager.getInstance();
        AppHost.startServer();
        DownloadHost.newProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", "normal").commit();
        // The host's part: the platform's service binding and a player that knows the file.
        PlaybackState.getInstance().reset();
        // In ShadowMediaPlayer.MediaInfo every source gets a 5000 ms duration and a 10 ms
        // preparation delay; without a provider the shadow player has no info for the file path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 10));
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class).create().get();
        // Robolectric has no real service binding, so the service's own binder is handed back to
        // any bindService for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundAudioService.class),
                service.onBind(new Intent(app, BackgroundAudioService.class)));
        String url = "https://media.broadcaster.example/audio/download/ep-84003-1.mp3";
        // An episode item with no thumbnail: programme "Morning", section "Traffic", story
        // "Headlines" under category p84.
        dm.addDownloadItem("episode", "", url, "2024-05-02", "", "", "", "p84", "84003", "Morning", "Traffic", "", "Headlines");
        for (int i = 0; i < 200 && !dm.itemDownloadComplete(url); i++) AppHost.run(50);

        MainActivity main = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        main.onNavigationDrawerItemSelected(3);
        AppHost.run(500);
        main.findViewById(R.id.programmeTabsLayout).performClick();
        AppHost.run(500);
        ListView sections = main.findViewById(R.id.follow_programmes_ListView);
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        Activity page = AppHost.next(1000);
        // Gives the detail page time to load its text before it is read.
        AppHost.run(200);
        assertTrue(AppHost.texts(page).containsAll(java.util.List.of("Morning", "Traffic", "2024-05-02", "Headlines")));

        File audio = new File(page.getIntent().getStringExtra("audio"));
        // Tapping the thumbnail starts playback of the local file.
        page.findViewById(R.id.downloaded_section_thumbnail_RelativeLayout).performClick();
        AppHost.run(500);
        // Playback uses the file path, so nothing is streamed from the server.
        assertEquals(audio.getPath(), PlaybackState.getInstance().getStreamInfo().getUrl());
        TextView play = page.findViewById(R.id.downloaded_section_play_TextView);
        // While playing, the button offers "stop".
        assertEquals(page.getString(R.string.title_stop), play.getText().toString());

        // Pause, then play again: it resumes.
        page.findViewById(R.id.downloaded_section_thumbnail_RelativeLayout).performClick();
        AppHost.run(500);
        assertEquals(page.getString(R.string.title_play), play.getText().toString());
        page.findViewById(R.id.downloaded_section_thumbnail_RelativeLayout).performClick();
        AppHost.run(500);
        // After the third tap both the player status and the play/pause status are Playing, which
        // shows the section resumed instead of staying paused.
        assertEquals(PlaybackState.PlayerStatus.Playing, PlaybackState.getInstance().getPlayerStatus());
        assertEquals(PlaybackState.PlayPauseStatus.Playing, PlaybackState.getInstance().getPlayPauseStatus());
        assertEquals(page.getString(R.string.title_stop), play.getText().toString());

        shadowOf(page).clickMenuItem(R.id.action_delete);
        // Deleting an episode reports result code 2, unlike 1 for an article.
        assertEquals(2, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertFalse(audio.exists() || dm.itemExist(url));
        // The URL is gone from the persisted "downloadRecord" preference as well as from the
        // manager.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("downloadRecord", "").contains(url));
    }
}
