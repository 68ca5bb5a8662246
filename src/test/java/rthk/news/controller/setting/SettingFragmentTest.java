/*
 * Drives the settings page of the main screen and checks that each setting is stored, shown and
 * acted on. Font size and refresh interval are checked, including the text size of a later
 * article. Turning mobile data off pauses audio playing over the service. The test also covers
 * clearing the cache, the notification, tutorial, feedback and FAQ links, offline retry on the FAQ
 * page, and resetting the home tiles. settings writes the preferences, launches the app and opens
 * the settings page; choose answers a setting's dialog; nextStarted skips permission requests.
 * closeScreens closes every screen after each test.
 */
package rthk.news.controller.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import rthk.news.AppHost;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.startup.StartUpTutorialActivity;
import rthk.news.service.AudioServiceListener.BgAudioServiceAdapter;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    /**
     * One application context is used for preferences, system services and started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The app past first-run setup, from its launcher to the settings page in the drawer. */
    private MainActivity settings(String language) {
        // The preferences are committed before the launch so first-run screens are skipped and the
        // chosen language is used. The main screen is awaited for up to 5000 and run for 1500
        // before the settings row in the drawer is tapped.
        prefs().edit().putBoolean("firsttouse", false).putBoolean("is_tutorial_done", true)
                .putString("language", language).putString("mode", "normal").commit();
        AppHost.startServer();
        AppHost.launchApp();
        MainActivity main = (MainActivity) AppHost.next(5000);
        AppHost.run(1500);
        main.findViewById(R.id.navigation_drawer_setting_LinearLayout).performClick();
        AppHost.run(300);
        return main;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a settings row, picks a choice in its dialog, then presses a button. */
    private static void choose(Activity activity, int row, int choice, int button) {
        activity.findViewById(row).performClick();
        // The latest alert dialog is taken to be the one the row just opened, so no other dialog
        // may appear in between.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(button).performClick();
        AppHost.run(100);
    }

    private Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    @Test
    public void fontSizeAndRefreshFrequencyAreStoredShownAndUsed() {
        MainActivity main = settings("en");
        assertEquals("Small", text(main, R.id.setting_font_size_TextView));
        // Choice 2 is Large and stores 22. A negative answer afterwards leaves the stored 22 as it
        // was.
        choose(main, R.id.setting_font_size_LinearLayout, 2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(22, prefs().getInt("fontsize", 0));
        assertEquals("Large", text(main, R.id.setting_font_size_TextView));
        choose(main, R.id.setting_font_size_LinearLayout, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(22, prefs().getInt("fontsize", 0));

        assertEquals("Every 1 minute", text(main, R.id.setting_update_frequency_TextView));
        // Choice 1 stores 180000, which in milliseconds is 3 × 60 × 1000, matching the "Every 3
        // minutes" shown.
        choose(main, R.id.setting_update_frequency_LinearLayout, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(180000, prefs().getInt("refreshfrequence", 0));
        assertEquals("Every 3 minutes", text(main, R.id.setting_update_frequency_TextView));

        // An article opened as the dashboard's head news opens it, in the stored size.
        Intent article = new Intent(app, ArticleDetailActivity.class).putExtra("index", 0).putExtra("name", "Top Stories")
                .putStringArrayListExtra("headNewsIds", new ArrayList<>(Arrays.asList("1101")))
                .putStringArrayListExtra("headNewsTitles", new ArrayList<>(Arrays.asList("x")));
        // The article is built with an ActivityController, not through AppHost, so the test can
        // end its lifecycle itself below.
        ActivityController<ArticleDetailActivity> detail = Robolectric.buildActivity(ArticleDetailActivity.class, article).setup();
        AppHost.run(2000);
        TextView story = detail.get().findViewById(R.id.detail_article_content_TextView);
        // The stored 22 is in sp, so it is turned into pixels with the display metrics before
        // comparing, within 0.5.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics()),
                story.getTextSize(), 0.5f);
        // Closed, so it no longer listens to the shared download manager.
        detail.pause().stop().destroy();
    }

    @Test
    public void turningMobileDataOffPausesPlaybackOverIt() {
        // A one-element array lets the create listener lambda hand the created MediaPlayer back to
        // the test.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // Every source reports 600000 ms of duration and 100 ms of preparation delay, so playback
        // can start and keep running.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class).create().get();
        // Binding to the service's component now returns this service's binder, so the adapter
        // talks to the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundAudioService.class),
                service.onBind(new Intent(app, BackgroundAudioService.class)));
        PlaybackState.getInstance().reset();
        // Mobile data is turned on before the settings page opens, so the checkbox starts checked.
        prefs().edit().putBoolean("usemobiledata", true).commit();
        MainActivity main = settings("zh");
        assertTrue(((android.widget.CheckBox) main.findViewById(R.id.setting_use_mobile_data_CheckBox)).isChecked());

        BgAudioServiceAdapter adapter = new BgAudioServiceAdapter(main);
        adapter.bindService();
        AppHost.run(300);
        // The news stream is started through the bound adapter, and the captured player must be
        // playing before the setting is turned off.
        AppUtils.togglePlayback(main, new NewsStreamInfo("https://media.broadcaster.example/audio/news/1101.mp3",
                "本地", "海濱長廊", "1101", "", "news", "news"), adapter, false);
        AppHost.run(1500);
        assertTrue(player[0].isPlaying());

        // Tapping the row turns the setting off, which must pause the player, set the shared state
        // to Pause and show the mobile-data toast.
        main.findViewById(R.id.setting_use_mobile_data_LinearLayout).performClick();
        AppHost.run(1000);
        assertFalse(prefs().getBoolean("usemobiledata", true));
        assertFalse(player[0].isPlaying());
        assertEquals(PlaybackState.PlayPauseStatus.Pause, PlaybackState.getInstance().getPlayPauseStatus());
        assertEquals(main.getString(R.string.dialog_title_use_mobile_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheResetTilesAndTheLinks() throws Exception {
        MainActivity main = settings("zh");
        // A file is placed under the cache's volley folder, and it must be gone once the
        // clear-cache dialog is confirmed.
        File cached = new File(main.getCacheDir(), "volley/entry");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.setting_clear_cache_LinearLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertFalse(cached.exists());

        // This drains intents left from startup, so each later call returns the intent of the tap
        // before it.
        nextStarted();
        main.findViewById(R.id.setting_notification_LinearLayout).performClick();
        Intent system = nextStarted();
        // The notification link opens the system notification settings for the app's own package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals("rthk.news", system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        main.findViewById(R.id.setting_tutorial_LinearLayout).performClick();
        Intent tutorial = nextStarted();
        assertEquals(StartUpTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is started with is_from_startup false, so it knows it was opened from
        // settings.
        assertFalse(tutorial.getBooleanExtra("is_from_startup", true));
        main.findViewById(R.id.setting_feedback_LinearLayout).performClick();
        Intent mail = nextStarted();
        // Feedback opens a SENDTO mail intent with a mailto: address, the feedback subject and a
        // body that includes a version string.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(main.getString(R.string.title_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.3.6"));

        main.findViewById(R.id.setting_faq_LinearLayout).performClick();
        // The FAQ intent is launched so the URL its WebView loads can be read; the same URL is
        // expected when it later loads after a retry.
        Activity faq = AppHost.launch(nextStarted());
        WebView page = faq.findViewById(R.id.about_this_app_WebView);
        assertEquals("https://portal.broadcaster.example/pages/faq/1.3.6.html", shadowOf(page).getLastLoadedUrl());
        // Offline, the page offers to try again, which loads it once the network is back.
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // With no active default network, a fresh FAQ screen shows its no-network view and hides
        // the WebView.
        network.setDefaultNetworkActive(false);
        Activity offline = AppHost.launch(new Intent(app, FAQActivity.class));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noNetworkView).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.about_this_app_WebView).getVisibility());
        network.setDefaultNetworkActive(true);
        // Once the network is active again, the retry tap hides the no-network view and loads the
        // same page.
        offline.findViewById(R.id.network_try_again_TextView).performClick();
        assertEquals(View.GONE, offline.findViewById(R.id.noNetworkView).getVisibility());
        assertEquals(shadowOf(page).getLastLoadedUrl(),
                shadowOf((WebView) offline.findViewById(R.id.about_this_app_WebView)).getLastLoadedUrl());

        // A one-tile list is stored so the reset can be seen replacing it.
        prefs().edit().putString("dashboard_tile_zh", "[{\"cat_id\":\"n3\",\"name\":\"本地\"}]").commit();
        main.findViewById(R.id.setting_reset_home_tiles_LinearLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(1500);
        // The reset fills the Chinese dashboard, live and traffic tile lists with their defaults,
        // then the main screen finishes.
        assertTrue(prefs().getString("dashboard_tile_zh", "").startsWith("[{\"cat_id\":\"n2005\",\"name\":\"頭條新聞\"}"));
        assertTrue(prefs().getString("video_live_tile_zh", "").contains("\"live1\""));
        assertTrue(prefs().getString("traffic_tile_zh", "").contains("\"n2002\""));
        assertTrue(main.isFinishing());
    }
}
