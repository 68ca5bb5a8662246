// Stand-in for the AWS Mobile SDK's com.amazonaws.services.sns.model.CreatePlatformEndpointResult (aws-android-sdk-sns).
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {
    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }
}
