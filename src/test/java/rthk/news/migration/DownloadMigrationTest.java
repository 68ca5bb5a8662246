/*
 * Builds a legacy "RTHK_News" folder under external storage holding a video and a thumbnail, plus
 * a stored downloadRecord that points at them, then runs the migration as two application starts
 * would. It checks that the record now points at copies in the app's own folders with the same
 * bytes, that the item counts as complete and that MIGRATION_V1 is set. A later change to the
 * legacy file must not reach the app copy.
 */
package rthk.news.migration;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import rthk.news.util.AppUtils;
import rthk.news.utility.download.DownloadHost;
import rthk.news.utility.download.DownloadManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Downloads an earlier version kept in the shared external folder, taken over at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMigrationTest {

    @Test
    public void legacyDownloadsMoveIntoTheAppFolderOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        File legacy = new File(Environment.getExternalStorageDirectory(), "RTHK_News");
        File legacyVideo = new File(legacy, "_video_download_news-1601.mp4");
        File legacyThumb = new File(legacy, "thumbnail/1601_pic.png");
        // Files.write does not create parent folders, so the thumbnail subfolder is made first.
        legacyThumb.getParentFile().mkdirs();
        byte[] video = {1, 2, 3, 4, 5};
        Files.write(legacyVideo.toPath(), video);
        Files.write(legacyThumb.toPath(), new byte[]{9});
        // Removing MIGRATION_V1 makes the run below behave as a first start; totalBytes and
        // downloadedBytes both equal the video's 5-byte length.
        prefs.edit().remove("MIGRATION_V1").putString("downloadRecord", "[{\"id\":0,\"type\":\"article\",\"url\":"
                + "\"https://media.broadcaster.example/video/download/news-1601.mp4\",\"filePath\":\"" + legacyVideo
                + "\",\"imagePath\":\"" + legacyThumb + "\",\"dateTime\":\"d\",\"articleId\":\"1601\",\"articleTitle\":\"t\","
                + "\"totalBytes\":5,\"downloadedBytes\":5}]").commit();

        // The application's start, then a second start.
        DownloadHost.newProcess();
        DownloadMigration.migrateLegacyDownloads(app);
        // A second simulated start must neither copy again nor add a second record.
        DownloadHost.newProcess();
        DownloadMigration.migrateLegacyDownloads(app);
        DownloadManager dm = DownloadManager.getInstance();

        // The record held one entry, so the first item is the migrated one.
        DownloadManager.DownloadItem item = dm.getAllDownloadItems().values().iterator().next();
        // The expected copies keep the legacy file names, placed under AppUtils' external files
        // path and thumbnail folder.
        File appVideo = new File(AppUtils.getExternalFilesPath(app), legacyVideo.getName());
        File appThumb = new File(AppUtils.getThumbnailDir(app), legacyThumb.getName());
        assertEquals(appVideo.getPath(), item.filePath);
        assertEquals(appThumb.getPath(), item.imagePath);
        assertArrayEquals(video, Files.readAllBytes(appVideo.toPath()));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(appThumb.toPath()));
        assertTrue(dm.itemDownloadComplete(item.url) && prefs.getBoolean("MIGRATION_V1", false));

        // Once only: a later change in the legacy folder is not copied again.
        Files.write(legacyVideo.toPath(), new byte[]{7});
        // A third run in the same process: the MIGRATION_V1 flag alone must stop it.
        DownloadMigration.migrateLegacyDownloads(app);
        assertArrayEquals(video, Files.readAllBytes(appVideo.toPath()));
    }
}
