// Stand-in for the Cast SDK's com.google.android.gms.cast.CastMediaControlIntent (play-services-cast):
// the id of the default media receiver application.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }
}
