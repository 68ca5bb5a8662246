/*
 * A test method that works as a runner. It starts the server and the audio service and launches
 * the app. Then, for up to ten screens, it lets each screen run for a second, prints its texts,
 * taps the named views that are shown, and waits for the next activity. The tap index carries over
 * between screens, so each name is tapped once, in the given order.
 */
package rthk.news;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start on this host (README): launches the manifest's launcher activity with the
 * content-server replacement up, lets the app's own flow run, prints each screen it shows with
 * its visible texts, and writes a PNG of the last one to target/start/last-screen.png.
 * Run with: mvn -B test -Dtest=AppStart
 * A user's taps can be given as view id names, e.g. -Dstart.taps=startup_to_use_Button,
 * tutorial_startup_page_skill_Button: while a screen shows the next named view, it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.startAudioService();
        Activity screen = AppHost.launchApp();
        Activity last = screen;
        // An unset property gives one empty name, which find() treats as no tap.
        String[] taps = System.getProperty("start.taps", "").split(",");
        int tap = 0;
        // At most ten screens; the loop also ends when next() finds no new activity in time.
        for (int i = 0; screen != null && i < 10; i++) {
            AppHost.run(1000);
            System.out.println("== Screen: " + screen.getClass().getName());
            for (String text : AppHost.texts(screen)) {
                System.out.println("   " + text);
            }
            last = screen;
            View view;
            // Taps go on while the next name resolves to a shown view on this screen; an unknown
            // or hidden name is kept for a later screen.
            while ((view = find(screen, taps, tap)) != null && view.isShown()) {
                System.out.println("== Tap: " + taps[tap++].trim());
                view.performClick();
                AppHost.run(200);
            }
            // The start.wait property sets how long to wait for the next activity, 5000 ms by
            // default.
            screen = AppHost.next(Long.getLong("start.wait", 5000));
        }
        File png = new File(System.getProperty("start.png", "target/start/last-screen.png"));
        AppHost.screenshot(last, png);
        System.out.println("== Last screen drawn to " + png.getAbsolutePath());
    }

    private static View find(Activity screen, String[] taps, int tap) {
        if (tap >= taps.length || taps[tap].trim().isEmpty()) {
            return null;
        }
        int id = screen.getResources().getIdentifier(taps[tap].trim(), "id", screen.getPackageName());
        // getIdentifier returns 0 for an unknown name, which is turned into null here.
        return id == 0 ? null : screen.findViewById(id);
    }
}
