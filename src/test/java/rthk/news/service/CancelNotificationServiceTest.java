package rthk.news.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelNotificationServiceTest {

    @Test
    public void creationClearsNotificationsAndARestartWithoutIntentStops() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1101, new Notification());
        manager.notify(1001, new Notification());

        ServiceController<CancelNotificationService> service = Robolectric.buildService(
                CancelNotificationService.class, new Intent(app, CancelNotificationService.class)).create();
        assertEquals(0, shadowOf(manager).size());

        // The system restarting the sticky service hands it no intent.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
