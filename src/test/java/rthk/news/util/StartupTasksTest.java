package rthk.news.util;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Event tracking: trackUserEvent reaches StartupTasks, which keeps the events and saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {

    @Test
    public void trackedEventsAreRecordedAndSaved() {
        Application app = RuntimeEnvironment.getApplication();
        StartupTasks.run(app);
        AppUtils.trackUserEvent("Share", "Share", "/share/cnca/audio_prog/x");

        List<String> events = StartupTasks.getTrackedEvents();
        assertEquals("Share|Share|/share/cnca/audio_prog/x", events.get(events.size() - 1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("tracked_events", "").endsWith("Share|Share|/share/cnca/audio_prog/x"));

        for (int i = 0; i < StartupTasks.MAX_EVENTS + 5; i++) {
            StartupTasks.trackEvent("c", "a", "l" + i);
        }
        assertEquals(StartupTasks.MAX_EVENTS, StartupTasks.getTrackedEvents().size());
    }
}
