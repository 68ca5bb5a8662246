/*
 * Checks that opening MainActivity starts CancelNotificationService and that the service clears
 * notifications posted earlier. The test posts two notifications, launches the main screen with
 * preferences set in advance, and finds the service's intent among those the app started. It then
 * builds and starts the service itself, because Robolectric only records started services. Last,
 * it calls onStartCommand with a null intent.
 */
package rthk.news.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import rthk.news.AppHost;
import rthk.news.controller.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelNotificationServiceTest {

    @After
    public void closeScreens() {
        // Closes the screens the test opened so none is left running into later tests.
        AppHost.closeAll();
    }

    @Test
    public void theMainScreenStartsItAndItClearsNotificationsLeftFromBefore() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications with different ids are posted before launch; the size check below
        // expects both to be gone.
        manager.notify(1101, new Notification());
        manager.notify(1001, new Notification());

        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttouse", false)
                .putBoolean("is_tutorial_done", true).putString("language", "zh").putString("mode", "normal").commit();
        AppHost.launch(new Intent(app, MainActivity.class));
        Intent started = shadowOf(app).getNextStartedService();
        // Other services the screen starts are skipped; null means the queue ran out without this
        // one.
        while (started != null && !CancelNotificationService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue("started by the main screen", started != null);

        // The platform's part: the started service is created and handed its intent.
        ServiceController<CancelNotificationService> service = Robolectric.buildService(CancelNotificationService.class, started)
                .create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).size());

        // The system restarting the sticky service hands it no intent.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
