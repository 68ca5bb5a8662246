// Stand-in for the AWS Mobile SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider (aws-android-sdk-core):
// credentials from a Cognito identity pool. Cognito can't be reached from here and the stand-in SNS client
// (AmazonSNSClient) keeps its state in memory without credentials, so nothing is fetched.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    /**
     * Empty body: the library keeps these to fetch and cache credentials.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
