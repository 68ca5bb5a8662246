/*
 * Delivers FCM data messages and a new token to the app's messaging service and checks what
 * follows: notifications for each message type, dropped messages and an endpoint and subscription
 * renewed on a new token. Handling goes on in started services, so each step runs them before
 * reading the notification manager or the preferences. A notification's PendingIntent is checked
 * for its back stack and tap target, and the target screen is then launched to confirm it shows
 * the item's text.
 */
package rthk.news.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.google.firebase.messaging.FcmDelivery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import rthk.news.AppHost;
import rthk.news.controller.MainActivity;
import rthk.news.controller.SplashActivity;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.live.VideoLiveActivity;
import rthk.news.controller.podcast.EpisodeListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rthk.news.notification.RTHKNewsRegistrationIntentServiceTest.await;
import static rthk.news.notification.RTHKNewsRegistrationIntentServiceTest.runStartedServices;

@RunWith(RobolectricTestRunner.class)
public class NewsFirebaseMessagingServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Written before every test so launched screens skip first use and the tutorial; the
        // "language" value is also one of the conditions the drop test removes.
        prefs.edit().putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", "normal").commit();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The data payload keys the service reads; detailId also becomes the notification id, so it
     * must parse as an int.
     */
    private static Map<String, String> message(String type, String cid, String cname, String detailId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", "Title " + detailId);
        data.put("message", "Body");
        data.put("cid", cid);
        data.put("cname", cname);
        data.put("detailId", detailId);
        return data;
    }

    @Test
    public void eachTypePostsANewsNotificationWhoseTapOpensItsScreen() throws Exception {
        AppHost.startServer();
        // Each row holds a message, the screen its tap must open and a text that screen must show,
        // or null for a type that opens only the splash screen.
        Object[][] cases = {
                {message("news", "n3", "本地", "1101"), ArticleDetailActivity.class, "海濱長廊新增單車徑 下月分段開放"},
                {message("programme", "p84", "晨光新聞廊", "2"), EpisodeListActivity.class, "交通新安排及天氣展望"},
                {message("live", "live1", "", "3"), VideoLiveActivity.class, "新聞直播"},
                {message("other", "", "", "4"), SplashActivity.class, null},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked") Map<String, String> data = (Map<String, String>) c[0];
            FcmDelivery.deliverMessage(app, "/topics/zh", data);
            // The notification is looked up by this id, so each case's detailId must be distinct.
            int id = Integer.parseInt(data.get("detailId"));
            runStartedServices();
            Notification notification = shadowOf(notifications).getNotification(id);
            assertEquals("news", notification.getChannelId());
            // The message title, not its body, is placed in the notification's EXTRA_TEXT.
            assertEquals(data.get("title"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // The last saved intent is the tap target, and any before it form the back stack.
            Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
            Intent tap = stack[stack.length - 1];
            assertEquals(((Class<?>) c[1]).getName(), tap.getComponent().getClassName());
            // The "other" type posts a single intent with no back stack, and its screen is not
            // opened.
            if (c[2] == null) {
                assertEquals(1, stack.length);
                continue;
            }
            assertEquals("the back stack leads to the main screen", MainActivity.class.getName(),
                    stack[0].getComponent().getClassName());
            // Launched directly from the tap intent, then given 1500 ms to load from the server.
            Activity screen = AppHost.launch(tap);
            AppHost.run(1500);
            assertFalse(screen.isFinishing());
            assertTrue(c[2] + " in " + AppHost.texts(screen), AppHost.texts(screen).contains(c[2]));
        }
    }

    @Test
    public void messagesWithoutLanguageDetailIdOrTypeAreDropped() throws Exception {
        // Three messages must post nothing: one with no type, one with an empty detailId, and one
        // sent after the language preference is removed.
        Map<String, String> noType = message("news", "n3", "", "1101");
        noType.remove("type");
        FcmDelivery.deliverMessage(app, "/topics/zh", noType);
        FcmDelivery.deliverMessage(app, "/topics/zh", message("news", "n3", "", ""));
        runStartedServices();
        prefs.edit().remove("language").commit();
        FcmDelivery.deliverMessage(app, "/topics/zh", message("news", "n3", "", "1102"));
        runStartedServices();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newTokenUpdatesTheEndpointAndRenewsTheSubscription() throws Exception {
        // Runs the services started at app start; registration stores a subscription id, which is
        // then polled for.
        runStartedServices();
        await(() -> !prefs.getString("aws_subscription_id", "").isEmpty());
        String endpointArn = prefs.getString("aws_endpoint_arn", "");
        String subscription = prefs.getString("aws_subscription_id", "");

        FcmDelivery.deliverNewToken(app, "token-2");
        runStartedServices();
        // The default argument makes a missing value count as unchanged, so this waits for a new,
        // non-empty subscription id.
        await(() -> !prefs.getString("aws_subscription_id", subscription).equals(subscription)
                && !prefs.getString("aws_subscription_id", "").isEmpty());

        assertEquals("token-2", prefs.getString("registration_id", ""));
        // The endpoint ARN stays the same; only the token on that endpoint changes.
        assertEquals(endpointArn, prefs.getString("aws_endpoint_arn", ""));
        assertEquals("token-2", new AmazonSNSClient(null).getEndpointAttributes(
                new GetEndpointAttributesRequest().withEndpointArn(endpointArn)).getAttributes().get("Token"));
        String renewed = prefs.getString("aws_subscription_id", "");
        // The renewed subscription's ARN starts with the zh topic ARN followed by a colon.
        assertTrue(renewed, renewed.startsWith("YOUR_SNS_ZH_TOPIC_ARN:"));
        // Unsubscribes, so the subscription does not stay in SNS after the test.
        new AmazonSNSClient(null).unsubscribe(renewed);
    }
}
