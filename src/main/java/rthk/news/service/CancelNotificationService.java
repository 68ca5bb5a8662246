/*
 * When created, the service cancels every notification this app has posted, and it returns a plain
 * binder to clients. If it is restarted with a null intent, it stops itself; otherwise it asks to
 * be kept running.
 */
package rthk.news.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CancelNotificationService extends Service {

    private final IBinder binder =  new LocalBinder(this);

    NotificationManager notificationManager;

    /**
     * Binder handed to clients that bind to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * The service argument is not stored, so the binder gives clients no access to the
         * service.
         */
        public LocalBinder(Service service) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }
}
