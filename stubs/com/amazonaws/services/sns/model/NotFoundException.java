// Stand-in for the AWS Mobile SDK's com.amazonaws.services.sns.model.NotFoundException (aws-android-sdk-sns):
// what SNS answers for an endpoint or subscription it does not hold.
package com.amazonaws.services.sns.model;

/**
 * Extends RuntimeException directly; in the SDK it derives from AmazonServiceException.
 */
public class NotFoundException extends RuntimeException {
    public NotFoundException(String message) {
        super(message);
    }
}
