// Stand-in for the Cast framework's com.google.android.gms.cast.framework.OptionsProvider (play-services-cast-framework):
// what the application's options provider, named in its manifest, answers to CastContext.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
