/*
 * Tests for the downloads screen opened from drawer position 3. mainWithDownloads launches the
 * main screen and queues one video and two episode sections directly on the DownloadManager
 * singleton, with thumbnails saved where the app saves them, and waits until all three are
 * complete. leaveVideoHalfDone then cuts the video file short and calls initialize again, so the
 * screen shows a partial transfer with a resume control. In normal mode the tests cover progress,
 * resume, multi-select delete and tabs; in simple mode they cover the combined list, resume, row
 * delete and opening a download. The same DownloadManager instance is shared across the tests;
 * DownloadHost.newProcess is called at setup and in tearDown.
 */
package rthk.news.controller.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.util.AppUtils;
import rthk.news.utility.download.DownloadHost;
import rthk.news.utility.download.DownloadManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads screen (drawer position 3) over items the article and section screens scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    /**
     * Base of the test server's media URLs; the video and episode URLs below are built from it.
     */
    static final String MEDIA = "https://media.broadcaster.example";
    static final String VIDEO = MEDIA + "/video/download/news-1601.mp4";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * DownloadManager is a singleton, so the field and the app share one instance and see the same
     * items.
     */
    final DownloadManager dm = DownloadManager.getInstance();

    /** The main screen in the given mode, with a video and two episode sections downloaded. */
    MainActivity mainWithDownloads(String mode) {
        AppHost.startServer();
        DownloadHost.newProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", mode).commit();
        // Saving thumbnails and queueing downloads happen after launch, so the downloads screen
        // finds them only when it is opened later.
        MainActivity main = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        // The thumbnails, saved where the article and section screens save them.
        AppUtils.saveThumbnail(app, "1601_thumb.jpg", Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        AppUtils.saveThumbnail(app, "84003_thumb.jpg", Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        String thumbnails = AppUtils.getThumbnailDir(app) + File.separator;
        // The article item: thumbnail path, URL, date, article id 1601, title "Fireworks", body
        // "Story"; the episode-only fields stay empty.
        dm.addDownloadItem("article", thumbnails + "1601_thumb.jpg", VIDEO, "2024-05-01 HKT 10:00", "1601", "Fireworks", "Story", "", "", "", "", "", "");
        for (int n = 1; n <= 2; n++) {
            // Two episode sections of one programme; they differ only in URL, section name and
            // story.
            dm.addDownloadItem("episode", thumbnails + "84003_thumb.jpg", MEDIA + "/audio/download/ep-84003-" + n + ".mp3", "2024-05-02", "", "", "",
                    "p84", "84003", "Morning", "Section " + n, "", "Story " + n);
        }
        // Blocks until every queued item, including the video, reports complete, so the later
        // truncation acts on a finished file.
        waitFor(() -> dm.getAllDownloadItems().values().stream().allMatch(i -> dm.itemDownloadComplete(i.url)));
        return main;
    }

    @After
    public void tearDown() {
        DownloadHost.newProcess();
    }

    /** Cuts the video short and restarts the engine, as a transfer paused in an earlier run leaves it. */
    void leaveVideoHalfDone() throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(videoFile(), "rw")) {
            // Shortens the finished video on disk, so the engine finds a partial file when it
            // reads its state again.
            f.setLength(6027);
        }
        // initialize re-reads the download state after the file on disk has changed.
        dm.initialize(app);
    }

    File videoFile() {
        // The saved name is the URL path with '/' replaced by '_', as
        // "/video/download/news-1601.mp4" becomes "_video_download_news-1601.mp4", stored in the
        // app's external files directory.
        return new File(app.getExternalFilesDir(null), "_video_download_news-1601.mp4");
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 200 × 50 ms, about 10 s of app time. The final assert fails the test when the
        // condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) AppHost.run(50);
        assertTrue("in time", done.getAsBoolean());
    }

    static View withText(View view, String text) {
        // Depth-first search for the first shown TextView whose whole text matches; null when none
        // does, so callers that click the result get a NullPointerException.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void normalModeTabsShowProgressResumeAndDeleteSelectedItems() throws Exception {
        MainActivity main = mainWithDownloads("normal");
        leaveVideoHalfDone();
        // Opens the downloads screen only after the truncation, so it lists the video as partly
        // done.
        main.onNavigationDrawerItemSelected(3);
        AppHost.run(500);

        ListView videos = main.findViewById(R.id.follow_news_videos_ListView);
        View row = videos.getChildAt(0);
        assertEquals("Fireworks", ((TextView) row.findViewById(R.id.follow_article_title_TextView)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.follow_article_thumbnail_ImageView)).getDrawable() instanceof BitmapDrawable);
        View progress = row.findViewById(R.id.follow_article_progress_RelativeLayout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.follow_article_progress_ProgressBar)).getProgress());
        // Clicking the progress area resumes the partial video from the test server.
        progress.performClick();
        waitFor(() -> dm.itemDownloadComplete(VIDEO));
        AppHost.run(200);
        assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.follow_article_progress_RelativeLayout).getVisibility());
        // The resumed file must equal what the server served, byte for byte, so the resume
        // appended the missing part without gaps or duplicates.
        assertArrayEquals(AppHost.served(VIDEO), Files.readAllBytes(videoFile().toPath()));

        main.findViewById(R.id.programmeTabsLayout).performClick();
        AppHost.run(500);
        ListView sections = main.findViewById(R.id.follow_programmes_ListView);
        assertEquals(2, sections.getCount());
        assertTrue(((ImageView) sections.getChildAt(0).findViewById(R.id.follow_episode_thumbnail_ImageView)).getDrawable() instanceof BitmapDrawable);
        int[] before = new int[2], after = new int[2];
        main.findViewById(R.id.toolbar).getLocationInWindow(before);
        // Checking a row starts selection mode. The toolbar keeps its position, which shows the
        // selection bar is drawn over it and does not push the layout down.
        sections.setItemChecked(0, true);
        AppHost.run(200);
        main.findViewById(R.id.toolbar).getLocationInWindow(after);
        assertEquals("the selection bar lies over the toolbar", before[1], after[1]);
        withText(main.getWindow().getDecorView(), main.getString(R.string.Bookmark_Delete)).performClick();
        AppHost.run(500);
        // Deleting Section 1 leaves 3 − 1 = 2 items, the video and Section 2.
        assertEquals(2, dm.getAllDownloadItems().size());
        // The delete also reaches the saved "downloadRecord" preference, not just the list in
        // memory.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("downloadRecord", "").contains("Section 1"));

        // Away and back: both tabs list what is left.
        main.onNavigationDrawerItemSelected(0);
        AppHost.run(500);
        main.onNavigationDrawerItemSelected(3);
        AppHost.run(500);
        main.findViewById(R.id.programmeTabsLayout).performClick();
        AppHost.run(500);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Fireworks") && texts.contains("Section 2") && !texts.contains("Section 1"));

        // Downloads scheduled while a tab is shown report to a list that does not hold them yet.
        String episode = MEDIA + "/audio/download/ep-84003-3.mp3", video = MEDIA + "/video/download/news-1602.mp4";
        // The thumbnail path is empty. Only completion is checked, so the test passes as long as
        // the screen survives progress reports for items it has not listed.
        dm.addDownloadItem("episode", "", episode, "2024-05-03", "", "", "", "p84", "84003", "Morning", "Section 3", "", "");
        waitFor(() -> dm.itemDownloadComplete(episode));
        main.findViewById(R.id.newsTabsLayout).performClick();
        AppHost.run(500);
        dm.addDownloadItem("article", "", video, "2024-05-03 HKT 10:00", "1602", "Later", "", "", "", "", "", "", "");
        waitFor(() -> dm.itemDownloadComplete(video));
    }

    @Test
    public void simpleModeListsEverythingInOneListAndOpensADownload() throws Exception {
        MainActivity main = mainWithDownloads("simple");
        leaveVideoHalfDone();
        main.onNavigationDrawerItemSelected(3);
        AppHost.run(500);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of(main.getString(R.string.title_news_videos), "Fireworks",
                main.getString(R.string.title_resume_download), "Morning", "Section 1")));
        ListView list = main.findViewById(R.id.follow_ListView);
        assertEquals(3, list.getCount());

        // In simple mode the resume control is its own LinearLayout in the row, not the
        // normal-mode progress area.
        list.getChildAt(0).findViewById(R.id.follow_simplemode_progress_LinearLayout).performClick();
        waitFor(() -> dm.itemDownloadComplete(VIDEO));
        AppHost.run(200);
        assertEquals(main.getString(R.string.title_finish_download),
                ((TextView) list.getChildAt(0).findViewById(R.id.follow_simplemode_progress_pause_TextView)).getText().toString());

        // Row 1 holds Section 1; deleting it drops the list from 3 to 2 rows.
        list.getChildAt(1).findViewById(R.id.follow_simplemode_delete_TextView).performClick();
        AppHost.run(200);
        assertEquals(2, list.getCount());
        assertFalse(AppHost.texts(main).contains("Section 1"));

        // Clicking the first row opens the detail screen with the file path in the "video" extra,
        // not the URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDownloadArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(videoFile().getPath(), opened.getStringExtra("video"));
    }
}
