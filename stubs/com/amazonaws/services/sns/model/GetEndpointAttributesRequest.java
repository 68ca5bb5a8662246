// Stand-in for the AWS Mobile SDK's com.amazonaws.services.sns.model.GetEndpointAttributesRequest (aws-android-sdk-sns).
package com.amazonaws.services.sns.model;

public class GetEndpointAttributesRequest {
    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public GetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }
}
