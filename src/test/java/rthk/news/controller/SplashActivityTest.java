/*
 * Robolectric tests of the splash, launched through the launcher by AppHost with ContentServer's
 * answers. splashWith overrides the version answer, launches, and returns either the update dialog
 * or null after checking that the splash went on to StartUpActivity. The version test varies the
 * served version and body, then follows the dialog's buttons in both languages. The deep-link test
 * seeds the setup preferences so launches reach MainActivity, then checks the screen it starts
 * from a view link or from notification extras.
 */
package rthk.news.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.podcast.EpisodeListActivity;
import rthk.news.controller.startup.StartUpActivity;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Path whose answer the splash checks the version against, overridden per launch.
     */
    private static final String VERSION = "/app/version.xml";

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so a version override does not carry into the
        // next test.
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    @Test
    public void launcherShowsSplashThenFirstRunSetup() {
        AppHost.startServer();
        Activity splash = AppHost.launchApp();
        assertEquals(SplashActivity.class, splash.getClass());

        Activity next = AppHost.next(5000);
        assertNotNull("the splash hands on to another screen", next);
        assertEquals(StartUpActivity.class, next.getClass());
    }

    private static String platform(String version) {
        // Every field except the version is fixed: both update messages and resultcode 0.
        return "<platform><android><version>" + version + "</version></android>"
                + "<message_zh>請更新</message_zh><message_en>Please update</message_en><resultcode>0</resultcode></platform>";
    }

    /** Launches the splash with the server answering this; the update dialog, or null when it goes on. */
    private static AlertDialog splashWith(int status, String body) {
        ContentServer.override(VERSION, status, body);
        // The reset makes the dialog read below belong to this launch only.
        ShadowAlertDialog.reset();
        Activity splash = AppHost.launchApp();
        Activity next = AppHost.next(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one of the two must happen: the splash goes on, or it shows a dialog. The body
        // is the failure message.
        assertTrue(body, (next == null) == (dialog != null));
        if (next != null) {
            // No setup preferences are seeded in this test, so going on means StartUpActivity.
            assertEquals(StartUpActivity.class, next.getClass());
            assertTrue(splash.isFinishing());
        }
        return dialog;
    }

    @Test
    public void newerVersionShowsTheUpdateDialogOtherwiseGoesOn() {
        AppHost.startServer();
        // The test expects 1.3.7 and above to count as newer and 1.3.6 and below not to, so the
        // boundary lies between those two.
        for (String newer : Arrays.asList("1.3.7", "1.4.0", "2.0.0")) {
            assertNotNull(newer, splashWith(200, platform(newer)));
        }
        for (String notNewer : Arrays.asList("1.3.6", "1.2.10", "0.9.9")) {
            assertNull(notNewer, splashWith(200, platform(notNewer)));
        }
        // A server error, a body with no messages or resultcode, a two-part version and a
        // non-numeric part each let the splash go on without a dialog.
        assertNull(splashWith(500, "<error/>"));
        assertNull(splashWith(200, "<platform><android><version>1.4.0</version></android></platform>"));
        assertNull(splashWith(200, platform("1.3")));
        assertNull(splashWith(200, platform("1.x.0")));

        // Setup, run above on this English device, stored English.
        AlertDialog update = splashWith(200, platform("1.4.0"));
        assertEquals("Please update", shadowOf(update).getMessage().toString());
        // The positive button opens the store page for the package, as the market URI shows.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=rthk.news"), store.getData());

        // Switching the stored language to zh selects the zh message. The negative button starts
        // nothing within 600 ms.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "zh").commit();
        update = splashWith(200, platform("1.4.0"));
        assertEquals("請更新", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(600);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deepLinkOrNotificationDataGoOnThroughTheMainScreen() {
        // With setup marked done, the splash goes on to MainActivity rather than StartUpActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", "zh").putString("mode", "normal").commit();
        AppHost.startServer();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rthknews://article?id=1101"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The component is the activity the package manager resolves for this view link, so the
        // link goes through the manifest's matching activity.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).getComponentInfo().getComponentName());
        AppHost.launch(link);
        Activity main = AppHost.next(3000);
        assertEquals(MainActivity.class, main.getClass());
        // The id from the link's query reaches MainActivity as the redirectId extra.
        assertEquals("1101", main.getIntent().getStringExtra("redirectId"));

        // MainActivity may start other screens first, so the last explicit start is the one
        // examined.
        Intent article = lastStarted();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(Arrays.asList("1101"), article.getStringArrayListExtra("headNewsIds"));
        // A single id is opened at index 0 under the redirect title.
        assertEquals(0, article.getIntExtra("index", -1));
        assertEquals(main.getString(R.string.redirect__title), article.getStringExtra("name"));

        // A notification's data opening the launcher goes on to what the push names.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("type", "programme").putExtra("cid", "p84").putExtra("cname", "晨光新聞廊").putExtra("detailId", "");
        AppHost.launch(launcher);
        assertEquals(MainActivity.class, AppHost.next(3000).getClass());
        Intent programme = lastStarted();
        assertEquals(EpisodeListActivity.class.getName(), programme.getComponent().getClassName());
        // The push's cid is passed on as cat_id.
        assertEquals("p84", programme.getStringExtra("cat_id"));
    }

    private static Intent lastStarted() {
        Intent last = null;
        // Drains every recorded start, keeping the last one with a component. Implicit intents are
        // skipped, and the result is null when none had a component.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) last = i;
        }
        return last;
    }
}
