// Stand-in for the AWS Mobile SDK's com.amazonaws.services.sns.model.SubscribeResult (aws-android-sdk-sns).
package com.amazonaws.services.sns.model;

public class SubscribeResult {
    private String subscriptionArn;

    public String getSubscriptionArn() {
        return subscriptionArn;
    }

    public void setSubscriptionArn(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
    }
}
