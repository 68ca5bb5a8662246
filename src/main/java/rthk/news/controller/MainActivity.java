/*
 * Main screen that builds either a drawer-based "normal" layout or an action-bar "simple" layout,
 * chosen by the saved mode preference. It swaps content fragments into R.id.container by
 * navigation position and keeps the title, the home indicator and the options menu in step. It
 * mirrors the bound background audio service into the shared PlaybackState so the animated audio
 * icon reflects playback. Fields such as currentPosition, lastSection, sectionIndex, currentTag
 * and inBackStackMode are shared between drawer selection, setSection, back and home handling, and
 * menu building. Theme and locale are fixed before the views exist, so a language or mode change
 * takes effect only through restartActivity.
 */
package rthk.news.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import rthk.news.ApiUrls;
import rthk.news.LocaleContext;
import rthk.news.NavigationDrawerFragment;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.SimpleNavigationFragment;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.controller.dashboard.BaseDashboardFragment;
import rthk.news.controller.dashboard.SimpleDashboardFragment;
import rthk.news.controller.download.DownloadFragment;
import rthk.news.controller.fragments.AboutThisAppFragment;
import rthk.news.controller.fragments.CopyrightFragment;
import rthk.news.controller.fragments.RTHKAppsFragment;
import rthk.news.controller.fragments.PrivacyPolicyFragment;
import rthk.news.controller.report.ReportNewsFragment;
import rthk.news.controller.setting.SettingFragment;
import rthk.news.controller.startup.StartUpTutorialActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.model.SpecialNotification;
import rthk.news.notification.AwsSnsManager;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.AudioServiceListener.BgAudioServiceAdapter;
import rthk.news.service.BackgroundAudioService;
import rthk.news.service.CancelNotificationService;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;
import rthk.news.utility.download.DownloadManager;

public class MainActivity extends AbsActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        AudioServiceListener, View.OnClickListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment navigationDrawerFragment;
    private LinearLayout settingLayout;
    /**
     * Set only by setupNormalLayout; stays null in simple mode, which onPostCreate checks for.
     */
    private DrawerToggle drawerToggle;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private CharSequence title;
    /**
     * Last position other than share (5) that went through onNavigationDrawerItemSelected; used to
     * restore the title and selection after share and when leaving the simple-mode menu.
     */
    private int lastSection;
    /**
     * Position last passed to setSection; when setSection gets 5 it takes the title of this
     * previous section instead.
     */
    private int sectionIndex;
    /**
     * -1 means nothing has been selected yet; home and back handling turn -1 into 0 (the
     * dashboard) before reselecting.
     */
    private int currentPosition = -1;
    /**
     * Shared playback state: written by onMessage, onErrorMessage and onDestroy, and read by
     * updateAudioIcon.
     */
    private PlaybackState audioPlayer = PlaybackState.getInstance();
    AnimatedAudioView audioView;
    BgAudioServiceAdapter audioServiceConnection = null;
    /**
     * Tag of the fragment most recently placed in the container; starts as "0", matching the
     * dashboard tag, so onCreateOptionsMenu can find the visible fragment.
     */
    private String currentTag = "0";
    /**
     * True while simple mode shows SimpleNavigationFragment (tag "9999") instead of a section;
     * home and back use it to decide whether to open that menu or return from it.
     */
    private boolean inBackStackMode = false;

    /**
     * Last audio-error toast, kept so onErrorMessage can avoid stacking duplicates.
     */
    Toast toast;

    /**
     * Animates only in the Playing status; buffering, idle and paused all stop the animation.
     * Called right after the audio menu item is set up.
     */
    private void updateAudioIcon() {
        if (audioPlayer.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
            audioView.startAnimation();
        } else {
            audioView.stopAnimation();
        }
    }

    /**
     * Normal layout has a Toolbar and a right-edge drawer. Because toolbar is non-null only here,
     * other methods use toolbar != null to tell the two layouts apart.
     */
    private void setupNormalLayout() {
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, drawerLayout, toolbar);
        // The toggle receives open and close events, and each one rebuilds the options menu.
        drawerLayout.setDrawerListener(drawerToggle); // Set the drawer toggle as the DrawerListener

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any failure to read the theme attribute is swallowed, so layout setup continues
            // without the status bar background.
            try {
                final int[] attrs = {android.R.attr.colorPrimary};
                int color = getTheme().obtainStyledAttributes(attrs).getResourceId(0, 0);
                drawerLayout.setStatusBarBackground(color);
            } catch (Exception e) {
                e.getMessage();
            }

            setToolbarElevation(15f);

        }

        // Set up the drawer.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        // Drawer panel width: the full screen width when the mode is not "normal", otherwise 80%;
        // for example, 1080 px wide gives (int)(1080 * 0.80) = 864 px.
        View view = navigationDrawerFragment.getView();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!AppUtils.getMode(this).equals("normal")) {
            params.width = size.x;
            view.setLayoutParams(params);
        }
        else {
            params.width = (int) (size.x * 0.80);
            view.setLayoutParams(params);
        }

        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Rebuilds the menu whenever the back stack changes, so the action items match the
        // fragment now shown.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
            }
        });

        // The settings row sits outside the drawer list, so it closes the drawer itself and routes
        // through the same selection path as a list item, using position 1000.
        settingLayout = findViewById(R.id.navigation_drawer_setting_LinearLayout);
        settingLayout.setContentDescription(AppUtils.getAccessibilityText(getResources().getString(R.string.title_setting), this));
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                onNavigationDrawerItemSelected(1000);
            }
        });

    }

    /**
     * Simple layout has no Toolbar or drawer. The action bar is laid out right-to-left, so the
     * menu indicator is on the right, and the dashboard starts in the container with tag "0",
     * matching currentTag's initial value.
     */
    private void setupSimpleLayout() {
        setContentView(R.layout.activity_main_simplemode);

        findViewById(R.id.action_bar).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_sm_menu_normal));
        getSupportActionBar().setTitle("");

        FragmentManager fragmentManager = getSupportFragmentManager();
        SimpleDashboardFragment simpleDashboardFragment = SimpleDashboardFragment.newInstance();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slidein_from_right, R.anim.slideout_from_right);
        transaction.replace(R.id.container, simpleDashboardFragment, "0");
        transaction.commit();

        getSupportActionBar().setHomeActionContentDescription(AppUtils.getContentDescription(getText(R.string.navigation_drawer_open)));
    }


    /**
     * Resets the shared playback state. A toast is made only when none exists or the previous one
     * is no longer showing (or cannot tell), so repeated errors do not stack toasts.
     */
    @Override
    public void onErrorMessage(Message message) {
        // State is reset even for a null message; only a non-null message shows a toast and
        // rebuilds the menu. onMessage passes null when a message carries no stream info.
        audioPlayer.setPlayerIdle();
        audioPlayer.setPaused();
        audioPlayer.setStreamInfo(null);
        if (message != null) {
            if(toast == null) {
                toast = Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                // A text toast has no view on newer targets, so it cannot tell whether it shows.
                if(toast.getView() == null || !toast.getView().isShown()) {
                    toast = Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            invalidateOptionsMenu();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {

        // Runs before onCreate, so the "language" preference (default "zh") fixes the locale of
        // every resource this activity loads; a new language only shows after restartActivity.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(base);
        String language = sp.getString("language","zh");
        super.attachBaseContext(LocaleContext.wrap(base, language, true ));

    }

    /**
     * arg1 other than -1 means the player is active (0 paused, otherwise playing). -1 means
     * inactive: paused, and buffering only for PREPARING, otherwise idle. For example, arg1 = -1
     * with what = PREPARING gives paused plus buffering, and the menu is rebuilt.
     */
    @Override
    public void onMessage(Message message) {
        if (message.arg1 != -1) {
            audioPlayer.setPlayerPlaying();

            if (message.arg1 == 0) {
                audioPlayer.setPaused();
            } else {
                audioPlayer.setPlayingStatus();
            }

            // Only events whose ordinal is at or below COMPLETED change the menu; other progress
            // events skip the rebuild.
            if (message.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()) {
                invalidateOptionsMenu();
            }
        } else {
            audioPlayer.setPaused();

            if (message.what == BackgroundAudioService.PlayerEvent.PREPARING.ordinal()) {
                audioPlayer.setPlayerBuffering();
            } else {
                audioPlayer.setPlayerIdle();
            }

            if (message.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()
                    || message.what == BackgroundAudioService.PlayerEvent.PREPARING.ordinal()) {
                invalidateOptionsMenu();
            }
        }

        // A message without stream info undoes the status set above, because onErrorMessage(null)
        // resets the player to idle, paused and no stream.
        NewsStreamInfo streamInfo = (NewsStreamInfo) message.obj;
        if (streamInfo != null) {
            audioPlayer.setStreamInfo(streamInfo);
        } else {
            onErrorMessage(null);
        }

        if (message.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()) {

            invalidateOptionsMenu();
        }
    }


    /**
     * Positions 0, 3, 4, 6 to 9 and 1000 replace the content with the matching fragment. Position
     * 1 flips the language, 2 flips the mode (both restart), and 5 shares the app link without
     * changing content.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        Intent intent;
        if (position != currentPosition) {
            currentPosition = position;
        } else {

            // Reselecting the current position in normal mode only refreshes the title. In simple
            // mode the fragment is replaced again, which is how returning from the "9999" menu
            // fragment restores the section.
            if (AppUtils.getMode(this).equals("normal")) {
                setSection(position);
                return;
            }
        }

        // Downloads (3) gets a plain white action bar background and other sections the ab_white
        // drawable; in the simple layout only the home description is reset.
        if (toolbar != null) {
            if (position == 3)
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.White));
            else
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_white));
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeActionContentDescription(AppUtils.getContentDescription(getText(R.string.navigation_drawer_open)));
            }
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slidein_from_left, R.anim.slideout_from_left);

        switch (position) {
            case 0:
                if (AppUtils.getMode(this).equals("normal")) {
                    transaction.replace(R.id.container, BaseDashboardFragment.newInstance(), "" + position);
                    // The tutorial launches on every dashboard selection while is_tutorial_done is
                    // false, which is also the default when it is unset.
                    if (!preferences.getBoolean("is_tutorial_done", false)) {
                        intent = new Intent();
                        intent.setClass(this, StartUpTutorialActivity.class);
                        startActivity(intent);
                    }

                } else {
                    transaction.replace(R.id.container, SimpleDashboardFragment.newInstance(), "" + position);
                }
                break;
            case 3:
                transaction.replace(R.id.container, DownloadFragment.newInstance(), "" + position);
                break;
            case 4:
                transaction.replace(R.id.container, ReportNewsFragment.newInstance(), "" + position);
                break;

            case 1:
                // "zh" becomes "en"; any other stored value becomes "zh".
                String lang = AppUtils.getLanguage(this);
                if (lang.equals("zh")) {
                    lang = "en";
                } else {
                    lang = "zh";
                }
                //Update subscription
                try {
                    AppUtils.log("UpdateSubscription","UpdateSubscription on main act");

                    AwsSnsManager awsSnsManager = new AwsSnsManager(this);
                    AwsSnsManager.TopicLanguage topicLanguage = lang.equals("en")? AwsSnsManager.TopicLanguage.EN: AwsSnsManager.TopicLanguage.ZH;

                    awsSnsManager.updateSubscription(topicLanguage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Execution continues after restartActivity, so an empty transaction is committed
                // and setSection runs on the finishing instance.
                AppUtils.saveSetting(this, "language", lang, "string");
                restartActivity();
                break;
            case 2:
                String mode = AppUtils.getMode(this);
                if (mode.equals("normal")) {
                    mode = "simple";
                } else {
                    mode = "normal";
                }

                // Returns at once so that no empty transaction is committed and setSection does
                // not run on the finishing instance.
                AppUtils.saveSetting(this, "mode", mode, "string");
                restartActivity();
                return;
            case 5:
                // Starts an ACTION_SEND with the app link as plain text; the transaction gets
                // nothing to commit.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_share_this_app));
                startActivity(sendIntent);
                break;
            case 6:
                transaction.replace(R.id.container, RTHKAppsFragment.newInstance(), "" + position);
                break;
            case 7:
                transaction.replace(R.id.container, AboutThisAppFragment.newInstance(), "" + position);
                break;
            case 8:
                transaction.replace(R.id.container, CopyrightFragment.newInstance(), "" + position);
                break;
            case 9:
                transaction.replace(R.id.container, PrivacyPolicyFragment.newInstance(), "" + position);
                break;
            case 1000:
                transaction.replace(R.id.container, SettingFragment.newInstance(), "1000");
                break;
            default:
                break;
        }

        // Committed even when the switch added nothing (1, 5 or an unknown position). currentTag
        // follows the position, so for 5 it names no fragment this method placed.
        transaction.commit();
        currentTag = "" + position;

        // Share leaves the content unchanged, so the title and drawer highlight go back to
        // lastSection. For example, from downloads (3), picking 5 calls setSection(3) and
        // reselects 3, while currentPosition stays 5.
        if (position != 5) {
            setSection(position);
            lastSection = position;
        } else // share
        {
            setSection(lastSection);
            if (navigationDrawerFragment != null)
                navigationDrawerFragment.selectItem(lastSection);
        }
    }


    @Override
    public void onConnected() {
        // Asks the newly bound service for its status, which arrives through onMessage; progress
        // updates are subscribed only in normal mode.
        audioServiceConnection.requestAudioServiceStatus();
        String mode = AppUtils.getMode(this);
        if (mode.equals("normal")) {
            audioServiceConnection.addProgressListener();
        }
    }



    /**
     * Shows a server-side notice at most once per id and revision. Stored values are kept under
     * separate keys per language, so each language is tracked on its own.
     */
    public void loadSpecialNotification() {

        final String language = AppUtils.getLanguage(this);
        String url = ApiUrls.getNotificationUrl(this, language);
        TextRequest request = new TextRequest(TextRequest.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    int id = preferences.getInt(language.equals("zh") ? "special_notification_zh"
                            : "special_notification_en", -1);
                    int lastUpdate = preferences
                            .getInt(
                                    language.equals("zh") ? "special_notification_last_update_zh"
                                            : "special_notification_last_update_en", -1);

                    Gson gson = new Gson();

                    SpecialNotification sn = gson.fromJson(response, SpecialNotification.class);

                    // Shown when the response id is not -1 and either exceeds the stored id or its
                    // lastModified differs. For example, stored 4/100 and response 4/120 shows the
                    // notice and stores 4/120, and the same response later is skipped.
                    boolean needToShow = sn != null && (sn.getId() != -1
                            && ((id < sn.getId() || (lastUpdate != sn.getLastModified()))));
                    if (needToShow) {

                        new AlertDialog.Builder(MainActivity.this).setMessage(sn.getMsg())
                                .setNeutralButton(R.string.dialog_button_confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(@SuppressWarnings("unused") DialogInterface dialog, int id) {
                                                dialog.dismiss();

                                            }
                                        }).show();

                        // Both values are stored only after showing, so a notice that fails to
                        // parse or display is retried on the next launch.
                        preferencesEditor
                                .putInt(
                                        language.equals("zh") ? "special_notification_zh"
                                                : "special_notification_en",
                                        sn.getId()).commit();

                        preferencesEditor
                                .putInt(
                                        language.equals("zh") ? "special_notification_last_update_zh"
                                                : "special_notification_last_update_en",
                                        sn.getLastModified()).commit();
                    }
                } catch (Exception e) {
                    // Nothing to do
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing to do
            }
        });

        // The request runs asynchronously on the shared queue, and the dialog is built from the
        // response callback.
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sets the title for a position and rebuilds the menu. For ordinary positions the title is
     * read from title_navigation_drawer_section by index, so that array needs an entry at each
     * such position.
     */
    public void setSection(int position) {
        // In simple mode any section choice also leaves the "9999" menu state and restores the
        // normal menu indicator.
        if (!AppUtils.getMode(this).equals("normal")) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_sm_menu_normal));
            getSupportActionBar().setLogo(null);
            getSupportActionBar().setTitle("");
            inBackStackMode = false;
        }

        if (position == 1000) {
            this.title = getResources().getString(R.string.title_setting);
            if (toolbar != null) {
                getSupportActionBar().setIcon(null);
            } else {
                getSupportActionBar().setLogo(null);
            }
        } else if (position == 0) {
            this.title = "";
        } else if (position == 5) {
            // Share has no title of its own and reuses the title of the section recorded in
            // sectionIndex.
            this.title = getResources().getStringArray(R.array.title_navigation_drawer_section)[sectionIndex];
            if (toolbar != null) {
                getSupportActionBar().setIcon(null);
            } else {
                if (!AppUtils.getMode(this).equals("normal")) {
                    getSupportActionBar().setLogo(null);
                }
            }
        } else {
            this.title = getResources().getStringArray(R.array.title_navigation_drawer_section)[position];
            if (toolbar != null) {
                getSupportActionBar().setIcon(null);
            } else {
                if (!AppUtils.getMode(this).equals("normal")) {
                    getSupportActionBar().setLogo(null);
                }
            }
        }

        setActionBarTitle(title.toString());
        // Recorded after the title lookup, so the share branch above still sees the previous
        // section.
        sectionIndex = position;

        this.invalidateOptionsMenu();
    }

    /**
     * Restarts this activity so that a changed language or mode takes effect.
     */
    public void restartActivity() {
        // The new instance runs attachBaseContext and onCreate again, so theme, locale and layout
        // are re-read from the saved preferences.
        Intent reopenMain = new Intent(this, MainActivity.class);
        reopenMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(reopenMain);
    }

    @Override
    public void onBackPressed() {
        // Order of checks: a "2000" page goes back to settings, then an open drawer closes (normal
        // mode), then the simple-mode menu returns to its section, and only then is exit
        // confirmed.
        FragmentManager fm = getSupportFragmentManager();
        // From the fragment tagged "2000", go back to the settings page
        if (fm.findFragmentByTag("2000") != null
                && fm.getFragments().contains(fm.findFragmentByTag("2000"))) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slidein_from_right, R.anim.slideout_from_right);
            transaction.replace(R.id.container, SettingFragment.newInstance(), "1000");
            transaction.commit();
            return;
        }
        // Else check the navigation drawer
        String mode = AppUtils.getMode(this);
        if (mode.equals("normal")) {
            if (navigationDrawerFragment.isDrawerOpen()) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                return;
            }
        } else {
            // Leaves the "9999" menu: share (5) maps back to lastSection and -1 to the dashboard,
            // and the section is reselected, which replaces the fragment because simple mode does
            // not skip equal positions.
            if (inBackStackMode)  // if in backstack mode, return to the normal mode
            {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_drawer));
                getSupportActionBar().setTitle("");
                if (currentPosition == 5)
                    currentPosition = lastSection;
                if (currentPosition == -1)
                    currentPosition = 0;
                onNavigationDrawerItemSelected(currentPosition);
                inBackStackMode = false;
                return;
            } else {
                getSupportActionBar().setLogo(null);
                getSupportActionBar().setTitle(title);
            }
        }

        // Not cancelable, so only the buttons dismiss it; confirm finishes the activity.
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.title_dialog_exit));
        builder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    @Override
    public void onClick(View view) {
        // Tapping the animated audio view opens the audio controller with isRadio set to false.
        if (view.getId() == R.id.action_animattedaudio) {
            Intent intent = new Intent();
            intent.setClass(this, AudioControllerActivity.class);
            intent.putExtra("isRadio", false);
            startActivity(intent);
        }
    }


    /**
     * The title shows once, in the action_title menu item, which copies it from the custom view
     * (AbsActivity.onPrepareOptionsMenu); the custom view itself is not displayed.
     */
    @Override
    protected void setActionBarTitle(String title) {
        super.setActionBarTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        if (AppUtils.getMode(this).equals("normal")) {
            super.setTheme(R.style.MainAppTheme);
        } else {
            super.setTheme(R.style.SimpleModeCustomActionBarTheme);
        }

        super.onCreate(savedInstanceState);

        // After API 33 we need permission for notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // If android 13 or higher
            // If app don't have the permission, ask for it
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

        // Must be ready before any drawer selection reads is_tutorial_done in case 0 and before
        // loadSpecialNotification's callback uses the editor.
        preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        preferencesEditor = preferences.edit();

        // Created before any menu is built, because onCreateOptionsMenu attaches and animates this
        // view.
        audioView = new AnimatedAudioView(this);

        // Binding leads to onConnected, which requests the service status.
        audioServiceConnection = new BgAudioServiceAdapter(this);
        audioServiceConnection.bindService();
        startService(new Intent(this, CancelNotificationService.class));

        AppUtils.toggleLanguage(this);

        if (AppUtils.getMode(this).equals("normal")) {
            setupNormalLayout();
        } else {
            setupSimpleLayout();
        }

        // If any non-null download item is incomplete, every download is resumed once and the loop
        // stops; for example, items [complete, partial] trigger resumeAll at the second item.
        for (int i = 0; i < DownloadManager.getInstance().getAllDownloadItems().size(); i++) {
            DownloadManager.DownloadItem item = DownloadManager.getInstance().getDownloadItem(i);
            if (item != null) {
                if (item.downloadedBytes != item.totalBytes) {
                    DownloadManager.getInstance().resumeAll();
                    break;
                }
            }
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel =
                    new NotificationChannel("news", "News notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }

        loadSpecialNotification();

        // A "redirectId" extra opens that single article at index 0 with an empty title list.
        // Otherwise, push extras with a non-empty "type" are turned into an intent by
        // AppUtils.buildPushIntent.
        if(getIntent().hasExtra("redirectId")) {

            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> titles = new ArrayList<String>();
            ids.add(getIntent().getStringExtra("redirectId"));

            Intent intent = new Intent();
            intent.setClass(this, ArticleDetailActivity.class);
            intent.putExtra("name", getString(R.string.redirect__title));
            intent.putExtra("index", 0);

            intent.putStringArrayListExtra("headNewsIds", ids);
            intent.putStringArrayListExtra("headNewsTitles", titles);
            startActivity(intent);

        }

        else if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            String type = extras.getString("type");
            if(type != null && !type.isEmpty()) {
                String title = extras.getString("title");
                String message = extras.getString("message");
                String cid = extras.getString("cid");
                String cname = extras.getString("cname");
                String detailId = extras.getString("detailId");

                startActivity(AppUtils.buildPushIntent(this, title, message, cid, cname, detailId, type, null));
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Normal mode: the fragment found by currentTag has its view used directly, so it must
        // already have a view. Menu items are inflated only while the drawer is closed, which
        // leaves the action bar empty while it is open.
        if (AppUtils.getMode(this).equals("normal")) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(currentTag);

            if (frag != null) {
                View noActionBar = frag.getView().findViewById(R.id.no_action);

                // While the drawer is open, children of the fragment's no_action container that
                // hold a no_action_image are shown and the rest are disabled; closing the drawer
                // reverses both.
                if (navigationDrawerFragment.isDrawerOpen()) {
                    // request focus on the layout
                    drawerLayout.requestFocus();
                    // disable the action bar items while the drawer is open.
                    if (noActionBar != null) {
                        for (int index = 0; index < ((ViewGroup) noActionBar).getChildCount(); index++) {
                            View ivItem = ((ViewGroup) noActionBar).getChildAt(index);
                            View ivImage = ivItem.findViewById(R.id.no_action_image);
                            if (ivImage != null) {
                                ivItem.setVisibility(View.VISIBLE);
                            } else {
                                ivItem.setEnabled(false);
                                ivItem.setClickable(false);
                            }
                        }
                    }
                } else {
                    drawerLayout.clearFocus();
                    if (noActionBar != null) {
                        // restore all action bar items.
                        for (int index = 0; index < ((ViewGroup) noActionBar).getChildCount(); index++) {
                            View ivItem = ((ViewGroup) noActionBar).getChildAt(index);
                            View ivImage = ivItem.findViewById(R.id.no_action_image);
                            if (ivImage != null) {
                                ivItem.setVisibility(View.GONE);

                            } else {
                                ivItem.setEnabled(true);
                                ivItem.setClickable(true);
                            }
                        }
                    }
                }
            }

            if (navigationDrawerFragment != null && !navigationDrawerFragment.isDrawerOpen()) {
                getMenuInflater().inflate(R.menu.menu_main, menu);
                AppUtils.setupAudioMenuItem(audioView, this, menu);
                updateAudioIcon();
                menu.findItem(R.id.action_title).setActionView(R.layout.actionbar_title);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_main_simplemode, menu);
            AppUtils.setupAudioMenuItem(audioView, this, menu);
            updateAudioIcon();
            menu.findItem(R.id.action_title).setActionView(R.layout.actionbar_title);
        }

        MenuItem menuItem = menu.findItem(R.id.action_refresh);
        if(menuItem != null) {
            MenuItemCompat.setContentDescription(menuItem, AppUtils.getAccessibilityText(getString(R.string.action_refresh), this));
            // Refresh is shown only when accessibility is on and the dashboard is the current
            // position; with currentPosition still -1 at startup it stays hidden.
            if(AppUtils.isAccessibilityEnabled(this) && currentPosition == 0)
                menuItem.setVisible(true);
            else
                menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds so the service no longer calls back into this instance.
        if (audioServiceConnection != null) {
            audioServiceConnection.unbindService();
        }

        // Mirrors the resume in onCreate: any incomplete download pauses all downloads.
        for (int i = 0; i < DownloadManager.getInstance().getAllDownloadItems().size(); i++) {
            DownloadManager.DownloadItem item = DownloadManager.getInstance().getDownloadItem(i);
            if (item != null) {
                if (item.downloadedBytes != item.totalBytes) {
                    DownloadManager.getInstance().pauseAll();
                    break;
                }
            }
        }

        // Resets the shared playback state, since this activity stops receiving service updates.
        audioPlayer.setPlayerIdle();
        audioPlayer.setPaused();
        audioPlayer.setStreamInfo(null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home toggles simple mode between the section and SimpleNavigationFragment. Opening
        // records lastSection = currentPosition (with -1 mapped to 0) and marks it selected;
        // closing reselects currentPosition.
        if (id == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            if (inBackStackMode) {    //return to the original navigation fragment

                getSupportActionBar().setHomeActionContentDescription(AppUtils.getContentDescription(getText(R.string.navigation_drawer_open)));
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_sm_menu_normal));
                getSupportActionBar().setLogo(null);
                getSupportActionBar().setTitle("");

                if (currentPosition == -1)
                    currentPosition = 0;
                onNavigationDrawerItemSelected(currentPosition);
                inBackStackMode = false;
            } else {
                getSupportActionBar().setHomeActionContentDescription(AppUtils.getContentDescription(getText(R.string.navigation_drawer_close)));
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_sm_menu_selected));
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                getSupportActionBar().setTitle("");

                SimpleNavigationFragment navFrag = SimpleNavigationFragment.newInstance();
                if (currentPosition == -1)
                    currentPosition = 0;
                navFrag.setSelectedPosition(lastSection = currentPosition);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slidein_from_right, R.anim.slideout_from_right);
                transaction.replace(R.id.container, navFrag, "9999");
                transaction.commit();
                inBackStackMode = true;
            }
            return true;
        }

        // refresh the dashboard, only while the news section is shown
        if (id == R.id.action_refresh && currentPosition == 0) {

            // Only a dashboard under tag "0" of either type is refreshed; any other fragment under
            // that tag is ignored.
            Fragment baseDashboardFragment = getSupportFragmentManager().findFragmentByTag("0");
            if (baseDashboardFragment instanceof BaseDashboardFragment) {
                ((BaseDashboardFragment) baseDashboardFragment).refresh();
            } else if (baseDashboardFragment instanceof SimpleDashboardFragment) {
                ((SimpleDashboardFragment) baseDashboardFragment).refresh();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle exists only in the normal layout.
        if(drawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu and re-requests the service status so the audio icon reflects any
        // playback change made while this activity was away.
        invalidateOptionsMenu();
        if (audioServiceConnection != null) {
            audioServiceConnection.requestAudioServiceStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void pauseAudioService() {

        // Both audio helpers do nothing while no service connection object exists.
        if (audioServiceConnection != null)
            audioServiceConnection.pauseAudio();

    }

    public void stopAudioService() {

        if (audioServiceConnection != null)
            audioServiceConnection.stopAudio();
    }

    /**
     * Rebuilds the menu on each open and close so onCreateOptionsMenu can hide the items and
     * switch the no_action children.
     */
    private class DrawerToggle extends ActionBarDrawerToggle {
        public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            invalidateOptionsMenu();
        }
    }

    /**
     * Needs a non-null toolbar, which means the normal layout has already been set up.
     */
    public void setToolbarElevation(float elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(elevation);
        }
    }

}
