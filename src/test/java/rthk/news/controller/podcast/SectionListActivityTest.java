/*
 * Opens an episode's sections with the extras EpisodeListActivity passes, and checks the texts
 * shown, the intent that opens a section, the share text, and a failed load. open is static so
 * SectionDetailActivityTest can reuse it to reach the same episode. clearServer drops server
 * overrides and closes screens after each test.
 */
package rthk.news.controller.podcast;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An episode's sections, opened from the programme's episode list. */
@RunWith(RobolectricTestRunner.class)
public class SectionListActivityTest {

    @After
    public void clearServer() {
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    /** The episode as EpisodeListActivity opens it, after its first load. */
    static SectionListActivity open(String mode) {
        // The server is started and the preferences committed before the launch, since the
        // activity reads them on start.
        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "zh").putString("mode", mode).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class)
                .putExtra("imagePath", EpisodeListActivityTest.TILE_IMAGE).putExtra("programmeId", "p84")
                .putExtra("episodeId", "84003").putExtra("programmeName", "晨光新聞廊")
                .putExtra("episodeName", "交通新安排及天氣展望").putExtra("shareURL", "https://portal.broadcaster.example/share/programme/p84");
        SectionListActivity sections = (SectionListActivity) AppHost.launch(intent);
        // The loop polls in steps of 100 for at most 100 rounds while the progress bar is visible,
        // then runs once more so rows bound after it hides are shown.
        for (int i = 0; i < 100 && sections.findViewById(R.id.detail_episode_ProgressBar).getVisibility() == View.VISIBLE; i++) AppHost.run(100);
        AppHost.run(100);
        return sections;
    }

    @Test
    public void anEpisodeShowsItsSectionsOpensOneAndShares() {
        SectionListActivity sections = open("simple");
        assertTrue(AppHost.texts(sections).containsAll(List.of("晨光新聞廊", "交通新安排及天氣展望", "新聞提要", "嘉賓訪問")));

        ListView rows = sections.findViewById(R.id.detail_episode_ListView);
        // Position 2 follows the header, so the section passed on has index 1.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent opened = shadowOf(sections).getNextStartedActivity();
        assertEquals(SectionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index", -1));
        assertEquals("嘉賓訪問", opened.getStringExtra("sectionName"));
        assertEquals("84003", opened.getStringExtra("episodeId"));
        assertEquals("交通新安排及天氣展望", opened.getStringExtra("episodeName"));

        // The share text joins the programme and episode names with " - ", then a newline and the
        // episode's share link.
        shadowOf(sections).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(sections).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("晨光新聞廊 - 交通新安排及天氣展望\nhttps://portal.broadcaster.example/share/episode/84003", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedEpisodeShowsTheServerError() {
        // With the episode request failing, the toast is shown, the progress bar is hidden and the
        // list has no rows, not even a header.
        ContentServer.override("/api/episode/84003.json", 500, "{}");
        SectionListActivity sections = open("normal");
        assertEquals(sections.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sections.findViewById(R.id.detail_episode_ProgressBar).getVisibility());
        assertEquals(0, ((ListView) sections.findViewById(R.id.detail_episode_ListView)).getCount());
    }
}
