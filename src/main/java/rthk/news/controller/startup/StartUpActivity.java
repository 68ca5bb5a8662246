/*
 * Lets a first-run user pick the news language and a normal or simple display mode, then sends
 * them on. onCreate clears the stored language and calls setupViews. setupViews resolves the
 * language, using the device locale when the stored value is empty, then inflates the layout,
 * marks the current choices and wires the click handlers. A language tap saves the choice and
 * calls setupViews again, so the layout is rebuilt. The start button refreshes the push
 * subscription for the saved language, then opens the tutorial with a flip animation in normal
 * mode without accessibility services; otherwise it marks setup done and opens the main screen.
 */
package rthk.news.controller.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Locale;

import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.customview.FlipAnimationHelper;
import rthk.news.notification.AwsSnsManager;
import rthk.news.util.AppUtils;

public class StartUpActivity extends AbsActivity {
    private SharedPreferences preferences;
    private Button startButton;
    /**
     * Holds the language resolved by setupViews, "zh" or "en"; the first call replaces the initial
     * value.
     */
    private String language = "zh";

    /**
     * Runs on create and again after each language tap, so it must be safe to repeat: every call
     * re-inflates the content view and attaches fresh listeners to the new views.
     */
    public void setupViews() {

        // An empty stored value, which onCreate saves before the first call, means no choice yet,
        // so the device locale decides: a Chinese locale gives "zh" and any other gives "en". A
        // non-empty value, such as the one a language tap saves, is kept.
        if (preferences.getString("language", "zh").equals("")) {
            if (Locale.getDefault().getLanguage().equals("zh")) {
                language = "zh";
            } else {
                language = "en";
            }
        } else {
            language = preferences.getString("language", "zh");
        }
        // Stores the resolved value so later reads, such as AppUtils.getLanguage at the start
        // button, see a concrete language rather than the empty one.
        AppUtils.saveSetting(this, "language", language, "string");

        setContentView(R.layout.activity_start_up);
        getSupportActionBar().hide();

        final RelativeLayout chineseLayout = findViewById(R.id.startup_select_chinese_RelativeLayout);
        final ImageView chineseImage = findViewById(R.id.startup_select_chinese_ImageView);
        final RelativeLayout englishLayout = findViewById(R.id.startup_select_english_RelativeLayout);
        final ImageView englishImage = findViewById(R.id.startup_select_english_ImageView);

        // Anything other than "zh" is treated as English here, so the value saved is always one of
        // the two.
        if (language.equals("zh")) {
            chineseImage.setSelected(true);
            englishImage.setSelected(false);
            AppUtils.saveSetting(StartUpActivity.this, "language", "zh", "string");
        } else {
            chineseImage.setSelected(false);
            englishImage.setSelected(true);
            AppUtils.saveSetting(StartUpActivity.this, "language", "en", "string");
        }

        // The tap saves the language before calling setupViews, which then reads it back through
        // the non-empty branch above.
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chineseImage.setSelected(true);
                englishImage.setSelected(false);
                AppUtils.saveSetting(StartUpActivity.this, "language", "zh", "string");
                setupViews();
            }
        });

        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chineseImage.setSelected(false);
                englishImage.setSelected(true);
                AppUtils.saveSetting(StartUpActivity.this, "language", "en", "string");
                setupViews();
            }
        });


        final LinearLayout normalModeLayout = findViewById(R.id.startup_select_normal_mode_LinearLayout);
        final ImageView normalModeImage = findViewById(R.id.startup_select_normal_mode_ImageView);
        final LinearLayout simpleModeLayout = findViewById(R.id.startup_select_simple_mode_LinearLayout);
        final ImageView simpleModeImage = findViewById(R.id.startup_select_simple_mode_ImageView);

        // Every call resets the mode to normal, so the rebuild after a language tap also drops an
        // earlier simple-mode choice; only the normal image is marked here.
        normalModeImage.setSelected(true);
        AppUtils.saveSetting(StartUpActivity.this, "mode", "normal", "string");

        normalModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalModeImage.setSelected(true);
                simpleModeImage.setSelected(false);
                AppUtils.saveSetting(StartUpActivity.this, "mode", "normal", "string");
            }
        });

        simpleModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalModeImage.setSelected(false);
                simpleModeImage.setSelected(true);
                AppUtils.saveSetting(StartUpActivity.this, "mode", "simple", "string");
            }
        });

        // The start button reads both settings back through AppUtils, so it acts on whatever the
        // taps above last saved.
        startButton = findViewById(R.id.startup_to_use_Button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription update has its own try block, so any failure there is only
                // printed and the navigation below still happens.
                try {
                    AppUtils.log("UpdateSubscription", "UpdateSubscription after choose lang");

                    AwsSnsManager snsManager = new AwsSnsManager(StartUpActivity.this);
                    snsManager.updateSubscription(
                            AppUtils.getLanguage(StartUpActivity.this).equals("en") ? AwsSnsManager.TopicLanguage.EN : AwsSnsManager.TopicLanguage.ZH
                    );
                } catch (Exception e){
                    e.printStackTrace();
                }

                final boolean accessibilityEnabled = AppUtils.isAccessibilityEnabled(StartUpActivity.this);
                // Only normal mode with no accessibility service shows the tutorial; for example
                // mode "simple", or an enabled accessibility service, goes straight to
                // MainActivity.
                if (AppUtils.getMode(StartUpActivity.this).equals("normal") && !accessibilityEnabled) {

                    final Intent intent = new Intent(StartUpActivity.this, StartUpTutorialActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // StartUpTutorialActivity reads this extra to decide where its back and skip
                    // buttons lead.
                    intent.putExtra("is_from_startup", true);

                    // The tutorial is started halfway through the flip, and this screen finishes
                    // only once the flip completes.
                    FlipAnimationHelper.flipOutWithListener(
                            findViewById(R.id.flipContainer),
                            getWindowManager(),
                            new FlipAnimationHelper.FlipListener() {
                                @Override
                                public void onFlipHalfway() {
                                    startActivity(intent);
                                }

                                @Override
                                public void onFlipComplete() {
                                    finish();
                                }
                            }
                    );

                } else {
                    // Skipping the tutorial still records both first use and tutorial completion,
                    // which the tutorial path records in its own screen.
                    AppUtils.saveSetting(StartUpActivity.this, "firsttouse", "false", "boolean");
                    AppUtils.saveSetting(StartUpActivity.this, "is_tutorial_done", "true", "boolean");

                    Intent intent = new Intent();
                    intent.setClass(StartUpActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving setup; setCancelable(false) means only the two
        // buttons dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(StartUpActivity.this);
        String title = getResources().getString(R.string.title_dialog_exit);
        builder.setTitle(title);

        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing the stored language makes setupViews pick it from the device locale each time
        // this screen is created, discarding any earlier choice.
        AppUtils.saveSetting(this, "language", "", "string");
        setupViews();
    }
}
