/*
 * Shows a two-page swipe tutorial in the stored language. onCreate records the tutorial as done,
 * fills a ViewPager through the inner adapter, and keeps the title, description and two page
 * indicators in step with the selected page. The "is_from_startup" launch extra decides the exits:
 * from start-up, skip opens the main screen and back returns to the language screen; otherwise
 * both simply close this one. onResume plays the flip-in that pairs with the start-up screen's
 * flip-out.
 */
package rthk.news.controller.startup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import rthk.news.LocaleContext;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.customview.FlipAnimationHelper;
import rthk.news.util.AppUtils;

public class StartUpTutorialActivity extends AbsActivity {
    private SharedPreferences preferences;
    private TextView titleText;
    private TextView descriptionText;
    private Button skipButton;
    private ImageView firstIndicator;
    private ImageView secondIndicator;
    private ViewPager viewPager;
    private Intent launchIntent;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language saved in the default preferences, falling back
        // to "zh", so resources resolved in this activity use the chosen language.
        super.attachBaseContext(LocaleContext.wrap(newBase, PreferenceManager.getDefaultSharedPreferences(newBase).getString("language", "zh"), true));
    }

    /**
     * Sets the tutorial image for pages 0 and 1; any other position leaves the layout's image as
     * it is, which cannot arise while the adapter reports two pages.
     */
    public void setPageImage(int position, View content) {
        ImageView detailImage = content.findViewById(R.id.detail_tutorial_ImageView);

        switch (position) {
            case 0: {
                detailImage.setImageResource(R.drawable.tutorial_1);
                break;
            }
            case 1: {
                detailImage.setImageResource(R.drawable.tutorial_2);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A missing extra counts as false here, so only a start-up launch reopens StartUpActivity,
        // which clears and re-resolves the language when it is created.
        if(launchIntent.getBooleanExtra("is_from_startup", false)) {
            Intent intent = new Intent();
            intent.setClass(StartUpTutorialActivity.this, StartUpActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_tutorial);
        // Kept in a field because the back and skip handlers read its extras long after onCreate.
        launchIntent = getIntent();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The tutorial counts as done as soon as it opens, not when the user reaches the end or
        // skips it.
        preferences.edit().putBoolean("is_tutorial_done", true).apply();

        getSupportActionBar().hide();

        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter();

        viewPager = findViewById(R.id.tutorial_startup_ViewpagerLayout);
        viewPager.setAdapter(tutorialPagerAdapter);
        viewPager.setCurrentItem(0);
        firstIndicator = findViewById(R.id.tutorial_startup_Indicator_1);
        secondIndicator = findViewById(R.id.tutorial_startup_Indicator_2);
        firstIndicator.setSelected(true);
        secondIndicator.setSelected(false);

        // The listener is registered before titleText and descriptionText are assigned; this works
        // because it only runs on page changes, which come after onCreate has returned.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Cases 0 and 1 cover both pages of the adapter; any other position would blank
                // both texts.
                String title="",description="";
                switch (position) {
                    case 0: {
                        title = getResources().getString(R.string.title_tutorial_switch);
                        description = getResources().getString(R.string.description_tutorial_switch);
                        firstIndicator.setSelected(true);
                        secondIndicator.setSelected(false);

                        break;
                    }
                    case 1: {
                        title = getResources().getString(R.string.title_tutorial_delete);
                        description = getResources().getString(R.string.description_tutorial_delete);
                        firstIndicator.setSelected(false);
                        secondIndicator.setSelected(true);
                        break;
                    }
                }
                titleText.setText(title);
                descriptionText.setText(description);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        titleText = findViewById(R.id.tutorial_startup_page_title_TextView);
        descriptionText = findViewById(R.id.tutorial_startup_page_description_TextView);

        skipButton = findViewById(R.id.tutorial_startup_page_skill_Button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.saveSetting(StartUpTutorialActivity.this, "firsttouse", "false", "boolean");
                // The extra must be present and true, so a launch without it only closes the
                // tutorial; first use is marked done either way.
                if (launchIntent.hasExtra("is_from_startup") && launchIntent.getBooleanExtra("is_from_startup", true)) {
                    Intent intent = new Intent();
                    intent.setClass(StartUpTutorialActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Called on every resume, not only the first, and before super.onResume.
        FlipAnimationHelper.flipIn(
                findViewById(R.id.flipContainer),
                getWindowManager()
        );
        super.onResume();
    }

    /**
     * Serves exactly two pages, each a freshly inflated tutorial layout; the page object is the
     * view itself, so isViewFromObject is an identity check.
     */
    public class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and then added to the container at index 0; destroyItem
            // removes the same view object returned here.
            View content = inflater.inflate(R.layout.pageitem_tutorial_detail, null);
            container.addView(content, 0);
            setPageImage(position, content);
            return content;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter contributes no saved state.
            return null;
        }
    }
}
