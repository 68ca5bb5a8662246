/*
 * Robolectric test of RTHKNewsApplication's start. Robolectric creates the application before the
 * test runs. restart() rewrites the preferences and then calls onCreate again. Each step checks
 * what one start does to the watched lists, the clear_time stamp, and whether the registration
 * service is started.
 */
package rthk.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rthk.news.notification.RTHKNewsRegistrationIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RTHKNewsApplicationTest {

    /**
     * This is the application Robolectric has already created, so the first assertions see the
     * effect of one fresh-install start.
     */
    private final RTHKNewsApplication app = (RTHKNewsApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns the first started service and drains the rest, so the next check only sees services
     * started by the next start.
     */
    private Intent startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // The loop body is empty because each call already removes one intent.
        while (shadowOf(app).getNextStartedService() != null) { }
        return intent;
    }

    /** The app's start again with these watched lists, last clear and push state. */
    private void restart(long clearedAgoMs, String token, String versionMarker) {
        // Seeds both watched lists with non-empty values, so a clear shows up, and sets clear_time
        // the given time in the past.
        SharedPreferences.Editor edit = prefs.edit().putString("watched_episode", "e1,")
                .putString("watched_article_id", ",1101,").putLong("clear_time", System.currentTimeMillis() - clearedAgoMs)
                .putString("registration_id", token);
        (versionMarker == null ? edit.remove("version_1_2_0") : edit.putString("version_1_2_0", versionMarker)).commit();
        app.onCreate();
    }

    @Test
    public void watchedListsClearedOnceADayAndPushRegistrationWhenNeeded() {
        // Play services answer: the shared Cast context holds the options of the manifest's provider.
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
                CastContext.getSharedInstance(app).getCastOptions().getReceiverApplicationId());
        // Fresh install: stamped, and registration starts as there is no token.
        assertTrue(System.currentTimeMillis() - prefs.getLong("clear_time", 0) < 60000);
        assertEquals(RTHKNewsRegistrationIntentService.class.getName(), startedService().getComponent().getClassName());

        // Two hours after the last clear, with a stored token and the version marker set, the
        // lists stay and no service starts.
        restart(2 * 60 * 60 * 1000, "token", "contains");
        assertEquals(",1101,", prefs.getString("watched_article_id", ""));
        assertEquals("e1,", prefs.getString("watched_episode", ""));
        assertNull("a stored token is only updated", startedService());

        // Twenty-five hours is past a day, so both lists are emptied and clear_time is stamped
        // with the current time. The missing marker makes registration start even though a token
        // is stored.
        restart(25 * 60 * 60 * 1000, "token", null);
        assertEquals("", prefs.getString("watched_article_id", null));
        assertEquals("", prefs.getString("watched_episode", null));
        assertTrue(System.currentTimeMillis() - prefs.getLong("clear_time", 0) < 60000);
        assertEquals("an upgrade from before 1.2.0 registers again",
                RTHKNewsRegistrationIntentService.class.getName(), startedService().getComponent().getClassName());
    }
}
