/*
 * Robolectric tests drive the main screen after seeding the preferences that first-run setup
 * leaves behind, launching through the launcher with AppHost and then letting the main looper run
 * for fixed spans. startMain does the seeding and launch, shown reads the fragment in the
 * container, and drawerRow and frames click drawer rows and draw frames so the drawer's slide
 * advances. nextIntent pops started intents while skipping permission requests. The tests check
 * drawer and simple-mode navigation, the audio screen, language and mode restarts, the exit
 * dialog, and when the special notice is shown again. After every test, tearDown clears the server
 * overrides the tests set and calls AppHost.closeAll.
 */
package rthk.news.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.SimpleNavigationFragment;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.controller.dashboard.BaseDashboardFragment;
import rthk.news.controller.dashboard.SimpleDashboardFragment;
import rthk.news.controller.download.DownloadFragment;
import rthk.news.controller.fragments.AboutThisAppFragment;
import rthk.news.controller.fragments.CopyrightFragment;
import rthk.news.controller.fragments.PrivacyPolicyFragment;
import rthk.news.controller.fragments.RTHKAppsFragment;
import rthk.news.controller.report.ReportNewsFragment;
import rthk.news.controller.setting.SettingFragment;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit runs this after every test, including failed ones, so an override set partway through
     * a test is still cleared.
     */
    @After
    public void tearDown() {
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    /**
     * This is the store the app itself writes to: the language test reads "en" back from here
     * after a drawer tap.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The prefs first-run setup leaves, then the app from its launcher to the main screen. */
    static MainActivity startMain(String language, String mode) {
        // commit writes before it returns, so the splash sees these values. Without firsttouse
        // false and is_tutorial_done true, the splash hands on to StartUpActivity instead, and the
        // cast below fails.
        prefs().edit().putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", language).putString("mode", mode).commit();
        AppHost.startServer();
        AppHost.launchApp();
        // Waits up to 5000 ms for the screen the splash hands on to.
        MainActivity main = (MainActivity) AppHost.next(5000);
        // The extra 1500 ms lets the dashboard and the special notice load. The notice test
        // expects the dialog to exist as soon as this returns.
        AppHost.run(1500);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Returns null when nothing has been placed in the container yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void drawerRow(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.navigation_drawer_ListView);
        // The position and the id are both the row index. The row view comes from the laid-out
        // children, so row means the visible child at that index.
        list.performItemClick(list.getChildAt(row), row, row);
        AppHost.run(300);
    }

    /** The drawer slides in or out as frames are drawn. */
    private static void frames(MainActivity main) {
        // The bitmap is only a drawing target. Twenty draws with 50 ms of looper time between them
        // give the drawer about a second to finish sliding.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            main.getWindow().getDecorView().draw(frame);
            AppHost.run(50);
        }
    }

    private static Intent nextIntent() {
        Intent intent;
        // Keeps popping while the intent has no component and an action ending in
        // REQUEST_PERMISSIONS. It returns the first other intent, or null once the queue is empty.
        // A call whose result is discarded therefore uses up one earlier start, so the next call
        // sees the intent from the click that follows.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getAction() != null
                && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    @Test
    public void normalModeDrawerOpensEachSectionAndTheAudioIconTheAudioScreen() {
        MainActivity main = startMain("zh", "normal");
        assertTrue(shown(main) instanceof BaseDashboardFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's only text is the audio label, so the dashboard shows no title, only the
        // logo checked next.
        assertEquals("the dashboard has the logo and no title", List.of(main.getString(R.string.label_audio)), AppHost.texts(toolbar));
        assertTrue(main.findViewById(R.id.actionLogo).isShown());
        nextIntent();
        main.findViewById(R.id.action_animattedaudio).performClick();
        Intent audio = nextIntent();
        assertEquals(AudioControllerActivity.class.getName(), audio.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(audio.getBooleanExtra("isRadio", true));

        // The drawer button opens the drawer on the right.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        // Opening the drawer is expected to record that the user has learned it.
        assertTrue(prefs().getBoolean("navigation_drawer_learned", false));
        // Entries are indexed like the rows of title_navigation_drawer_section. Null marks rows
        // that open no fragment: 0 is home, 1 language, 2 mode and 5 share, as the other steps
        // show. The loop starts at 3 and skips the nulls.
        Class<?>[] pages = {null, null, null, DownloadFragment.class, ReportNewsFragment.class, null,
                RTHKAppsFragment.class, AboutThisAppFragment.class, CopyrightFragment.class, PrivacyPolicyFragment.class};
        String[] titles = main.getResources().getStringArray(R.array.title_navigation_drawer_section);
        for (int row = 3; row < pages.length; row++) {
            if (pages[row] == null) continue;
            drawerRow(main, row);
            frames(main);
            assertEquals(pages[row], shown(main).getClass());
            // A frequency of exactly 1 catches a title that is set twice, for example in both the
            // toolbar title and a custom view.
            assertEquals("the title shows once", 1, Collections.frequency(AppHost.texts(toolbar), titles[row]));
        }
        nextIntent();
        // Row 5 starts an ACTION_SEND with the app's share text. The container keeps the last page
        // opened, PrivacyPolicyFragment.
        drawerRow(main, 5);
        Intent share = nextIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.url_share_this_app), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(PrivacyPolicyFragment.class, shown(main).getClass());

        // Settings sits in its own layout under the list, not as a ListView row.
        main.findViewById(R.id.navigation_drawer_setting_LinearLayout).performClick();
        AppHost.run(300);
        assertEquals(SettingFragment.class, shown(main).getClass());
        assertTrue(AppHost.texts(main).contains("設定"));
        drawerRow(main, 0);
        assertTrue(shown(main) instanceof BaseDashboardFragment);
    }

    @Test
    public void aSecondAudioErrorIsToldToo() {
        MainActivity main = startMain("zh", "normal");
        // Two errors from the audio service, as its adapter hands them on.
        main.onErrorMessage(android.os.Message.obtain(null, 0));
        main.onErrorMessage(android.os.Message.obtain(null, 0));
        // Only the latest toast is read, so this proves that the second of the two errors still
        // produced the message.
        assertEquals(main.getString(R.string.message_audio_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageAndModeSwitchesRestartInTheOtherOne() {
        MainActivity main = startMain("zh", "normal");
        nextIntent();
        // Row 1 flips the stored language from zh to en, then finishes this activity and starts
        // MainActivity again.
        drawerRow(main, 1);
        assertEquals("en", prefs().getString("language", ""));
        assertTrue(main.isFinishing());
        Intent restart = nextIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Robolectric only records started intents, so the restart is launched here by hand.
        MainActivity english = (MainActivity) AppHost.launch(restart);
        AppHost.run(500);
        ListView drawer = english.findViewById(R.id.navigation_drawer_ListView);
        // The row is built straight from the adapter rather than read from laid-out children, so
        // it does not depend on layout having run.
        TextView home = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigation_drawer_TextView);
        assertEquals("Home", home.getText().toString());

        nextIntent();
        // Row 2 switches the mode to simple. The simple layout has no drawer list, which is why
        // findViewById returns null below.
        drawerRow(english, 2);
        assertEquals("simple", prefs().getString("mode", ""));
        MainActivity simple = (MainActivity) AppHost.launch(nextIntent());
        AppHost.run(500);
        assertTrue(shown(simple) instanceof SimpleDashboardFragment);
        assertNull(simple.findViewById(R.id.navigation_drawer_ListView));
    }

    @Test
    public void simpleModeNavigationListAndExitDialog() {
        MainActivity main = startMain("en", "simple");
        assertTrue(shown(main) instanceof SimpleDashboardFragment);
        // In simple mode the home menu item opens SimpleNavigationFragment in place of a drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.run(300);
        assertTrue(shown(main) instanceof SimpleNavigationFragment);
        ListView list = main.findViewById(R.id.menu_ListView);
        // Position 10 is the settings entry, as the next assertion shows. performItemClick accepts
        // a null view here.
        list.performItemClick(null, 10, 10);
        AppHost.run(300);
        assertEquals(SettingFragment.class, shown(main).getClass());
        assertTrue(AppHost.texts(main).contains("Settings"));
        assertEquals("tiles are reset in normal mode only", View.GONE,
                main.findViewById(R.id.setting_reset_home_tiles_LinearLayout).getVisibility());

        // Home opens the list again over settings, and back then returns to settings rather than
        // to the dashboard.
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppHost.run(300);
        main.onBackPressed();
        AppHost.run(300);
        assertEquals("back leaves the list for the section it came from", SettingFragment.class, shown(main).getClass());

        // Back with no list open asks to exit. The negative button keeps the activity and the
        // positive one finishes it.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_dialog_exit), shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(100);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void specialNoticeShownOncePerIdAndLastModified() {
        MainActivity main = startMain("zh", "normal");
        // startMain's 1500 ms run gave the notice time to arrive. The served zh notice has id 3.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("本應用程式將於本週日"));
        // Both keys carry a language suffix, so the zh and en notices are tracked apart.
        assertEquals(3, prefs().getInt("special_notification_zh", -1));
        assertEquals(1717200000, prefs().getInt("special_notification_last_update_zh", -1));
        notice.dismiss();

        // After the reset, a null from getLatestAlertDialog means no new dialog was shown.
        ShadowAlertDialog.reset();
        main.loadSpecialNotification();
        AppHost.run(1000);
        assertNull("the same id and time are not shown again", ShadowAlertDialog.getLatestAlertDialog());

        String path = "/api/notification/zh.json";
        // A notice with id -1 and a body that is not JSON each show nothing.
        for (String body : new String[]{"{\"id\":\"-1\",\"last_modified\":\"1\",\"msg\":\"x\"}", "not json"}) {
            ContentServer.override(path, 200, body);
            main.loadSpecialNotification();
            AppHost.run(1000);
            assertNull(body, ShadowAlertDialog.getLatestAlertDialog());
        }
        // A 500 answer also shows nothing.
        ContentServer.override(path, 500, "{}");
        main.loadSpecialNotification();
        AppHost.run(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same id 3 with a larger last_modified is shown again, so the pair of id and
        // last_modified decides, not the id alone. The new value is stored, and the en key keeps
        // its -1 default.
        ContentServer.override(path, 200, "{\"id\":\"3\",\"last_modified\":\"1717200500\",\"msg\":\"Changed\",\"type\":\"\"}");
        main.loadSpecialNotification();
        AppHost.run(1000);
        assertEquals("Changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1717200500, prefs().getInt("special_notification_last_update_zh", -1));
        assertEquals(-1, prefs().getInt("special_notification_en", -1));
    }
}
