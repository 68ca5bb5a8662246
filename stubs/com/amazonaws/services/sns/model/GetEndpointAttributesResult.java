// Stand-in for the AWS Mobile SDK's com.amazonaws.services.sns.model.GetEndpointAttributesResult (aws-android-sdk-sns).
package com.amazonaws.services.sns.model;

import java.util.Map;

public class GetEndpointAttributesResult {
    private Map<String, String> attributes;

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
