/*
 * Follows a section from its episode's section list into SectionDetailActivity. It checks the
 * section's texts, that opening it records the episode as watched, and that playback goes through
 * the background audio service and can restart after a stop from the service. It also checks that
 * a download is stored as an episode item and later appears under its programme in the main
 * screen. PlaybackState and DownloadManager are shared singletons, so the test resets playback
 * first and reads the download back through the manager.
 */
package rthk.news.controller.podcast;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rthk.news.AppHost;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.service.BackgroundAudioService;
import rthk.news.utility.download.DownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A section opened from its episode: shown, played through the audio service, downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SectionDetailActivityTest {

    /**
     * The media host prefix is shared by the stream URL and the download URL, which differ only in
     * their paths.
     */
    static final String MEDIA = "https://media.broadcaster.example";

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    @Test
    public void aSectionPlaysAgainAfterAStopMarksItsEpisodeWatchedAndDownloadsIntoTheEpisodeTab() {
        Application app = RuntimeEnvironment.getApplication();
        // The audio service is started first, then the shared playback state is reset and its
        // stream info cleared, so nothing from an earlier test counts as already playing.
        BackgroundAudioService service = AppHost.startAudioService();
        PlaybackState.getInstance().reset();
        PlaybackState.getInstance().setStreamInfo(null);

        // SectionListActivityTest.open starts the server and opens episode 84003. The preferences
        // written after it are read when the detail screen and the main screen open later.
        SectionListActivity sections = SectionListActivityTest.open("normal");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttouse", false)
                .putBoolean("is_tutorial_done", true).putBoolean("usemobiledata", true).commit();
        ListView rows = sections.findViewById(R.id.detail_episode_ListView);
        // Position 2 is the second section after the header, the guest interview.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        SectionDetailActivity section = (SectionDetailActivity) AppHost.launch(shadowOf(sections).getNextStartedActivity());
        assertTrue(AppHost.texts(section).containsAll(List.of("交通新安排及天氣展望", "嘉賓訪問", "運輸專家分析新單車徑的安排。")));
        // The watched episodes are kept as one string with commas around each id, so matching
        // ",84003," hits only that exact id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.watched_episode_pref_key), "").contains(",84003,"));

        // The play tap sends the section's stream to the service; the button label becomes stop
        // once the state changes.
        section.findViewById(R.id.section_detail_play_LinearLayout).performClick();
        AppHost.run(1500);
        assertEquals(MEDIA + "/audio/ep-84003-2.mp3", PlaybackState.getInstance().getStreamInfo().getUrl());
        TextView play = section.findViewById(R.id.section_detail_play_TextView);
        assertEquals(section.getString(R.string.title_stop), play.getText().toString());

        // Stopped from the notification while the section is in front: it plays again after.
        service.onStartCommand(new Intent(app, BackgroundAudioService.class).setAction("reset"), 0, 2);
        AppHost.run(500);
        assertEquals(section.getString(R.string.title_play), play.getText().toString());
        section.findViewById(R.id.section_detail_play_LinearLayout).performClick();
        AppHost.run(1500);
        assertEquals(PlaybackState.PlayerStatus.Playing, PlaybackState.getInstance().getPlayerStatus());
        assertEquals(section.getString(R.string.title_stop), play.getText().toString());

        String download = MEDIA + "/audio/download/ep-84003-2.mp3";
        TextView downloadButton = section.findViewById(R.id.section_detail_download_TextView);
        downloadButton.performClick();
        // The download button disables itself as soon as the download starts.
        assertFalse(downloadButton.isEnabled());
        // The loop polls in steps of 100 for at most 100 rounds until the manager reports the
        // download URL complete.
        for (int i = 0; i < 100 && !DownloadManager.getInstance().itemDownloadComplete(download); i++) AppHost.run(100);
        // Only one download exists here, so the first item is the section's, stored as an episode
        // with its episode id.
        DownloadManager.DownloadItem item = DownloadManager.getInstance().getAllDownloadItems().values().iterator().next();
        assertEquals("episode", item.type);
        assertEquals("84003", item.episodeId);

        MainActivity main = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        AppHost.run(2000); // the dashboard's own loads end within this test
        // Drawer item 3 and then the programme tab list downloads by programme; both the programme
        // and the episode name must appear.
        main.onNavigationDrawerItemSelected(3);
        AppHost.run(500);
        main.findViewById(R.id.programmeTabsLayout).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).containsAll(List.of("晨光新聞廊", "交通新安排及天氣展望")));
    }
}
