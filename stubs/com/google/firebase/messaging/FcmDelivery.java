// Stand-in for the platform side of Firebase Cloud Messaging (what Google Play services does on a device when
// a push or a new token arrives): starts the app's own service declared for the MESSAGING_EVENT action with
// the message's data as extras, as the platform would. Not a class of the library.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Map;

public final class FcmDelivery {
    private FcmDelivery() {
    }

    /** Hands a data message from the sender {@code from} to the app's messaging service. */
    public static ComponentName deliverMessage(Context context, String from, Map<String, String> data) {
        // Only the sender and the data go in; intents the platform delivers also carry extras such
        // as google.message_id and google.sent_time.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", from);
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        return start(context, intent);
    }

    /** Tells the app's messaging service of a new registration token. */
    public static ComponentName deliverNewToken(Context context, String token) {
        return start(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
    }

    private static ComponentName start(Context context, Intent intent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()), 0);
        if (services.isEmpty()) return null;
        intent.setClassName(context, services.get(0).serviceInfo.name);
        return context.startService(intent);
    }
}
