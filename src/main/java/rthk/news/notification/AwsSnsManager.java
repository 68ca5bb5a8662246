/*
 * Registers the device's push token with Amazon SNS as a platform endpoint, keeps that endpoint
 * enabled with the current token, and subscribes it to one of two language topics. The endpoint
 * ARN ("aws_endpoint_arn") and the current subscription ARN ("aws_subscription_id") live in
 * default SharedPreferences, and every method reads or writes them there. updateToken must have
 * stored an endpoint ARN before updateSubscription can work; otherwise updateSubscription only
 * logs an exception. All SNS calls that go through updateToken and updateSubscription run inside
 * AsyncTasks, because the client makes blocking network calls.
 */
package rthk.news.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.util.HashMap;
import java.util.Map;

import rthk.news.util.AppUtils;

public class AwsSnsManager {

    /**
     * Default app preferences; holds the endpoint ARN and the subscription ARN that later calls
     * and later app runs depend on.
     */
    private SharedPreferences preferences;
    /**
     * Assigned once in the constructor; the null checks in the methods below return early or throw
     * if it is missing.
     */
    private AmazonSNSClient snsClient = null;

    // all config come here
    private String getIdentityPoolId() {
        return "YOUR_COGNITO_IDENTITY_POOL_ID";
    }

    // all config come here
    private String getPlatformApplicationArn() {
        return "YOUR_SNS_PLATFORM_APPLICATION_ARN";
    }

    // all config come here
    private String getEnTopicArn() {
        return "YOUR_SNS_EN_TOPIC_ARN";
    }

    // all config come here
    private String getZhTopicArn() {
        return "YOUR_SNS_ZH_TOPIC_ARN";
    }

    /**
     * Builds Cognito caching credentials for the identity pool in US_EAST_1 and wraps them in the
     * SNS client used by every network method.
     */
    public AwsSnsManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // credential provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,    /* get the context for the application */
                getIdentityPoolId(),    /* Identity Pool ID */
                Regions.US_EAST_1           /* Region for the identity pool */
        );

        // init sns client
        snsClient = new AmazonSNSClient(credentialsProvider);
    }

    /**
     * Returns null for an empty ARN, a missing client or any SNS failure, such as an endpoint that
     * no longer exists; checkEndpoint treats null as "recreate the endpoint".
     */
    public GetEndpointAttributesResult getEndpointAttributes(String endpointArn) {
        if (snsClient == null) return null;
        if (endpointArn.isEmpty()) return null;
        try {
            GetEndpointAttributesRequest request = new GetEndpointAttributesRequest();
            request.withEndpointArn(endpointArn);
            return snsClient.getEndpointAttributes(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * commit() writes synchronously, which is acceptable because callers run on background
     * threads.
     */
    public void saveEndpointArn(String endpointArn) {
        preferences.edit().putString("aws_endpoint_arn", endpointArn).commit();
    }

    // recreates the endpoint once if it cannot be read, else re-enables it or refreshes its token
    private void checkEndpoint(String token, String endpointArn, boolean isSecondTime) {
        // isSecondTime stops the recursion after one retry: a first call that cannot read the
        // endpoint creates a new one and checks it once more with true.
        boolean isNeedUpdate = false;
        GetEndpointAttributesResult result = getEndpointAttributes(endpointArn);
        if (result == null) {
            try {
                // createEndpoint also saves the new ARN, so later updateToken calls use it instead
                // of the unreadable one.
                endpointArn = createEndpoint(token);

                if (!isSecondTime) {
                    checkEndpoint(token, endpointArn, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            String endpointToken = result.getAttributes().get("Token");
            String enableEndpoint = result.getAttributes().get("Enabled");
            // Example: stored token equals the new token and Enabled is "true" gives false, so
            // nothing is sent; a changed token or Enabled "false" gives true and triggers a
            // rewrite of both attributes.
            isNeedUpdate = !(endpointToken.equals(token) && enableEndpoint.equalsIgnoreCase("true"));
            AppUtils.log("AWSSNSManager", !endpointToken.equals(token) + " " + !enableEndpoint.equalsIgnoreCase("true"));

            if (isNeedUpdate) {
                AppUtils.log("AWSSNSManager", "token needed update");
                // Exceptions from this call are not caught here; they reach the try block in
                // updateToken's background task.
                updateEndpointAttributes(token, endpointArn);
            }
        }
    }

    /**
     * With no stored ARN it creates an endpoint and then verifies it; otherwise it verifies the
     * stored one, which may recreate or update it.
     */
    public void updateToken(String token) {

        String endpointArn = preferences.getString("aws_endpoint_arn", "");
        AppUtils.log("AWSSNSManager", "UpdateToken: " + token + ", EndPointArn: " + endpointArn);
        if (endpointArn.isEmpty()) {
            new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // The local endpointArn shadows the outer empty one; it is the ARN just
                        // created and saved.
                        String endpointArn = createEndpoint(token);
                        checkEndpoint(token, endpointArn, false);
                        return endpointArn;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        } else {
            new AsyncTask<String, Integer, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    try {
                        checkEndpoint(token, endpointArn, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Sets Token and Enabled="true" in one request, which re-enables an endpoint that SNS disabled
     * and refreshes a changed token together.
     */
    public void updateEndpointAttributes(String token, String endpointArn) {
        if (snsClient == null) return;
        Map attribs = new HashMap<String, String>();
        attribs.put("Token", token);
        attribs.put("Enabled", "true");

        SetEndpointAttributesRequest request = new SetEndpointAttributesRequest();
        request.withEndpointArn(endpointArn);
        request.withAttributes(attribs);
        snsClient.setEndpointAttributes(request);
    }

    /**
     * Returns "" without a client; otherwise it creates the endpoint under the platform
     * application, persists its ARN and returns it, and SNS errors propagate to the caller.
     */
    public String createEndpoint(String token) {

        if (snsClient == null) return "";

        CreatePlatformEndpointRequest pep = new CreatePlatformEndpointRequest();
        pep.setToken(token);
        pep.setPlatformApplicationArn(getPlatformApplicationArn());
        CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(pep);
        AppUtils.log("AWSSNSManager","endpointArn " + result.getEndpointArn());
        saveEndpointArn(result.getEndpointArn());
        return result.getEndpointArn();
    }

    /**
     * Uses the stored endpoint ARN with protocol "application"; EN picks the English topic and any
     * other value the Chinese one. It assumes the caller has checked snsClient and the ARN, as
     * updateSubscription does.
     */
    private String subscribeToTopic(TopicLanguage language) {
        AppUtils.log("casey","subscribeTopic: " + language);


        String endpointArn = preferences.getString("aws_endpoint_arn", "");

        if (language.equals(TopicLanguage.EN)) {
            SubscribeRequest subscribeRequest = new SubscribeRequest(getEnTopicArn(), "application", endpointArn);
            SubscribeResult subscribeResult = snsClient.subscribe(subscribeRequest);
            return subscribeResult.getSubscriptionArn();
        } else {
            SubscribeRequest subscribeRequest = new SubscribeRequest(getZhTopicArn(), "application", endpointArn);
            SubscribeResult subscribeResult = snsClient.subscribe(subscribeRequest);
            return subscribeResult.getSubscriptionArn();
        }

    }

    /**
     * The stored subscription id is cleared even when unsubscribe fails, so the next subscription
     * starts from an empty id.
     */
    private void unsubscribeTopic(String subscriptionId) {
        if (snsClient == null) return;
        try {
            snsClient.unsubscribe(subscriptionId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        preferences.edit().putString("aws_subscription_id", "").apply();
    }

    public enum TopicLanguage {
        ZH, EN;
    }

    /**
     * On a background task, it requires a client and a stored endpoint ARN, drops any stored
     * subscription, then subscribes to the chosen language topic and stores the new subscription
     * ARN, so only one topic is tracked at a time.
     */
    public void updateSubscription(TopicLanguage language) {
        new AsyncTask<TopicLanguage, Integer, String>() {
            @Override
            protected String doInBackground(TopicLanguage... params) {
                try {
                    TopicLanguage language = params[0];
                    String endpointArn = preferences.getString("aws_endpoint_arn", "");
                    AppUtils.log("AWSSNSManager","EndPointArn: " + endpointArn + " " + preferences.getString("aws_subscription_id", ""));
                    if (snsClient == null) {
                        // This and the next throw are caught at the bottom of the task, so a
                        // missing client or registration is only logged.
                        throw new Exception("AWS sns client does not initialized");

                    }

                    if (endpointArn.isEmpty()) {
                        throw new Exception("App does not registered");
                    }

                    // An empty stored id means there is nothing to unsubscribe, so it subscribes
                    // directly.
                    if (preferences.getString("aws_subscription_id", "").isEmpty()) {
                        if (language.equals(TopicLanguage.EN)) {
                            String subscriptionId = subscribeToTopic(TopicLanguage.EN);
                            preferences.edit().putString("aws_subscription_id", subscriptionId).apply();
                        } else {
                            String subscriptionId = subscribeToTopic(TopicLanguage.ZH);
                            preferences.edit().putString("aws_subscription_id", subscriptionId).apply();
                        }
                    } else {
                        //unsubscribe
                        unsubscribeTopic(preferences.getString("aws_subscription_id", ""));
                        // After the old subscription is removed, it subscribes again, so switching
                        // ZH to EN moves the endpoint to the English topic.
                        if (language.equals(TopicLanguage.EN)) {
                            String subscriptionId = subscribeToTopic(TopicLanguage.EN);
                            preferences.edit().putString("aws_subscription_id", subscriptionId).apply();
                        } else {
                            String subscriptionId = subscribeToTopic(TopicLanguage.ZH);
                            preferences.edit().putString("aws_subscription_id", subscriptionId).apply();
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The result is not read by anything in this class.
                return "";
            }
        }.execute(language);
    }
}
