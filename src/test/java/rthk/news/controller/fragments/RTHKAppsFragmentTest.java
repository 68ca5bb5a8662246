/*
 * Starts the app from its launcher, past first-run setup, and opens the more-apps screen in normal
 * mode and then in simple mode. It checks that entries from the content server are listed and that
 * tapping one either launches an installed app or opens its store page. It also checks that a
 * malformed or failed response ends the loading. startMain writes the preferences before launching
 * the app, and nextStarted reads intents from the application's started-activity queue. tearDown
 * clears server overrides and closes every screen, so each test begins with the default server
 * answers.
 */
package rthk.news.controller.fragments;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RTHKAppsFragmentTest {

    /**
     * One application context is used for preferences, for the package manager shadow and for
     * reading started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    /**
     * The preferences are committed synchronously before the launch, so the first screen already
     * sees the chosen language and mode and skips first-run screens; the main activity is awaited
     * for up to 5000, then the app is run for 1500 more so its loads can settle.
     */
    private MainActivity startMain(String language, String mode) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttouse", false)
                .putBoolean("is_tutorial_done", true).putString("language", language).putString("mode", mode).commit();
        AppHost.startServer();
        AppHost.launchApp();
        MainActivity main = (MainActivity) AppHost.next(5000);
        AppHost.run(1500);
        return main;
    }

    /**
     * Every adapter item is cast to RTHKAppsData, so an adapter holding anything else fails here
     * with a ClassCastException rather than in the assertion.
     */
    private static List<String> names(AbsListView apps) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            names.add(((rthk.news.model.rthkapp.RTHKAppsData) apps.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Permission-request intents, recognised by an action ending in REQUEST_PERMISSIONS, are
     * discarded. The first other intent is returned, or null once the queue is empty.
     */
    private Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    @Test
    public void appsFromTheServerInBothModesLaunchAnAppOrItsStorePage() {
        // Only the tv package gets a MAIN/LAUNCHER activity, so the grid's second entry counts as
        // installed and is launched directly, while the radio entry has none and falls back to its
        // store page.
        ComponentName tv = new ComponentName("example.broadcaster.tv", "example.broadcaster.tv.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tv);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tv, launcher);

        MainActivity main = startMain("zh", "normal");
        ListView drawer = main.findViewById(R.id.navigation_drawer_ListView);
        // Drawer position 6 opens the more-apps screen, as the assertions that follow show.
        drawer.performItemClick(null, 6, 6);
        AppHost.run(1500);
        AbsListView grid = main.findViewById(R.id.gv_moreapps);
        assertEquals("an entry without a package is left out",
                List.of("電台直播 Radio Live", "電視節目 TV Programmes", "學習平台 Learning"), names(grid));
        assertTrue(AppHost.texts(main).contains("學習平台 Learning"));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        // This drains intents queued during startup, so the next call returns only the intent
        // caused by the tap.
        nextStarted();
        grid.performItemClick(null, 1, 1);
        assertEquals(tv, nextStarted().getComponent());
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=example.broadcaster.radio", nextStarted().getDataString());
        // A device with no app store: the tap does nothing.
        shadowOf(app).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        shadowOf(app).checkActivities(false);

        // In simple mode, after the mode switch, the same apps in a list; a malformed answer shows none.
        drawer.performItemClick(null, 2, 2);
        // Drawer position 2 switches to simple mode, which restarts MainActivity through a started
        // intent; the test launches that intent itself.
        MainActivity simple = (MainActivity) AppHost.launch(nextStarted());
        AppHost.run(1500);
        // In simple mode the menu is reached through the home button rather than the drawer, and
        // it is re-run before each load below.
        shadowOf(simple).clickMenuItem(android.R.id.home);
        AppHost.run(300);
        ((ListView) simple.findViewById(R.id.menu_ListView)).performItemClick(null, 6, 6);
        AppHost.run(1500);
        // The same view id is a ListView in simple mode and a grid in normal mode.
        assertTrue(simple.findViewById(R.id.gv_moreapps) instanceof ListView);
        assertEquals(3, ((ListView) simple.findViewById(R.id.gv_moreapps)).getAdapter().getCount());
        assertTrue(AppHost.texts(simple).contains("電台直播 Radio Live"));

        // Each apps entry here has only a name, so the whole answer yields zero rows.
        ContentServer.override("/app/more-apps.xml", 200, "<moreapps><apps><name>x</name></apps></moreapps>");
        shadowOf(simple).clickMenuItem(android.R.id.home);
        AppHost.run(300);
        ((ListView) simple.findViewById(R.id.menu_ListView)).performItemClick(null, 6, 6);
        AppHost.run(1500);
        assertEquals(0, ((ListView) simple.findViewById(R.id.gv_moreapps)).getAdapter().getCount());
        assertEquals(View.GONE, simple.findViewById(R.id.progressBar).getVisibility());

        // A server error ends the loading and says so.
        ContentServer.override("/app/more-apps.xml", 500, "");
        // After the 500 response, the progress bar must be hidden and a connection toast shown,
        // rather than the screen loading forever.
        shadowOf(simple).clickMenuItem(android.R.id.home);
        AppHost.run(300);
        ((ListView) simple.findViewById(R.id.menu_ListView)).performItemClick(null, 6, 6);
        AppHost.run(1500);
        assertEquals(View.GONE, simple.findViewById(R.id.progressBar).getVisibility());
        assertEquals(app.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
    }
}
