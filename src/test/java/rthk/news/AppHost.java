/*
 * Static helpers that drive the app under Robolectric. launch() and launchApp() build activities
 * with ActivityController and remember each controller in opened, so closeAll() can pause, stop
 * and destroy them, newest first. next() polls the shadow application for the next started
 * activity and launches it, calling run() between polls. run() alternates short real sleeps with
 * draining the main looper's due tasks while moving the shadow clock on. texts() and screenshot()
 * read the drawn screen, and served() reads raw bytes from a URL.
 */
package rthk.news;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rthk.news.service.BackgroundAudioService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: brings the content-server replacement up, starts
 * activities from the intents the app sends, lets the main looper and the clock run, and reads
 * the screen. It holds no app logic.
 */
public final class AppHost {

    /**
     * Length of one step of run() and next() in milliseconds, used both for the real sleep and for
     * the clock's advance.
     */
    private static final long STEP_MS = 50;

    /**
     * Controllers of every activity launch() has started since the last closeAll(), oldest first.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private AppHost() {
    }

    /** Brings the content-server replacement up. */
    public static void startServer() {
        server.ContentServer.start();
    }

    /** Starts the activity an intent names, as the platform would. */
    public static Activity launch(Intent intent) {
        try {
            // Loads the activity class named by the intent's component; next() only passes intents
            // that name a component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // The controller is recorded before setup(), so closeAll() still reaches it if setup
            // throws.
            opened.add(controller);
            // setup() runs create, start, post-create, resume and visible, so the activity is on
            // screen when it is returned.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity that launch() started, newest first, as the platform would. */
    public static void closeAll() {
        // Going newest first closes the screen on top before the one below it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already finished or destroyed by the app itself.
            }
        }
        // Emptied so that a later call does not close the same controllers again.
        opened.clear();
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launchApp() {
        // The intent comes from the package manager, so it names the activity the manifest marks
        // as launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent);
    }

    /**
     * Lets real time and the main looper's clock run for the given time. The clock moves on by a
     * millisecond after each task, as it would on a device, so that a task that posts itself again
     * until an animation ends (pull-to-refresh) comes to an end.
     */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Works in steps of STEP_MS: run(1000) makes 20 steps, run(60) makes two, and run(0) makes
        // none.
        for (long t = 0; t < millis; t += STEP_MS) {
            try {
                // Real time passes too, so work on other threads can move on and post its results
                // to the looper.
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and ends the run early.
                Thread.currentThread().interrupt();
                return;
            }
            // Only tasks due by the end of this step run; with the clock at 1000, tasks due at or
            // before 1050 run.
            long end = SystemClock.uptimeMillis() + STEP_MS;
            // At most 5000 tasks per step, so a looper that keeps posting due work cannot stall
            // the run.
            for (int i = 0; i < 5000; i++) {
                Duration next = looper.getNextScheduledTaskTime();
                // A zero time means no task is queued.
                if (next.isZero() || next.toMillis() > end) {
                    break;
                }
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
            // The clock then jumps to the step's end, so each step moves it by at least STEP_MS;
            // after 10 tasks at 1 ms each, the jump is 40.
            if (SystemClock.uptimeMillis() < end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            }
        }
    }

    /**
     * The platform's part of binding: creates the audio service once and hands its binder to the
     * screens that bind it. The platform's media player is Robolectric's: every stream the app
     * plays is made known to it as a two-minute sound.
     */
    public static BackgroundAudioService startAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a duration of 120000 ms and a preparation delay of 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 200));
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class).create().get();
        // Each bindService call for this component then gets the binder of this single service
        // instance, so all screens share it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundAudioService.class),
                service.onBind(new Intent(app, BackgroundAudioService.class)));
        return service;
    }

    /** Runs until the app starts another activity, then starts it; null when none comes in time. */
    public static Activity next(long maxMillis) {
        for (long t = 0; t < maxMillis; t += STEP_MS) {
            // getNextStartedActivity removes the intent from the queue, so each intent is launched
            // once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped, because launch() needs the class name.
            if (intent != null && intent.getComponent() != null) {
                return launch(intent);
            }
            run(STEP_MS);
        }
        return null;
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews in this view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown needs the view and all its ancestors to be visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least one pixel a side, because createBitmap rejects a zero size, which a window not
        // yet laid out would give.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PNG format ignores the quality argument; 100 is passed unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the content server answers at this address now (a file to compare, or a base for an override). */
    public static byte[] served(String url) throws IOException {
        // Reads the whole response body into memory.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
