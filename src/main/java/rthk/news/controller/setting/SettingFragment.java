/*
 * Builds the settings screen by binding each row of the layout to a handler that reads or writes a
 * preference, opens a dialog, or launches another screen. Preferences are read from the default
 * SharedPreferences fetched in onCreate, so onCreate must run before onCreateView, and writes go
 * through AppUtils.saveSetting. The font-size and refresh-interval dialogs change the fontSize and
 * updateFrequency fields as items are tapped. They persist them only on Set and restore the
 * earlier value on Cancel. Outside "normal" mode, as given by AppUtils.getMode, the reset-tiles
 * row is hidden and three divider margins are removed.
 */
package rthk.news.controller.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.dashboard.DefaultTileLoader;
import rthk.news.controller.startup.StartUpTutorialActivity;
import rthk.news.model.Collections;
import rthk.news.model.traffic.HomeTrafficTile;
import rthk.news.model.videolive.HomeVideoLiveTile;
import rthk.news.util.AppUtils;

public class SettingFragment extends Fragment {
    private SharedPreferences prefs;
    /**
     * Holds the font size chosen in the dialog. onCreateView replaces this initial value with the
     * stored preference before any dialog can open.
     */
    private int fontSize = AppUtils.getMediumFontSize();

    /**
     * Refresh interval in milliseconds, holding 60000, 180000 or 300000 for the 1, 3 and 5 minute
     * choices.
     */
    private int updateFrequency = 0;
    private LinearLayout fontSizeLayout;
    private TextView fontSizeText;
    private LinearLayout resetHomeTilesLayout;
    private LinearLayout notificationLayout;
    private LinearLayout updateFrequencyLayout;
    private TextView updateFrequencyText;
    private LinearLayout mobileDataLayout;
    private CheckBox mobileDataCheckBox;
    private LinearLayout clearCacheLayout;
    private TextView clearCacheText;
    private LinearLayout tutorialLayout;
    private LinearLayout faqLayout;
    private LinearLayout feedbackLayout;

    /**
     * Factory returning a fresh fragment with no arguments.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Deletes the app's cache directory together with everything in it. Any exception is
     * swallowed, so the user gets no feedback either way.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: every child is removed before its parent, because a directory can only
     * be deleted once it is empty. The walk stops at the first failed child and returns false,
     * leaving the remaining entries in place. Otherwise the result is whether the argument itself
     * was deleted.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned here because onCreateView reads prefs straight away.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
    }

    /**
     * Wires the rows in layout order. Each section reads its preference once here, so a value
     * changed elsewhere only shows after the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated through data binding, but only the root view is used, and every child is then
        // looked up by id.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_setting, container, false);
        View v = binding.getRoot();

        // Marks the four section headers as headings for accessibility services.
        AppUtils.setAccessibilityHeading(v.findViewById(R.id.interfaceHeaderTxtView));
        AppUtils.setAccessibilityHeading(v.findViewById(R.id.newsHeaderTxtView));
        AppUtils.setAccessibilityHeading(v.findViewById(R.id.playbackHeaderTxtView));
        AppUtils.setAccessibilityHeading(v.findViewById(R.id.generalSettingHeaderTxtView));


        // Set Font size
        fontSize = prefs.getInt("fontsize", AppUtils.getDefaultFontSize());
        fontSizeText = v.findViewById(R.id.setting_font_size_TextView);
        // Maps the stored size to one of three labels. A stored value matching none of them leaves
        // the text as the layout set it.
        if (fontSize == AppUtils.getDefaultFontSize()) {
            fontSizeText.setText(AppUtils.toLocalizedSpannable(getResources().getString(R.string.title_small_font_size)));
        } else if (fontSize == AppUtils.getMediumFontSize()) {
            fontSizeText.setText(AppUtils.toLocalizedSpannable(getResources().getString(R.string.title_medium_font_size)));
        } else if (fontSize == AppUtils.getLargeFontSize()) {
            fontSizeText.setText(AppUtils.toLocalizedSpannable(getResources().getString(R.string.title_large_font_size)));
        }

        fontSizeLayout = v.findViewById(R.id.setting_font_size_LinearLayout);
        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.title_font_size));
                List<String> list = new ArrayList<>();
                list.add(getResources().getString(R.string.title_small_font_size));
                list.add(getResources().getString(R.string.title_medium_font_size));
                list.add(getResources().getString(R.string.title_large_font_size));
                final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
                // Snapshot of the size before the dialog opens, so Cancel can undo the changes
                // made by tapping items.
                final int position = fontSize;
                // No item is preselected (-1), and each tap writes straight into fontSize. For
                // example, tapping the third item sets it to AppUtils.getLargeFontSize() before
                // Set is pressed. Pressing Set without tapping anything saves the unchanged size
                // again.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                fontSize = AppUtils.getDefaultFontSize();
                                break;
                            case 1:
                                fontSize = AppUtils.getMediumFontSize();
                                break;
                            case 2:
                                fontSize = AppUtils.getLargeFontSize();
                                break;
                            default:
                                break;
                        }
                    }
                })
                        .setPositiveButton(getResources().getString(R.string.title_set), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored as a string tagged "int", then the row label is updated
                                // to match the new size.
                                AppUtils.saveSetting(getActivity(), "fontsize", fontSize + "", "int");
                                if (fontSize == AppUtils.getDefaultFontSize()) {
                                    fontSizeText.setText(getResources().getString(R.string.title_small_font_size));
                                } else if (fontSize == AppUtils.getMediumFontSize()) {
                                    fontSizeText.setText(getResources().getString(R.string.title_medium_font_size));
                                } else if (fontSize == AppUtils.getLargeFontSize()) {
                                    fontSizeText.setText(getResources().getString(R.string.title_large_font_size));
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Undoes any item taps made while the dialog was open.
                                fontSize = position;
                                return;
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // reset home tiles
        resetHomeTilesLayout = v.findViewById(R.id.setting_reset_home_tiles_LinearLayout);
        // The reset action exists only in "normal" mode, and the row is hidden otherwise.
        if (AppUtils.getMode(getActivity()).equals("normal")) {
            resetHomeTilesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.dialog_title_reset_home_tiles));
                    builder.setMessage(getString(R.string.dialog_desc_reset_home_tiles));
                    builder.setPositiveButton(getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The language defaults to "zh" and selects both the tile set to fetch
                            // and the preference key it is stored under.
                            final String language = prefs.getString("language", "zh");
                            DefaultTileLoader tileLoader = new DefaultTileLoader(getActivity(), language);
                            tileLoader.setCallback(new DefaultTileLoader.DefaultTileCallback() {
                                @Override
                                public void onResult(String result) {
                                    // An empty result leaves the stored tiles untouched and skips
                                    // the restart.
                                    if (!result.isEmpty()) {
                                        // Store the default tiles and rebuild the live video and traffic tiles from them
                                        String prefKey = language.equals("zh") ? "dashboard_tile_zh" : "dashboard_tile_en";
                                        // commit() writes synchronously, so the new tiles are
                                        // stored before the activity restarts below.
                                        SettingFragment.this.prefs.edit().putString(prefKey, result).commit();
                                        Gson gson = new Gson();
                                        // Parses the JSON array of tiles. Each tile's list index i
                                        // is passed into the live-video and traffic tiles rebuilt
                                        // below.
                                        List<Collections> keys = new ArrayList<Collections>(Arrays.asList(gson.fromJson(result, Collections[].class)));
                                        List<HomeVideoLiveTile> videoLiveTiles = new ArrayList<HomeVideoLiveTile>();
                                        HomeTrafficTile trafficTile = null;
                                        for (int i = 0; i < keys.size(); i++) {
                                            // Any category id containing "live" becomes a
                                            // live-video tile with its index. For the zh set, the
                                            // n2002 tile becomes the traffic tile with i / 3; for
                                            // example, index 7 gives 2 by integer division. If
                                            // there is no n2002 entry, trafficTile stays null and
                                            // null is what gets saved.
                                            if (keys.get(i).getCat_id().contains("live")) {
                                                videoLiveTiles.add(new HomeVideoLiveTile(keys.get(i).getCat_id(), i));
                                            } else if (language.equals("zh") && keys.get(i).getCat_id().equals("n2002")) {
                                                trafficTile = new HomeTrafficTile(keys.get(i).getCat_id(), i / 3, false);
                                            }
                                        }
                                        // Live-video tiles are saved for either language and the
                                        // traffic tile only for zh. MainActivity is then
                                        // restarted, which requires the host activity to be a
                                        // MainActivity.
                                        AppUtils.saveVideoLiveTiles(getActivity(), language, videoLiveTiles);
                                        if (language.equals("zh")) {
                                            AppUtils.saveTrafficTile(getActivity(), trafficTile);
                                        }
                                        ((MainActivity) getActivity()).restartActivity();
                                    }
                                }
                            });
                            // The callback above only runs once load() delivers a result.
                            tileLoader.load();
                        }
                    });
                    // Cancel simply closes the dialog with no other action.
                    builder.setNegativeButton(getString(R.string.dialog_button_cancel), null);
                    builder.show();
                }
            });
        } else {
            resetHomeTilesLayout.setVisibility(View.GONE);
        }

        // Outside normal mode the dividers have no margins
        if (!AppUtils.getMode(getActivity()).equals("normal")) {
            View nextDivider = v.findViewById(R.id.setting_Divider_1);
            // The cast requires this divider to sit inside a LinearLayout. The same margin reset
            // is repeated for dividers 2 and 3 further down.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextDivider.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            nextDivider.setLayoutParams(lp);
        }

        // Notification
        notificationLayout = v.findViewById(R.id.setting_notification_LinearLayout);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Android 8.0 (API 26) and later can open this app's notification settings
                // directly. Older versions fall back to the app's general details page, addressed
                // by a package: URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        // Update frequency

		updateFrequency = prefs.getInt("refreshfrequence", 60000);
        updateFrequencyText = v.findViewById(R.id.setting_update_frequency_TextView);
        // The stored value defaults to 60000 ms. As milliseconds, 180000 / 60000 gives 3 minutes
        // and 300000 / 60000 gives 5. One minute uses the singular unit string, and any other
        // stored value leaves the label as laid out.
        if (updateFrequency == 180000) {
            updateFrequencyText.setText(getResources().getString(R.string.description_update_frequency_every) + " 3 "
                    + getResources().getString(R.string.description_update_frequency_minutes));
        } else if (updateFrequency == 300000) {
            updateFrequencyText.setText(getResources().getString(R.string.description_update_frequency_every) + " 5 "
                    + getResources().getString(R.string.description_update_frequency_minutes));
        } else if (updateFrequency == 60000) {
            updateFrequencyText.setText(getResources().getString(R.string.description_update_frequency_every) + " 1 "
                    + getResources().getString(R.string.description_update_frequency_minute));
        }

        updateFrequencyLayout = v.findViewById(R.id.setting_update_frequency_LinearLayout);
        updateFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.title_update_frequency));
                List<String> list = new ArrayList<>();
                list.add("1 " + getResources().getString(R.string.description_update_frequency_minute));
                list.add("3 " + getResources().getString(R.string.description_update_frequency_minutes));
                list.add("5 " + getResources().getString(R.string.description_update_frequency_minutes));
                final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
                // Kept so Cancel can restore the interval changed by item taps.
                final int position = updateFrequency;
                // Item index maps to milliseconds: 0 to 60000, 1 to 180000, 2 to 300000. Nothing
                // is persisted until Set is pressed.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                updateFrequency = 60000;
                                break;
                            case 1:
                                updateFrequency = 180000;
                                break;
                            case 2:
                                updateFrequency = 300000;
                                break;
                            default:
                                break;
                        }
                    }
                })
                        .setPositiveButton(getResources().getString(R.string.title_set), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Persists the interval as an int preference and refreshes the
                                // label with the same wording used on load.
                                AppUtils.saveSetting(getActivity(), "refreshfrequence", updateFrequency + "", "int");
                                if (updateFrequency == 60000) {
                                    updateFrequencyText.setText(getResources().getString(R.string.description_update_frequency_every) + " 1 "
                                            + getResources().getString(R.string.description_update_frequency_minute));
                                } else if (updateFrequency == 180000) {
                                    updateFrequencyText.setText(getResources().getString(R.string.description_update_frequency_every) + " 3 "
                                            + getResources().getString(R.string.description_update_frequency_minutes));
                                } else if (updateFrequency == 300000) {
                                    updateFrequencyText.setText(getResources().getString(R.string.description_update_frequency_every) + " 5 "
                                            + getResources().getString(R.string.description_update_frequency_minutes));
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                updateFrequency = position;
                                return;
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        if (!AppUtils.getMode(getActivity()).equals("normal")) {
            View nextDivider = v.findViewById(R.id.setting_Divider_2);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextDivider.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            nextDivider.setLayoutParams(lp);
        }

        //usemobiledata
        mobileDataLayout = v.findViewById(R.id.setting_use_mobile_data_LinearLayout);
        mobileDataCheckBox = v.findViewById(R.id.setting_use_mobile_data_CheckBox);
        // The preference comes back as a string, so the flag is compared with "true", and any
        // other value unchecks the box.
        String useMobileData = AppUtils.getPreferenceValue(getActivity(), "usemobiledata", "false", "boolean");
        if (useMobileData.equals("true")) {
            mobileDataCheckBox.setChecked(true);
        } else {
            mobileDataCheckBox.setChecked(false);
        }

        // Fires for taps on the box and also for setChecked calls from the row click handler
        // below, since those change its state.
        mobileDataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AppUtils.saveSetting(getActivity(), "usemobiledata", "true", "boolean");
                } else {
                    // Turning the option off while the device is on mobile data halts audio. A
                    // playing stream that is not already paused is paused, and a buffering one is
                    // stopped. The toast is shown even when nothing was playing.
                    AppUtils.saveSetting(getActivity(), "usemobiledata", "false", "boolean");
                    // Mobile data is no longer allowed: stop any playback running over it
                    if (AppUtils.isMobileDataConnected(getActivity())) {
                        // The pause and stop calls below cast the host to MainActivity.
                        PlaybackState playbackState = PlaybackState.getInstance();
                        if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Playing) {
                            if (playbackState.getStreamInfo() != null && playbackState.getPlayPauseStatus() != PlaybackState.PlayPauseStatus.Pause) {
                                ((MainActivity) getActivity()).pauseAudioService();
                            }
                        } else if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Buffering) {
                            ((MainActivity) getActivity()).stopAudioService();
                        }
                        Toast.makeText(getActivity(), getString(R.string.dialog_title_use_mobile_data), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mobileDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag rather than the checkbox and flips it. setChecked triggers
                // the listener above, which saves the same value, so the save here repeats it.
                String useMobileData = AppUtils.getPreferenceValue(getActivity(), "usemobiledata", "false", "boolean");
                if (useMobileData.equals("true")) {
                    mobileDataCheckBox.setChecked(false);
                    AppUtils.saveSetting(getActivity(), "usemobiledata", "false", "boolean");
                } else {
                    mobileDataCheckBox.setChecked(true);
                    AppUtils.saveSetting(getActivity(), "usemobiledata", "true", "boolean");
                }

            }
        });

        if (!AppUtils.getMode(getActivity()).equals("normal")) {
            View nextDivider = v.findViewById(R.id.setting_Divider_3);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextDivider.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            nextDivider.setLayoutParams(lp);
        }

        // Clear cache
        clearCacheLayout = v.findViewById(R.id.setting_clear_cache_LinearLayout);
        clearCacheText = v.findViewById(R.id.setting_clear_cache_TextView);
        clearCacheText.setText(getString(R.string.title_clear_cache));
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.title_clear_cache));
                builder.setMessage(getResources().getString(R.string.title_alert_dialog_clear_cache));
                // Not cancelable, so the dialog closes only through OK or Cancel, not through back
                // or an outside tap.
                builder.setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the main thread and removes the whole cache directory.
                                clearCache(getActivity());
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        tutorialLayout = v.findViewById(R.id.setting_tutorial_LinearLayout);
        tutorialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), StartUpTutorialActivity.class);
                // Sets is_from_startup to false for this launch.
                i.putExtra("is_from_startup", false);
                startActivity(i);
            }
        });

        // FAQ
        faqLayout = v.findViewById(R.id.setting_faq_LinearLayout);
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(getActivity(), FAQActivity.class);
                startActivity(i);

            }
        });

        // Feedback
        feedbackLayout = v.findViewById(R.id.setting_feedback_LinearLayout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageInfo pInfo = null;
                try {
                    // The package lookup is needed only for versionName. If it throws, the error
                    // is logged and no email is started.
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                    // ACTION_SENDTO with a bare mailto: URI is handled by email apps. The
                    // recipient and subject are prefilled, and the body lists the device model,
                    // the Android release and this app's versionName.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"webmaster@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.title_feedback_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, "a. " + getResources().getString(R.string.title_feedback_device) + ": Android " +
                            Build.MODEL + "\n" + "b. " + getResources().getString(R.string.title_feedback_firmware) + ": " +
                            Build.VERSION.RELEASE + "\n" + "c. " + getResources().getString(R.string.title_feedback_version) +
                            ": " + pInfo.versionName + "\n");
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        return v;
    }

}
