// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (play-services-base).
// This device has no Google Play services, so availability answers SERVICE_MISSING as such a device does.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
