/*
 * Runs the app from a fresh install after AppHost.startServer and checks push setup end to end: a
 * registration token is stored, an SNS endpoint holds that token and is enabled, exactly one
 * success broadcast is sent and a subscription to the ZH topic is recorded. It then completes the
 * startup screen in English and checks that the subscription moved to the EN topic and the ZH one
 * is gone. runStartedServices plays the platform's part by building and starting the notification
 * services the app asks for, and await polls while AppHost.run lets background work advance. The
 * receiver must be registered before launch, and the services must run before preferences are
 * read.
 */
package rthk.news.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.NotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.startup.StartUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RTHKNewsRegistrationIntentServiceTest {

    /**
     * Runs the push services the app starts as the platform would (one instance per service, start
     * ids in order) until each has stopped itself.
     */
    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        Map<String, Integer> lastIds = new HashMap<>();
        // Up to 100 rounds with 100 ms of app time between them, so at most about 10 s. The id
        // counter is shared by all services, so each start gets a fresh, increasing id, as the
        // platform hands them out.
        for (int step = 0, id = 0; step < 100; step++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                // Intents for services outside this package are taken off the queue and dropped,
                // never run.
                if (!name.startsWith("rthk.news.notification.")) continue;
                // One controller per class is built and created on first sight and reused for
                // later intents, since the platform keeps a single instance of a started service.
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create());
                services.get(name).withIntent(intent).startCommand(0, ++id);
                lastIds.put(name, id);
            }
            boolean done = true;
            for (String name : services.keySet()) {
                ShadowService shadow = shadowOf(services.get(name).get());
                // A service counts as finished only when its last stopSelf id, from either
                // stopSelf or stopSelfResult, equals the last id it was started with; a service
                // started with ids 1 and 3 that called stopSelf(1) is still running.
                done &= Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId()) == lastIds.get(name);
            }
            // The step > 0 test forces at least one AppHost.run, so services that background work
            // starts after the first pass are still picked up even when none had started yet.
            if (done && step > 0) break;
            AppHost.run(100);
        }
    }

    /** Lets the app's background work run until the condition holds (at most 5 s). */
    static void await(BooleanSupplier condition) {
        // 50 rounds of 100 ms. The condition is not asserted here, so a timeout shows up in the
        // caller's own assertions.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) AppHost.run(100);
    }

    @Test
    public void freshInstallRegistersTokenEndpointAndLanguageTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = new ArrayList<>();
        // Registered before the app launches so the success broadcast cannot be missed; the count
        // must end at exactly one.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("BROADCAST_REGISTER_PUSH_SUCCESS"));

        AppHost.startServer();
        AppHost.launchApp();
        runStartedServices();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The subscription id serves as the sign that registration has finished before the token
        // and other values are read.
        await(() -> !prefs.getString("aws_subscription_id", "").isEmpty());
        String token = prefs.getString("registration_id", "");
        assertTrue(token.length() > 0);
        assertEquals("contains", prefs.getString(app.getString(R.string.version_1_2_0_pref_key), ""));
        assertEquals(1, broadcasts.size());

        // Reads the endpoint back by the ARN the app stored, so the token is checked on the SNS
        // side, not only in the local preference.
        Map<String, String> endpoint = new AmazonSNSClient(null).getEndpointAttributes(
                new GetEndpointAttributesRequest().withEndpointArn(prefs.getString("aws_endpoint_arn", "")))
                .getAttributes();
        assertEquals(token, endpoint.get("Token"));
        assertEquals("true", endpoint.get("Enabled"));
        String subscription = prefs.getString("aws_subscription_id", "");
        // A subscription ARN begins with its topic's ARN and a colon, so the prefix identifies the
        // topic subscribed.
        assertTrue(subscription, subscription.startsWith("YOUR_SNS_ZH_TOPIC_ARN:"));

        // First-run setup: choosing English and starting moves the subscription to the EN topic.
        Activity startUp = AppHost.next(5000);
        assertEquals(StartUpActivity.class, startUp.getClass());
        startUp.findViewById(R.id.startup_select_english_RelativeLayout).performClick();
        startUp.findViewById(R.id.startup_to_use_Button).performClick();
        await(() -> prefs.getString("aws_subscription_id", "").startsWith("YOUR_SNS_EN_TOPIC_ARN:"));
        String moved = prefs.getString("aws_subscription_id", "");
        assertTrue(moved, moved.startsWith("YOUR_SNS_EN_TOPIC_ARN:"));
        // The EN subscription is removed so no state is left behind. Unsubscribing the ZH one must
        // then throw NotFoundException, which proves the language change removed it rather than
        // adding a second subscription.
        new AmazonSNSClient(null).unsubscribe(moved);
        try {
            new AmazonSNSClient(null).unsubscribe(subscription);
            fail("the ZH subscription is left");
        } catch (NotFoundException expected) {
        }
    }
}
