// Stand-in for the AWS Mobile SDK's com.amazonaws.services.sns.AmazonSNSClient (aws-android-sdk-sns).
// Amazon SNS can't be reached from here, so the stand-in keeps what SNS would hold in this process's memory,
// shared by every client: platform endpoints with their attributes, and topic subscriptions. Each call works on
// what earlier calls stored, as the service does; a missing endpoint or subscription is a NotFoundException.
package com.amazonaws.services.sns;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AmazonSNSClient {
    // endpoint ARN -> attributes ("Token", "Enabled", ...)
    private static final Map<String, Map<String, String>> endpoints = new LinkedHashMap<>();
    // subscription ARN -> "topicArn protocol endpoint"
    private static final Map<String, String> subscriptions = new LinkedHashMap<>();

    /**
     * The credentials are ignored here; the SDK's client signs every request with them.
     */
    public AmazonSNSClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    /** Like SNS, a second call with a token the application already has returns that endpoint. */
    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        // No check is made that the platform application exists, which SNS makes, answering
        // NotFoundException; an ARN with no ":app/" is kept as it is in the prefix.
        String prefix = request.getPlatformApplicationArn().replaceFirst(":app/", ":endpoint/") + "/";
        synchronized (endpoints) {
            String endpointArn = null;
            for (Map.Entry<String, Map<String, String>> entry : endpoints.entrySet()) {
                if (entry.getKey().startsWith(prefix) && request.getToken().equals(entry.getValue().get("Token"))) {
                    endpointArn = entry.getKey();
                }
            }
            if (endpointArn == null) {
                endpointArn = prefix + UUID.randomUUID();
                Map<String, String> attributes = new HashMap<>();
                attributes.put("Token", request.getToken());
                attributes.put("Enabled", "true");
                endpoints.put(endpointArn, attributes);
            }
            CreatePlatformEndpointResult result = new CreatePlatformEndpointResult();
            result.setEndpointArn(endpointArn);
            return result;
        }
    }

    public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
        synchronized (endpoints) {
            GetEndpointAttributesResult result = new GetEndpointAttributesResult();
            result.setAttributes(new HashMap<>(endpoint(request.getEndpointArn())));
            return result;
        }
    }

    public void setEndpointAttributes(SetEndpointAttributesRequest request) {
        synchronized (endpoints) {
            endpoint(request.getEndpointArn()).putAll(request.getAttributes());
        }
    }

    /** Like SNS, subscribing the same endpoint to the same topic again returns the same subscription. */
    public SubscribeResult subscribe(SubscribeRequest request) {
        String subscription = request.getTopicArn() + " " + request.getProtocol() + " " + request.getEndpoint();
        synchronized (subscriptions) {
            String subscriptionArn = null;
            for (Map.Entry<String, String> entry : subscriptions.entrySet()) {
                if (entry.getValue().equals(subscription)) subscriptionArn = entry.getKey();
            }
            if (subscriptionArn == null) {
                subscriptionArn = request.getTopicArn() + ":" + UUID.randomUUID();
                subscriptions.put(subscriptionArn, subscription);
            }
            SubscribeResult result = new SubscribeResult();
            result.setSubscriptionArn(subscriptionArn);
            return result;
        }
    }

    public void unsubscribe(String subscriptionArn) {
        synchronized (subscriptions) {
            if (subscriptions.remove(subscriptionArn) == null) {
                throw new NotFoundException("Subscription does not exist");
            }
        }
    }

    private static Map<String, String> endpoint(String endpointArn) {
        Map<String, String> attributes = endpoints.get(endpointArn);
        if (attributes == null) throw new NotFoundException("Endpoint does not exist");
        return attributes;
    }
}
