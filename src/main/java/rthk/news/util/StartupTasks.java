/*
 * Keeps user events in one static list that trackEvent and run share, both synchronized on the
 * class. Events tracked before run() stay in memory only, because save() needs the application.
 * run() places the saved events in front of those, trims the list to MAX_EVENTS and writes it all
 * back. After that, every trackEvent appends, trims and saves.
 */
package rthk.news.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Start-up hook of the application and the sink of user-event tracking. No analytics service is
 * used: events go to the app's log and are kept, newest last, in a bounded list that is also
 * saved in the default SharedPreferences ("tracked_events", one event per line) once run() has
 * given the application.
 */
public final class StartupTasks {

    static final String PREF_KEY = "tracked_events";
    static final int MAX_EVENTS = 100;

    private static final List<String> events = new ArrayList<>();
    private static Application application;

    private StartupTasks() {
    }

    public static synchronized void run(Application app) {
        application = app;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String saved = prefs.getString(PREF_KEY, "");
        List<String> earlier = new ArrayList<>();
        // An empty stored value means nothing was saved; splitting "" would add one empty event.
        if (!saved.isEmpty()) {
            Collections.addAll(earlier, saved.split("\n"));
        }
        // Events tracked before run() come after the saved ones.
        earlier.addAll(events);
        events.clear();
        events.addAll(earlier);
        trim();
        save();
    }

    public static synchronized void trackEvent(String category, String action, String label) {
        String event = category + "|" + action + "|" + label;
        AppUtils.log("StartupTasks", "trackEvent: " + event);
        // Newlines are replaced because the saved form holds one event per line. Without this, a
        // label that contains a newline would come back as two events on the next run.
        events.add(event.replace('\n', ' '));
        trim();
        save();
    }

    /**
     * Removes the oldest events from the front until at most MAX_EVENTS remain; with 101 events,
     * only the first is dropped.
     */
    private static void trim() {
        while (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    private static void save() {
        if (application == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(PREF_KEY, android.text.TextUtils.join("\n", events)).apply();
    }
}
