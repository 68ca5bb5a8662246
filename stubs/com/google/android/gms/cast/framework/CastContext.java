// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastContext (play-services-cast-framework):
// the one shared cast context of the application. As the framework does, it creates the OptionsProvider that the
// manifest's meta-data names and keeps the CastOptions it returns. No cast device can be reached from here.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;
    private final Context applicationContext;
    private final CastOptions castOptions;

    private CastContext(Context applicationContext, CastOptions castOptions) {
        this.applicationContext = applicationContext;
        this.castOptions = castOptions;
    }

    /**
     * No main-thread check is made here and getAdditionalSessionProviders is never called; the
     * framework throws IllegalStateException off the main thread and registers the providers that
     * call returns.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context app = context.getApplicationContext();
            OptionsProvider provider = optionsProvider(app);
            sharedInstance = new CastContext(app, provider.getCastOptions(app));
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    private static OptionsProvider optionsProvider(Context app) {
        String name = null;
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            // No such package: no provider is named.
        }
        if (name == null) {
            throw new IllegalStateException("No OptionsProvider is named in the manifest's meta-data " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
        }
        try {
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the OptionsProvider " + name, e);
        }
    }
}
