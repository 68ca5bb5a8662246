/*
 * Tests DownloadManager with two recording controllers against files served by ContentServer. It
 * covers queueing, one-at-a-time order, callbacks to every controller, persistence across a
 * simulated restart, pause and resume, resuming partial files, failures and deletion. Each test
 * starts from DownloadHost.newProcess and registers c1 and c2 afterwards, because the reset
 * empties the controller list. tearDown waits for any transfer to finish before resetting again.
 * waitFor advances app time until a condition holds and fails the test otherwise.
 */
package rthk.news.utility.download;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import rthk.news.AppHost;
import server.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The download engine with items scheduled as the article and section screens schedule them,
 * from the content-server replacement; a restart is a new process (DownloadHost).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    static final String VIDEO = "https://media.broadcaster.example/video/download/news-1601.mp4";
    static final String AUDIO = "https://media.broadcaster.example/audio/download/ep-84003-1.mp3";

    final Application app = RuntimeEnvironment.getApplication();
    final DownloadManager dm = DownloadManager.getInstance();
    /**
     * Two lists and two controllers let tests check that every registered controller gets the same
     * callbacks in the same order.
     */
    final List<String> events = new ArrayList<>(), events2 = new ArrayList<>();
    final DownloadController c1 = recorder(events), c2 = recorder(events2);

    @Before
    public void setUp() {
        AppHost.startServer();
        DownloadHost.newProcess();
        dm.registerDownloadController(c1);
        dm.registerDownloadController(c2);
    }

    @After
    public void tearDown() {
        // Waits for a running transfer to end first, so it cannot write into the next test's state
        // after the reset.
        waitFor(() -> !dm.isDownloading);
        DownloadHost.newProcess();
        ContentServer.clearOverrides();
    }

    /** Records each callback as "name:id". */
    static DownloadController recorder(List<String> into) {
        // A dynamic proxy implements DownloadController: each interface call is recorded as the
        // method name and its first argument, such as "onItemDownloadPaused:2".
        return (DownloadController) Proxy.newProxyInstance(DownloadController.class.getClassLoader(),
                new Class<?>[]{DownloadController.class}, (proxy, method, args) -> {
                    // Object methods such as equals, hashCode and toString go to the list, so the
                    // proxy still works inside collections.
                    if (method.getDeclaringClass() == Object.class) return method.invoke(into, args);
                    into.add(method.getName() + ":" + args[0]);
                    return null;
                });
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 200 rounds of 50 ms, about 10 s of app time, and then the condition is asserted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) AppHost.run(50);
        assertTrue("in time", done.getAsBoolean());
    }

    int article() {
        return dm.addDownloadItem("article", "", VIDEO, "2024-05-01 HKT 10:00", "1601", "Fireworks", "Story",
                "", "", "", "", "", "");
    }

    int episode() {
        return dm.addDownloadItem("episode", "", AUDIO, "2024-05-02", "", "", "",
                "p84", "84003", "Morning", "Traffic", "", "Headlines");
    }

    DownloadManager.DownloadItem byUrl(String url) {
        // Linear scan of all items for the URL; returns null when none matches.
        for (DownloadManager.DownloadItem item : dm.getAllDownloadItems().values()) {
            if (item.url.equals(url)) return item;
        }
        return null;
    }

    @Test
    public void itemsDownloadOneAtATimeToEveryControllerAndSurviveARestart() throws Exception {
        int a = article(), e = episode();
        // A second add with the same URL returns -1 and adds nothing.
        assertEquals("a URL already listed is refused", -1, article());
        waitFor(() -> dm.itemDownloadComplete(VIDEO) && dm.itemDownloadComplete(AUDIO));

        assertEquals(events, events2);
        assertTrue(events.containsAll(Arrays.asList("onItemDownloading:" + a, "onItemDownloading:" + e)));
        // The episode's first downloading callback comes after the video's completion, which shows
        // the queue runs one item at a time.
        assertTrue("the episode starts after the video is done",
                events.indexOf("onItemDownloadCompleted:" + a) < events.indexOf("onItemDownloading:" + e));
        // Saved files must match the served bytes exactly.
        assertArrayEquals(AppHost.served(VIDEO), Files.readAllBytes(new File(dm.getDownloadItem(a).filePath).toPath()));
        assertArrayEquals(AppHost.served(AUDIO), Files.readAllBytes(new File(dm.getDownloadItem(e).filePath).toPath()));

        // A new process must reload both records from persisted state, with total size, episode
        // metadata and completion.
        DownloadHost.newProcess();
        assertEquals(2, dm.getAllDownloadItems().size());
        assertEquals(AppHost.served(VIDEO).length, byUrl(VIDEO).totalBytes);
        assertEquals("Traffic", byUrl(AUDIO).episodeName);
        assertTrue(dm.itemDownloadComplete(VIDEO) && dm.itemDownloadComplete(AUDIO));
    }

    @Test
    public void pausedItemWaitsAndAPartialFileResumesFromItsEnd() throws Exception {
        int a = article(), e = episode();
        // Paused right after being queued, before its turn comes.
        dm.pauseDownloadItem(e);
        assertTrue(events.contains("onItemDownloadPaused:" + e));
        waitFor(() -> dm.itemDownloadComplete(VIDEO) && !dm.isDownloading);
        assertFalse("a paused item is not fetched", new File(dm.getDownloadItem(e).filePath).exists());
        dm.resumeDownloadItem(e);
        waitFor(() -> dm.itemDownloadComplete(AUDIO) && !dm.isDownloading);

        // A transfer stopped part way leaves the start of the file; after a restart it goes on from there.
        File video = new File(dm.getDownloadItem(a).filePath);
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // Truncates the finished file to 5000 bytes to leave a partial file.
            f.setLength(5000);
        }
        DownloadHost.newProcess();
        DownloadManager.DownloadItem item = byUrl(VIDEO);
        // After the restart the downloaded count comes from the partial file's 5000 bytes, and the
        // item is neither downloading nor complete until it is resumed.
        assertEquals(5000, item.downloadedBytes);
        assertFalse(dm.itemDownloading(VIDEO) || dm.itemDownloadComplete(VIDEO));
        dm.resumeDownloadItem(item.id);
        waitFor(() -> dm.itemDownloadComplete(VIDEO) && !dm.isDownloading);
        // The resumed transfer continues from byte 5000, so the file ends up identical to the
        // served one.
        assertArrayEquals(AppHost.served(VIDEO), Files.readAllBytes(video.toPath()));

        // A server that ignores the range sends the whole file again, which replaces the part.
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(5000);
        }
        // A 200 response to the range request sends the whole body, which replaces the 5000-byte
        // part instead of being appended to it.
        ContentServer.override("/video/download/news-1601.mp4", 200, "whole file");
        DownloadHost.newProcess();
        dm.resumeDownloadItem(byUrl(VIDEO).id);
        waitFor(() -> !dm.isDownloading);
        assertArrayEquals("whole file".getBytes(), Files.readAllBytes(video.toPath()));
        assertTrue(dm.itemDownloadComplete(VIDEO));
    }

    @Test
    public void failureIsReportedAndDeleteRemovesFilesAndRecord() throws Exception {
        String missing = "https://media.broadcaster.example/video/download/news-1.mp4";
        ContentServer.override("/video/download/news-1.mp4", 404, "gone");
        // A one-byte thumbnail in the external files dir, so the test can show that deletion
        // removes it too.
        File thumb = new File(app.getExternalFilesDir(null), "t.png");
        Files.write(thumb.toPath(), new byte[]{1});
        int id = dm.addDownloadItem("article", thumb.getPath(), missing, "d", "1", "t", "s", "", "", "", "", "", "");
        waitFor(() -> events.contains("onItemDownloadFailed:" + id));
        assertFalse(dm.itemDownloadComplete(missing));

        File file = new File(dm.getDownloadItem(id).filePath);
        // The 404 body must not be written out as the download.
        assertFalse("the error page is not saved as the file", file.exists());
        dm.removeDownloadItem(id);
        assertTrue(events.contains("onItemDownloadDeleted:" + id));
        // Deleting removes the media file, the thumbnail, the item and its entry in the
        // downloadRecord preference.
        assertFalse(file.exists() || thumb.exists());
        assertNull(dm.getDownloadItem(id));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("downloadRecord", "").contains(missing));
    }
}
