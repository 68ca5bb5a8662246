/*
 * Checks AwsSnsManager.updateToken in two cases, using an SNS client to set up endpoints and to
 * read them back. For an endpoint the stored ARN still names, it must set the new token and enable
 * it under the same ARN. For a stored ARN SNS does not know, it must create an endpoint for the
 * token and store its ARN under "aws_endpoint_arn". updateToken works asynchronously, so each case
 * polls with await before asserting.
 */
package rthk.news.notification;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static rthk.news.notification.RTHKNewsRegistrationIntentServiceTest.await;

@RunWith(RobolectricTestRunner.class)
public class AwsSnsManagerTest {

    /**
     * Used only to create, change and read endpoints directly, apart from the manager.
     */
    private final AmazonSNSClient sns = new AmazonSNSClient(null);

    private Map<String, String> endpoint(String arn) {
        return sns.getEndpointAttributes(new GetEndpointAttributesRequest().withEndpointArn(arn)).getAttributes();
    }

    @Test
    public void updateTokenUpdatesAStoredEndpointOrRecreatesAMissingOne() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AwsSnsManager manager = new AwsSnsManager(RuntimeEnvironment.getApplication());

        // A stored endpoint with an old token, disabled by SNS: same endpoint, new token, enabled.
        CreatePlatformEndpointRequest create = new CreatePlatformEndpointRequest();
        create.setPlatformApplicationArn("YOUR_SNS_PLATFORM_APPLICATION_ARN");
        create.setToken("old-token");
        String arn = sns.createPlatformEndpoint(create).getEndpointArn();
        // Disables the endpoint, so the test can see updateToken turn it back on.
        sns.setEndpointAttributes(new SetEndpointAttributesRequest().withEndpointArn(arn)
                .withAttributes(Collections.singletonMap("Enabled", "false")));
        // The manager finds the endpoint through this preference key.
        prefs.edit().putString("aws_endpoint_arn", arn).commit();
        manager.updateToken("new-token");
        // Polls until the endpoint is enabled again, since updateToken returns before SNS has been
        // updated.
        await(() -> "true".equals(endpoint(arn).get("Enabled")));
        assertEquals(arn, prefs.getString("aws_endpoint_arn", ""));
        assertEquals("new-token", endpoint(arn).get("Token"));
        assertEquals("true", endpoint(arn).get("Enabled"));

        // A stored endpoint SNS no longer has: a new one is made for the token and stored.
        prefs.edit().putString("aws_endpoint_arn", arn + "-deleted").commit();
        // The stored ARN now names no endpoint, which is the recreate case.
        manager.updateToken("third-token");
        // Waits until the preference is replaced; the manager writes the new endpoint's ARN there.
        await(() -> !prefs.getString("aws_endpoint_arn", "").endsWith("-deleted"));
        String recreated = prefs.getString("aws_endpoint_arn", "");
        assertNotEquals(arn + "-deleted", recreated);
        assertEquals("third-token", endpoint(recreated).get("Token"));
    }
}
