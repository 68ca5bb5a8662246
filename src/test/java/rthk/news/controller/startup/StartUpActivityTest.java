/*
 * Drives first-run setup from the launcher under Robolectric. setup() starts the content server,
 * launches the app and requires the first screen to be StartUpActivity. Each test then taps
 * language and mode choices and the start button. Results are checked in the default
 * SharedPreferences and in the activity AppHost.next hands back. The @After hook closes every
 * screen, so each test begins from a fresh launch.
 */
package rthk.news.controller.startup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.dashboard.SimpleDashboardFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A fresh install from the launcher to first-run setup. */
    static Activity setup() {
        AppHost.startServer();
        AppHost.launchApp();
        // Waits up to the 5000 passed to AppHost.next for the next activity. The class check fails
        // at once if the launch opened any other screen.
        Activity setup = AppHost.next(5000);
        assertEquals(StartUpActivity.class, setup.getClass());
        return setup;
    }

    @Test
    public void englishSimpleModeGoesStraightToTheMainScreen() {
        Activity setup = setup();
        assertTrue("an English device preselects English", setup.findViewById(R.id.startup_select_english_ImageView).isSelected());
        // English is already selected, and tapping it again must keep it selected. The mode is
        // picked after the language because a language tap resets the mode, as the second test
        // shows.
        setup.findViewById(R.id.startup_select_english_RelativeLayout).performClick();
        setup.findViewById(R.id.startup_select_simple_mode_LinearLayout).performClick();
        assertTrue(setup.findViewById(R.id.startup_select_english_ImageView).isSelected());
        assertTrue(setup.findViewById(R.id.startup_select_simple_mode_ImageView).isSelected());
        setup.findViewById(R.id.startup_to_use_Button).performClick();

        assertEquals("en", prefs().getString("language", ""));
        assertEquals("simple", prefs().getString("mode", ""));
        // In simple mode, firsttouse false and is_tutorial_done true together skip the tutorial.
        // On the normal-mode path firsttouse stays true.
        assertFalse(prefs().getBoolean("firsttouse", true));
        assertTrue(prefs().getBoolean("is_tutorial_done", false));
        MainActivity main = (MainActivity) AppHost.next(1000);
        assertTrue(setup.isFinishing());
        // Lets the main screen's startup work run, so the container fragment and the dashboard
        // texts exist before they are checked.
        AppHost.run(1500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SimpleDashboardFragment);
        assertTrue(AppHost.texts(main).contains("Top Stories"));
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void normalModeGoesToTheTutorialAndALanguageTapResetsTheMode() {
        Activity setup = setup();
        assertTrue("a Chinese device preselects Chinese", setup.findViewById(R.id.startup_select_chinese_ImageView).isSelected());
        setup.findViewById(R.id.startup_select_simple_mode_LinearLayout).performClick();
        assertEquals("simple", prefs().getString("mode", ""));
        // Chinese was already preselected, yet tapping it still switches the mode from simple back
        // to normal. Any language tap resets the mode, not only a change of language.
        setup.findViewById(R.id.startup_select_chinese_RelativeLayout).performClick();
        assertEquals("normal", prefs().getString("mode", ""));
        assertTrue(setup.findViewById(R.id.startup_select_normal_mode_ImageView).isSelected());

        setup.findViewById(R.id.startup_to_use_Button).performClick();
        Activity tutorial = AppHost.next(2000);
        assertEquals(StartUpTutorialActivity.class, tutorial.getClass());
        // The extra tells the tutorial it came from setup. StartUpTutorialActivityTest shows that
        // skipping then opens the main screen instead of only closing.
        assertTrue(tutorial.getIntent().getBooleanExtra("is_from_startup", false));
        assertEquals("zh", prefs().getString("language", ""));
        assertTrue("the tutorial still has to be skipped", prefs().getBoolean("firsttouse", true));
    }
}
