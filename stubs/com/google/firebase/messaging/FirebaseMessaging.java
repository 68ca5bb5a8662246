// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (firebase-messaging):
// hands out this app install's registration token. The FCM servers can't be reached from here, so the
// stand-in makes the token itself. As the library does, it keeps the token in the app's own storage (so a
// fresh install gets a new one) and, when it makes a new token, hands it to the app's messaging service
// (onNewToken). The library finds the application through its init provider; the stand-in asks the process.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The task is already complete when returned, and the new-token delivery is started before it;
     * the library's task completes only after a round trip to the FCM servers.
     */
    public Task<String> getToken() {
        Context context = application();
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = store.getString("token", null);
            if (token != null) return Tasks.forResult(token);
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).commit();
        }
        FcmDelivery.deliverNewToken(context, token);
        return Tasks.forResult(token);
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
