/*
 * Checks the tutorial opened after setup or from settings. tutorial() seeds English and an
 * unfinished tutorial, launches StartUpTutorialActivity with is_from_startup, and asserts that
 * just opening it sets is_tutorial_done. The tests page the ViewPager and press the skip button.
 * They read the outcome from preferences and from the next started activity Robolectric recorded,
 * which tells going on to MainActivity apart from only closing.
 */
package rthk.news.controller.startup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTutorialActivityTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Activity tutorial(boolean fromStartup) {
        // commit() writes synchronously, so the values are stored before the activity reads them.
        // Resetting is_tutorial_done to false lets the assertion below prove that opening the
        // screen sets it.
        prefs().edit().putString("language", "en").putBoolean("is_tutorial_done", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartUpTutorialActivity.class)
                .putExtra("is_from_startup", fromStartup);
        Activity tutorial = AppHost.launch(intent);
        assertTrue(prefs().getBoolean("is_tutorial_done", false));
        return tutorial;
    }

    @Test
    public void pagesThenSkipFromFirstRunSetupOpensTheMainScreen() {
        Activity tutorial = tutorial(true);
        TextView title = tutorial.findViewById(R.id.tutorial_startup_page_title_TextView);
        assertEquals("Move a tile", title.getText().toString());
        ((ViewPager) tutorial.findViewById(R.id.tutorial_startup_ViewpagerLayout)).setCurrentItem(1);
        assertEquals("Remove a tile", title.getText().toString());
        assertTrue(tutorial.findViewById(R.id.tutorial_startup_Indicator_2).isSelected());
        assertFalse(tutorial.findViewById(R.id.tutorial_startup_Indicator_1).isSelected());

        tutorial.findViewById(R.id.tutorial_startup_page_skill_Button).performClick();
        assertFalse(prefs().getBoolean("firsttouse", true));
        assertTrue(tutorial.isFinishing());
        // getNextStartedActivity removes the intent it returns. The check after onBackPressed
        // therefore sees only what the back press started.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Activity again = tutorial(true);
        // When opened from setup, back goes to StartUpActivity instead of leaving the app.
        again.onBackPressed();
        assertEquals(StartUpActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipFromSettingsOnlyCloses() {
        Activity tutorial = tutorial(false);
        tutorial.findViewById(R.id.tutorial_startup_page_skill_Button).performClick();
        assertTrue(tutorial.isFinishing());
        // Null means the skip started no activity at all, unlike the from-startup case, which
        // starts MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
