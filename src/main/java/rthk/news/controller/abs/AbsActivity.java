/*
 * Base activity that applies the stored language before creation, shows the intent's "name" extra
 * as a custom action bar title, and relabels shared menu items with localized strings whenever the
 * menu is prepared. onCreate inflates the custom title view, and onPrepareOptionsMenu reads its
 * text back to mirror into the title menu item's own view. onStart gives the home button a spoken
 * description when the activity is not the task root.
 */
package rthk.news.controller.abs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import rthk.news.LocaleContext;
import rthk.news.R;
import rthk.news.util.AppUtils;

public class AbsActivity extends AppCompatActivity {


    /**
     * Inflated title layout holding the actionTitle text; assigned only when an action bar exists,
     * otherwise it stays null.
     */
    protected View customTitleView;


    // Wraps the base context with the language stored in the preferences
    @Override
    protected void attachBaseContext(Context base) {


        // Preferences are read through base because this runs before the activity's own context is
        // attached.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(base);


        // Falls back to "zh" when no language has been stored.
        String strLanguageCode = sp.getString("language", "zh");


        super.attachBaseContext(LocaleContext.wrap(base, strLanguageCode));


    }


    /**
     * Yields an empty string instead of reading a missing extra, which later makes the title item
     * show the logo.
     */
    protected String getExtraName() {
        if (getIntent().hasExtra("name")) {
            return getIntent().getStringExtra("name");
        } else {
            return "";
        }
    }

    protected void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            // Each call inflates a fresh view, replacing both the previous custom view and
            // customTitleView.
            customTitleView = View.inflate(this, R.layout.actionbar_title, null);
            TextView titleView = customTitleView.findViewById(R.id.actionTitle);
            titleView.setText(AppUtils.toLocalizedSpannable(title));
            // Screen readers get the title plus a suffix, separate from the displayed localized
            // text.
            titleView.setContentDescription(AppUtils.appendTitleSuffix(title, this));
            getSupportActionBar().setCustomView(customTitleView);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getExtraName());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Every lookup tolerates menus that lack the item, so subclasses may inflate any subset;
        // this one only updates the action view's description, not a title.
        MenuItem animatedaudio = menu.findItem(R.id.action_animattedaudio);
        if (animatedaudio != null && animatedaudio.getActionView() != null) {
            animatedaudio.getActionView().setContentDescription(AppUtils.getLocalizedText(R.string.action_audio, this));
        }

        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
        if (deleteMenuItem != null) {
            deleteMenuItem.setTitle(AppUtils.getLocalizedText(R.string.title_delete_this_item, this));
        }

        MenuItem tickMenuItem = menu.findItem(R.id.action_tick);
        if (tickMenuItem != null) {
            tickMenuItem.setTitle(AppUtils.getLocalizedText(R.string.action_tick, this));
        }

        MenuItem downloadMenuItem = menu.findItem(R.id.action_download);
        if (downloadMenuItem != null) {
            downloadMenuItem.setTitle(AppUtils.getLocalizedText(R.string.action_download, this));
        }

        MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        if (shareMenuItem != null) {
            shareMenuItem.setTitle(AppUtils.getLocalizedText(R.string.action_share, this));
        }

        MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);
        if (settingsMenuItem != null) {
            settingsMenuItem.setTitle(AppUtils.getLocalizedText(R.string.action_settings, this));
        }

        MenuItem titleMenuItem = menu.findItem(R.id.action_title);
        if (titleMenuItem != null) {
            View view = titleMenuItem.getActionView();
            // Without a custom view, the title item shows just the logo.
            if (getSupportActionBar().getCustomView() != null) {
                // Copy the action bar title; show the logo only when it is empty
                TextView actionBarTitle = getSupportActionBar().getCustomView().findViewById(R.id.actionTitle);
                ImageView actionBarLogo = view.findViewById(R.id.actionLogo);
                // For example, an activity opened with no "name" extra has an empty title, so the
                // logo becomes visible and the empty text is copied.
                if (actionBarTitle.getText().toString().equals(""))
                    actionBarLogo.setVisibility(View.VISIBLE);
                else
                    actionBarLogo.setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.actionTitle)).setText(actionBarTitle.getText());
            } else {
                ImageView actionBarLogo = view.findViewById(R.id.actionLogo);
                actionBarLogo.setVisibility(View.VISIBLE);
            }
        }
        // Returning true keeps the menu shown.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only when another activity sits below this one in the task does the home button get the
        // localized return description.
        if (!isTaskRoot()) {
            getSupportActionBar().setHomeActionContentDescription(AppUtils.toLocalizedSpannable(getResources().getString(R.string.title_return)));
        }
    }
}
