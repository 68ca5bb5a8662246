/*
 * Opens the programme screen through a push intent built by AppUtils.buildPushIntent and checks
 * that its page view is the last event saved under tracked_events.
 */
package rthk.news.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rthk.news.AppHost;

import static org.junit.Assert.assertTrue;

/**
 * Event tracking: the app's trackUserEvent calls reach StartupTasks, which records them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {

    @Test
    public void programmePageViewIsTrackedAndSaved() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("language", "zh").commit();
        AppHost.startServer();

        // The programme screen as a push or MainActivity's push extras open it.
        AppHost.launch(AppUtils.buildPushIntent(app, "t", "m", "p84", "晨光新聞廊", "2", "programme", null));

        String saved = prefs.getString("tracked_events", "");
        // The saved string must end with the page view, its fields joined by '|' and the programme
        // title in the page path. endsWith allows earlier events before it.
        assertTrue(saved, saved.endsWith("Newsfeed|Newsfeed|/page/cnca/晨光新聞廊/listing"));
    }
}
