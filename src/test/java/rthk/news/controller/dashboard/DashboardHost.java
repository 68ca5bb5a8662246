/*
 * Test helpers for the dashboard screens. startApp writes the preferences that first-run setup
 * leaves behind, launches the app, and waits until the tiles are loaded or a dialog is shown. The
 * helpers then find views by list row or by shown text, and turn taps and long-press drags into
 * MotionEvents sent to the activity's window. A static downTime ties every event in one gesture to
 * its ACTION_DOWN, so touch must begin each gesture with ACTION_DOWN. After a drop, frames draws
 * and advances the main looper in 16 ms steps until the tile has settled.
 */
package rthk.news.controller.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import rthk.news.AppHost;
import rthk.news.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the dashboards: the app started past first-run setup, and a finger on the
 * screen (taps, long-press drags) given to the window as touch events. Robolectric draws no
 * frames by itself, so frames() draws the window the way the display would while a dropped tile
 * settles.
 */
public final class DashboardHost {

    /**
     * Time of the last ACTION_DOWN, set only by touch. It is reused for the MOVE and UP events
     * that follow, so the views treat them as one gesture; a gesture that does not start with DOWN
     * carries the previous gesture's time.
     */
    private static long downTime;

    private DashboardHost() {
    }

    /**
     * Every test reads and writes this same default preferences file, so values set here are the
     * ones the app reads at launch.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The prefs first-run setup leaves behind, then the app from its launcher to the main screen. */
    public static Activity startApp(String language, String mode) {
        // commit() writes the preferences synchronously, so they are on disk before launchApp
        // reads them; apply() could still be pending.
        prefs().edit().putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", language).putString("mode", mode).commit();
        AppHost.startServer();
        AppHost.launchApp();
        Activity main = AppHost.next(5000);
        // until the tiles are in (the progress bar goes) or a dialog asks first
        for (int i = 0; i < 100 && main.findViewById(R.id.progressBar).isShown() && ShadowDialog.getLatestDialog() == null; i++) {
            AppHost.run(100);
        }
        // Extra settling time, so adapters and layout have caught up after the progress bar goes.
        AppHost.run(500);
        // Pops the launch's started-activity intent off Robolectric's queue, so the next
        // nextStarted call in a test sees only an activity the test itself caused.
        nextStarted();
        return main;
    }

    /** The saved tile layout of a language as its category ids, e.g. "[n2005,n2001,,n3]". */
    public static String savedLayout(String language) {
        // Replaces each {"cat_id":"X","name":"Y"} object with X alone. For example,
        // [{"cat_id":"n3","name":"本地"},{"cat_id":"","name":""}] becomes [n3,]; an unsaved language
        // gives "".
        return prefs().getString("dashboard_tile_" + language, "")
                .replaceAll("\\{\"cat_id\":\"([^\"]*)\",\"name\":\"[^\"]*\"\\}", "$1");
    }

    /** A tile slot (R.id.tile1, tile2 or tile3) of a row of the normal dashboard. */
    public static View slot(Activity main, int row, int slotId) {
        ListView list = main.findViewById(R.id.drapDropListView);
        // ListView children cover only the visible rows, so the index is relative to the first
        // visible position. A row scrolled off screen gives null here and a NullPointerException
        // on findViewById.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(slotId);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the app until this text is shown (10 s at most), then lets it settle for the given time. */
    public static void waitForText(Activity activity, String text, long settleMillis) {
        // Same 100 × 100 ms bound as startApp. It does not fail when the text never appears; it
        // just settles and returns.
        for (int i = 0; i < 100 && !AppHost.texts(activity).contains(text); i++) {
            AppHost.run(100);
        }
        AppHost.run(settleMillis);
    }

    /** The shown TextView with this text. */
    public static View shownText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText matches case-insensitive substrings, so an exact equals check
            // picks the wanted view, and isShown skips hidden copies. Each match is cast to
            // TextView.
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    public static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the middle of the view. A view at (10, 20) that is 100 × 40 gives
        // (60, 40).
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    public static void touch(Activity activity, int action, int[] at) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Only DOWN starts a new gesture time; every later event keeps it.
            downTime = SystemClock.uptimeMillis();
        }
        // The event time is always "now" and the meta state is 0, so no modifier keys are set.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        activity.dispatchTouchEvent(event);
        // The event comes from the shared MotionEvent pool, so it is returned once dispatch is
        // done.
        event.recycle();
    }

    public static void tap(Activity activity, View view) {
        touch(activity, MotionEvent.ACTION_DOWN, center(view));
        touch(activity, MotionEvent.ACTION_UP, center(view));
        // Runs past the tap timeout so the click that ACTION_UP posts, and any pressed-state
        // callbacks, have run before the caller checks the result.
        AppHost.run(ViewConfiguration.getTapTimeout() + 50);
    }

    /** Long-press on one view, move to a point, lift, and let the drop settle. */
    public static void drag(Activity activity, View from, int[] to) {
        int[] start = center(from);
        touch(activity, MotionEvent.ACTION_DOWN, start);
        // Holds the finger down past the long-press timeout so the long press fires and starts the
        // drag before any movement.
        AppHost.run(ViewConfiguration.getLongPressTimeout() + 200);
        // A 5 px move first lets the drag begin from where it was picked up before the jump to the
        // target.
        touch(activity, MotionEvent.ACTION_MOVE, new int[]{start[0], start[1] + 5});
        touch(activity, MotionEvent.ACTION_MOVE, to);
        touch(activity, MotionEvent.ACTION_UP, to);
        frames(activity);
    }

    public static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view; a window that has not been laid out has
        // width 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 frames of 16 ms, about 640 ms, each drawn before time advances, so animations that
        // step on draw move forward.
        for (int i = 0; i < 40; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
