package rthk.news;

import android.app.Activity;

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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity screen = AppHost.launchApp();
        Activity last = screen;
        for (int i = 0; screen != null && i < 10; i++) {
            AppHost.run(1000);
            System.out.println("== Screen: " + screen.getClass().getName());
            for (String text : AppHost.texts(screen)) {
                System.out.println("   " + text);
            }
            last = screen;
            screen = AppHost.next(Long.getLong("start.wait", 5000));
        }
        File png = new File(System.getProperty("start.png", "target/start/last-screen.png"));
        AppHost.screenshot(last, png);
        System.out.println("== Last screen drawn to " + png.getAbsolutePath());
    }
}
