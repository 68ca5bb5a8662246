/*
 * Resets DownloadManager's singleton by reflection: four private fields are emptied, isDownloading
 * is cleared, and initialize is called again with the test application.
 */
package rthk.news.utility.download;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * The host's part for tests that touch downloads: the engine is a process-wide singleton, and a
 * Robolectric sandbox keeps it from test to test with the controllers of screens earlier tests
 * never closed. This puts it back as a new process has it, then starts it as the application does.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    public static void newProcess() {
        DownloadManager dm = DownloadManager.getInstance();
        try {
            for (String name : new String[]{"mDownloadControllers", "mDownloadTasks", "mDownloadItems", "autoIncKey"}) {
                Field field = DownloadManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(dm);
                // Map and collection fields are emptied in place; the only other field in the
                // list, autoIncKey, is set to int 0.
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else field.setInt(dm, 0);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field makes the lookup fail, and the test stops here rather than going on
            // with old state.
            throw new IllegalStateException(e);
        }
        dm.isDownloading = false;
        // Called after the reset, so the manager starts only from what initialize loads, as a new
        // process would.
        dm.initialize(RuntimeEnvironment.getApplication());
    }
}
