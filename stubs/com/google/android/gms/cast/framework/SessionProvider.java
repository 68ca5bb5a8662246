// Stand-in for the Cast framework's com.google.android.gms.cast.framework.SessionProvider (play-services-cast-framework):
// only the type that OptionsProvider's additional session providers are listed as.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
