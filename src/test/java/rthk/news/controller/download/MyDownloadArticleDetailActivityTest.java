/*
 * Checks a downloaded article video from end to end. The test queues it directly on the
 * DownloadManager with a one-byte thumbnail file and waits for it to finish. It then opens it from
 * the downloads screen's video list and checks the detail page's text. The watch button must start
 * the video player on the local file, and the delete menu item must finish the page and remove the
 * file, the thumbnail and the manager entry. The entry must also stay gone after initialize
 * reloads the manager's state.
 */
package rthk.news.controller.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.player.VideoPlayerActivity;
import rthk.news.util.AppUtils;
import rthk.news.util.MediaInfoUtils;
import rthk.news.utility.download.DownloadHost;
import rthk.news.utility.download.DownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded video opened from the downloads screen: shown, played from the file, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadArticleDetailActivityTest {

    @After
    public void tearDown() {
        DownloadHost.newProcess();
    }

    @Test
    public void showsPlaysAndDeletesTheDownloadedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = DownloadManager.getInstance();
        AppHost.startServer();
        DownloadHost.newProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", "normal").commit();
        String url = "https://media.broadcaster.example/video/download/news-1601.mp4";
        // A one-byte file is enough to stand in for a thumbnail; its existence is what the delete
        // check at the end looks at.
        File thumb = new File(AppUtils.getThumbnailDir(app), "1601_video-1601.png");
        thumb.getParentFile().mkdirs();
        Files.write(thumb.toPath(), new byte[]{1});
        dm.addDownloadItem("article", thumb.getPath(), url, "2024-05-01 HKT 10:00", "1601", "Fireworks", "Harbour story",
                "", "", "", "", "", "");
        // Waits up to 200 × 50 ms for the download but does not assert completion; a missing file
        // shows up later as a failed lookup.
        for (int i = 0; i < 200 && !dm.itemDownloadComplete(url); i++) AppHost.run(50);

        MainActivity main = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        main.onNavigationDrawerItemSelected(3);
        AppHost.run(500);
        ListView videos = main.findViewById(R.id.follow_news_videos_ListView);
        // The first row of the video list is the only download queued.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Activity page = AppHost.next(1000);
        assertTrue(AppHost.texts(page).containsAll(java.util.List.of("Fireworks", "2024-05-01 HKT 10:00", "Harbour story")));

        File video = new File(page.getIntent().getStringExtra("video"));
        page.findViewById(R.id.downloaded_watch_LinearLayout).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // local_file tells the player to play a file rather than a stream.
        assertTrue(play.getBooleanExtra("local_file", false));
        // The media info travels as a Bundle; its content id must be the downloaded file's path.
        assertEquals(video.getPath(), MediaInfoUtils.toMediaInfo(play.getBundleExtra("mediainfo")).getContentId());

        shadowOf(page).clickMenuItem(R.id.action_delete);
        // Deleting an article reports result code 1 to the caller; the episode page reports 2.
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertFalse(video.exists() || thumb.exists() || dm.itemExist(url));
        // initialize reloads the manager's saved state, which proves the removal was persisted and
        // not only made in memory.
        dm.initialize(app);
        assertFalse("gone after a restart", dm.itemExist(url));
    }
}
