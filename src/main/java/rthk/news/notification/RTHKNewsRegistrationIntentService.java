/*
 * Fetches the current Firebase messaging token in an IntentService, stores it under
 * "registration_id" along with a version marker preference, and announces
 * "BROADCAST_REGISTER_PUSH_SUCCESS" by local broadcast. A token task that fails sends no
 * broadcast, while an exception thrown while requesting the token still sends the same success
 * broadcast.
 */
package rthk.news.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;

import rthk.news.R;
import rthk.news.util.AppUtils;

public class RTHKNewsRegistrationIntentService extends IntentService {

    public RTHKNewsRegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A string literal is interned, so this lock is shared by any code that synchronizes
            // on the same literal; it is held only while the listener is attached, not until the
            // token arrives.
            synchronized ("RegIntentService") {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            // On failure it returns without saving or broadcasting, so listeners
                            // get no signal.
                            if (!task.isSuccessful()) {
                                task.getException();
                                return;
                            }
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RTHKNewsRegistrationIntentService.this);

                            String token = task.getResult();
                            AppUtils.log("RegIntentService", "onHandleIntent get GCM Registration Token: " + token);
                            // commit() finishes before the broadcast below, so receivers read the
                            // new token.
                            sharedPreferences.edit()
                                    .putString("registration_id", token)
                                    .putString(getString(R.string.version_1_2_0_pref_key), "contains")
                                    .commit();
                            Intent successIntent = new Intent("BROADCAST_REGISTER_PUSH_SUCCESS");
                            LocalBroadcastManager.getInstance(RTHKNewsRegistrationIntentService.this).sendBroadcast(successIntent);
                        });
            }
        } catch (Exception e) {
            // This path broadcasts the same success action, so receivers cannot tell it apart from
            // a stored token.
            Intent successIntent = new Intent("BROADCAST_REGISTER_PUSH_SUCCESS");
            LocalBroadcastManager.getInstance(RTHKNewsRegistrationIntentService.this).sendBroadcast(successIntent);
        }
    }
}
