// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastContext (play-services-cast-framework):
// the one shared cast context of the application. No cast device can be reached from here.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;
    private final Context applicationContext;

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) sharedInstance = new CastContext(context.getApplicationContext());
        return sharedInstance;
    }
}
