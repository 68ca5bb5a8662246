/*
 * Receives Firebase Cloud Messaging events: a new token is saved under "registration_id" and
 * handed to the notification handler, then the language topic subscription is refreshed through a
 * fresh AwsSnsManager. Data messages are shown as high-importance notifications only when a
 * language preference is set and the payload carries "type" and a non-empty "detailId". The detail
 * id becomes both the notification id and the PendingIntent request code, so repeated pushes for
 * one item replace each other.
 */
package rthk.news.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import rthk.news.R;
import rthk.news.RTHKNewsApplication;
import rthk.news.util.AppUtils;

public class NewsFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The message title fills both the content text and the expanded big text, and the body is
     * only passed on to the tap intent.
     */
    private void showNotification(String messageTitle, String messageBody, String cid, String cname,
                                  String nid, String type) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Android accepts re-creating a channel with an existing id, so doing this on every
            // message keeps a single "news" channel.
            NotificationChannel channel = new NotificationChannel("news", "News notification", importance);
            channel.setLightColor(Color.BLUE);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, channel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // the news id doubles as notification id; falls back to 1
        int nidInt = 1;
        if (nid != null && !nid.isEmpty()) {
            try {
                // Ids like "abc" or "3000000000" (beyond int range) fail to parse and leave 1, so
                // such notifications share id 1 and replace each other.
                nidInt = Integer.parseInt(nid);
            } catch (Exception ignored) {
            }
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setColor(Color.parseColor("#C60000"));
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageTitle);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentText(messageTitle);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NewsFirebaseMessagingService.this);
        // The stack builder is passed in before this intent is added on top, so the tap opens it
        // with whatever back stack the builder holds.
        Intent intent = AppUtils.buildPushIntent(this, messageTitle, messageBody, cid, cname, nid, type, stackBuilder);
        stackBuilder.addNextIntent(intent);
        int flag;
        // FLAG_IMMUTABLE exists from API 23; newer Android versions require a mutability flag on
        // PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        // Using the news id as request code keeps separate PendingIntents per item;
        // FLAG_CANCEL_CURRENT replaces an older one with the same code so its extras are fresh.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(nidInt, flag);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(nidInt, notificationBuilder.build());
    }

    /**
     * Runs off the main thread; updateToken and updateSubscription each queue further tasks on
     * AsyncTask's default serial executor. The language setting "en" maps to the EN topic and any
     * other value to ZH.
     */
    private void registerEndpoint(final String token) {
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    RTHKNewsApplication.notificationHandler.updateToken(token);
                    try {
                        AppUtils.log("UpdateSubscription", "UpdateSubscription after reg endpoint  " + token);
                        AwsSnsManager manager = new AwsSnsManager(NewsFirebaseMessagingService.this);
                        manager.updateSubscription(AppUtils.getLanguage(NewsFirebaseMessagingService.this)
                                .equals("en") ? AwsSnsManager.TopicLanguage.EN
                                : AwsSnsManager.TopicLanguage.ZH);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return "";
            }
        };
        task.execute();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> params = remoteMessage.getData();

            // The default "" means no language has been chosen yet, and pushes are dropped
            // silently until one is.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getString("language", "")
                    .isEmpty()) {
                if (params.containsKey("type")) {
                    String type = params.get("type");

                    String title = params.get("title");
                    String body = params.get("message");
                    String cid = params.get("cid");
                    String cname = params.get("cname");
                    String nid = params.get("detailId");
                    // Without a detail id there is nothing to open or key the notification by, so
                    // the message is ignored.
                    if (TextUtils.isEmpty(nid)) return;
                    showNotification(title, body, cid, cname, nid, type);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewsFirebaseMessagingService.this);
        // commit() stores the token synchronously before registration starts.
        preferences.edit().putString("registration_id", token).commit();
        registerEndpoint(token);
    }
}
