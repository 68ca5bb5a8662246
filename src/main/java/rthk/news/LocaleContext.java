/*
 * Builds a context whose resources resolve in English or Traditional Chinese, and can move the JVM
 * default locale along with it.
 */
package rthk.news;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Gives a screen's base context the locale of the stored "language" preference: "en" is English,
 * anything else ("zh", the default) is Traditional Chinese.
 */
public final class LocaleContext {

    private LocaleContext() {
    }

    public static Context wrap(Context base, String language) {
        // Leaves Locale.getDefault() as it is.
        return wrap(base, language, false);
    }

    /**
     * With setDefault, the process-wide default locale follows too, so text built from
     * Locale.getDefault() (AppUtils.toLocalizedSpannable) speaks the same language.
     */
    public static Context wrap(Context base, String language, boolean setDefault) {
        Locale locale = toLocale(language);
        if (setDefault) {
            Locale.setDefault(locale);
        }
        // Works on a copy of the base configuration, so the base context's own resources keep
        // their locale.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return new ContextWrapper(base.createConfigurationContext(config));
    }

    public static Locale toLocale(String language) {
        // Any value other than "en", null included, gives Traditional Chinese.
        return "en".equals(language) ? Locale.ENGLISH : Locale.TRADITIONAL_CHINESE;
    }
}
