// Stand-in for the AWS Mobile SDK's com.amazonaws.regions.Regions (aws-android-sdk-core): the AWS regions
// the code names.
package com.amazonaws.regions;

public enum Regions {
    /**
     * Only this region exists here; the SDK lists every region.
     */
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
