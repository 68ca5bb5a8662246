// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services-basement):
// the status codes that GoogleApiAvailability answers with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
