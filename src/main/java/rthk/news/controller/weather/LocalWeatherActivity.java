/*
 * Shows the local weather screen from forecasts held in NewsDataCache, in one of two layouts
 * picked by AppUtils.getMode: "normal" or anything else (simple mode). onCreate shows either a
 * retry layout when there is no network or a weather layout. In normal mode, initViews wires a
 * pull-to-refresh frame whose refresh runs loadWeather, which calls refreshWeather on success to
 * redraw from the cache; refreshWeather fills the header and warnings and passes the multi-day
 * list to showForecast. Alongside, the activity follows a background audio service: onStart binds
 * a BgAudioServiceAdapter, onStop unbinds it, and onMessage and onErrorMessage update the
 * PlaybackState singleton and the action bar's audio animation.
 */
package rthk.news.controller.weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.customview.ExpandedListView;
import rthk.news.customview.LocaleSpanTextView;
import rthk.news.customview.QuickReturnScrollViewActivity;
import rthk.news.model.weather.BasicWeather;
import rthk.news.model.weather.LocalWeatherForecast;
import rthk.news.model.weather.SeveralDaysWeatherForecast;
import rthk.news.model.weather.SeveralDaysWeatherForecastWeatherForecast;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;

public class LocalWeatherActivity extends QuickReturnScrollViewActivity implements AudioServiceListener, View.OnClickListener {

    /**
     * Obtained once from PlaybackState.getInstance(); every player and pause change made by the
     * audio callbacks goes through this object.
     */
    private PlaybackState playbackState = PlaybackState.getInstance();

    /**
     * Assigned only in initViews, so it stays null in simple mode and on the no-network layout;
     * only the normal-mode paths call it without a null check.
     */
    private PtrClassicFrameLayout pullToRefreshLayout;

    /**
     * Resets the player to idle, paused and no stream. onMessage calls this with a null message
     * when no stream info arrives; then the state is reset quietly, with no toast and no menu
     * rebuild.
     */
    @Override
    public void onErrorMessage(Message msg) {
        playbackState.setPlayerIdle();
        playbackState.setPaused();
        playbackState.setStreamInfo(null);
        if(msg != null) {
            Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();
            // Rebuilding the options menu makes onCreateOptionsMenu run again, so the audio menu
            // item is set up against the reset state.
            invalidateOptionsMenu();
        }
    }

    /**
     * Fetches all forecasts. Only on success is the screen redrawn from NewsDataCache; on failure
     * the pull header closes, a toast appears and the shown data stays.
     */
    private void loadWeather() {
        String language = AppUtils.getLanguage(LocalWeatherActivity.this);
        // The app language is handed to the loader, so the fetched bulletins match the language
        // the screen formats dates in.
        WeatherForecastLoader weatherLoader = new WeatherForecastLoader(LocalWeatherActivity.this, language);
        weatherLoader.setResultListener(new WeatherForecastLoader.ResultListener() {
            @Override
            public void onResult(boolean success) {
                // On success the cache is expected to hold fresh data; refreshWeather reads it
                // back and, in normal mode, closes the pull header itself.
                if (success)
                    refreshWeather();
                else {
                    // refreshWeather is not called on failure, so the header must be closed here
                    // or it would stay open.
                    pullToRefreshLayout.refreshComplete();
                    Toast.makeText(LocalWeatherActivity.this,
                            "Weather info unavailable temporary, please try again later", Toast.LENGTH_LONG
                    ).show();
                }
            }
        });
        // Fetching starts here; the outcome comes back only through the listener set above.
        weatherLoader.loadAll();
    }

    /**
     * Builds one centred warning line from the string resource named "weather_desc_" plus the
     * code, e.g. code 12 looks up weather_desc_12 and appends warning_msg_suffix. If no such
     * string exists, getIdentifier gives 0 and the view is returned with no text.
     */
    private TextView createWarningTextView(String weatherCode) {
        TextView txtWarning = new LocaleSpanTextView(this);

        txtWarning.setGravity(Gravity.CENTER);
        txtWarning.setTextColor(getResources().getColor(R.color.Primary));
        txtWarning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        int resId = getResources().getIdentifier("weather_desc_" + weatherCode, "string", getPackageName());
        if (resId != 0) {
            txtWarning.setText(getString(resId) + " " + getString(R.string.warning_msg_suffix));
        }
        return txtWarning;
    }

    private void showForecast(List<SeveralDaysWeatherForecastWeatherForecast> forecastList) {
        // A null list leaves the rows already on screen in place.
        if (forecastList == null) return;

        LinearLayout forecastLinearLayout = findViewById(R.id.forecastLinearLayout);
        // Old rows are removed first so that repeated refreshes replace the list rather than
        // append to it.
        forecastLinearLayout.removeAllViews();
        for (int i = 0; i < forecastList.size(); i++) {
            LayoutInflater inflater = getLayoutInflater();
            View listItemView = null;
            // Each forecast entry gets its own inflated row, using the full or the simple-mode row
            // layout.
            if (AppUtils.getMode(this).equals("normal")) {
                listItemView = inflater.inflate(R.layout.listitem_weather_forecast, null, false);
            } else {
                listItemView = inflater.inflate(R.layout.listitem_weather_forecast_simplemode, null, false);
            }
            TextView temperatureTextView = listItemView.findViewById(R.id.temperatureTextView);
            TextView dateTextView = listItemView.findViewById(R.id.dateTextView);

            String destinationDateFormat = getString(R.string.head_date_format);
            // The input pattern expects a fixed +08:00 offset; the output format comes from
            // head_date_format in normal mode and listitem_date_format_sm otherwise.
            if(!AppUtils.getMode(this).equals("normal")) destinationDateFormat = getString(R.string.listitem_date_format_sm);
            String dateStr = AppUtils.reformatDate(
                    forecastList.get(i).getValidTime().getStartTime(),
                    "yyyy-MM-dd'T'HH:mm:ss+08:00",
                    destinationDateFormat,
                    AppUtils.getLanguage(this));
            try {
                // In simple mode the text is split on commas: the first part is upper-cased and
                // only the second part is kept, e.g. "abc,def" becomes "ABC,def" and a third part
                // would be dropped. In normal mode with English, only the first three characters
                // are upper-cased.
                if (!AppUtils.getMode(this).equals("normal")) {
                    String[] dates = dateStr.split(",");
                    dateStr = dates[0].toUpperCase() + "," + dates[1];
                } else if (AppUtils.getLanguage(this).equals("en")) {
                    dateStr = dateStr.substring(0, 3).toUpperCase() + dateStr.substring(3);
                }
            } catch (Exception e) {}
            dateTextView.setText(dateStr);

            // Both start empty, so a row without an "N" or "X" reading shows one side of the " ~ "
            // blank.
            String minimumTemperature = "";
            String maximumTemperature = "";

            //Set Temperature:
            for (int j = 0; j < forecastList.get(i).getTemperatureInformation().size(); j++) {
                // Type "N" fills the minimum and "X" the maximum; other types are ignored, and a
                // later entry of the same type overwrites an earlier one.
                if (forecastList.get(i).getTemperatureInformation().get(j).getType().equals("N")) {
                    minimumTemperature = forecastList.get(i).getTemperatureInformation().get(j).getReading().getMeasure() + getString(R.string.suffix_temperature);
                } else if (forecastList.get(i).getTemperatureInformation().get(j).getType().equals("X")) {
                    maximumTemperature = forecastList.get(i).getTemperatureInformation().get(j).getReading().getMeasure() + getString(R.string.suffix_temperature);
                }

                //Set Weather Icon
                if (AppUtils.getMode(this).equals("normal")) {
                    String iconUrl = forecastList.get(i).getWeatherIcon().getUrl();
                    // The code is the two characters just before the last ".png", e.g. a URL
                    // ending "pic50.png" gives "50". A URL without ".png" makes substring throw,
                    // and that error reaches refreshWeather's catch.
                    String weatherCode = iconUrl.substring(iconUrl.lastIndexOf(".png") - 2, iconUrl.lastIndexOf(".png"));
                    int resourceId = getResources().getIdentifier("ic_weather_home_" + weatherCode, "drawable", getPackageName());
                    ImageView weatherIconImageView = listItemView.findViewById(R.id.weatherIconImageView);
                    weatherIconImageView.setImageResource(resourceId);
                    weatherIconImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // The icon's spoken description comes from the string resource built from the
                    // same two-character code.
                    weatherIconImageView.setContentDescription(AppUtils.getLocalizedText(getResources().getIdentifier("weather_desc_" + weatherCode, "string", getPackageName()), weatherIconImageView.getContext()));
                }
            }
            temperatureTextView.setText(minimumTemperature + " ~ " + maximumTemperature);
            // The spoken text fills the weather_temperature_range format with the minimum first
            // and the maximum second.
            temperatureTextView.setContentDescription(AppUtils.toLocalizedSpannable(String.format(getString(R.string.weather_temperature_range), minimumTemperature, maximumTemperature)));

            forecastLinearLayout.addView(listItemView);
        }
    }

    /**
     * Set only in initViews and made visible only at the end of a normal-mode refresh.
     */
    ScrollView scrollView;

    /**
     * Normal mode only: sets the layout, wires the regional weather button and the pull-to-refresh
     * frame, then draws whatever the cache already holds.
     */
    private void initViews() {
        setContentView(R.layout.activity_local_weather);

        scrollView = findViewById(R.id.localWeather_ScrollView);

        ExpandedListView weatherForecastListView = findViewById(R.id.forecastListView);
        // The forecast rows are not put in this list view; showForecast fills forecastLinearLayout
        // instead, and this view only has its divider removed.
        weatherForecastListView.setDividerHeight(0);

        Button regionWeatherButton = findViewById(R.id.regionWeatherButton);

        regionWeatherButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                 Intent i = new Intent(LocalWeatherActivity.this, RegionalWeatherActivity.class);
                 startActivity(i);
            }
        });

        pullToRefreshLayout = findViewById(R.id.local_weather_PullToRefreshView);
        pullToRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The network is checked before fetching. Without one the header closes at once;
                // otherwise loadWeather's listener or refreshWeather closes it.
                if (AppUtils.isNetworkAvailable(LocalWeatherActivity.this)) {
                    loadWeather();
                } else {
                    pullToRefreshLayout.refreshComplete();
                    Toast.makeText(LocalWeatherActivity.this, getString(R.string.title_no_network), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library default lets a pull start only when the content cannot scroll
                // further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // With resistance 1.7 the header moves slower than the finger, and it must be pulled to
        // 1.2 times its height to trigger a refresh.
        pullToRefreshLayout.setResistance(1.7f);
        pullToRefreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);

        pullToRefreshLayout.setDurationToClose(200);
        pullToRefreshLayout.setDurationToCloseHeader(1000);

        // With pull-to-refresh off, the refresh starts on release rather than as soon as the
        // threshold is crossed, and the header stays shown while loading.
        pullToRefreshLayout.setPullToRefresh(false);
        pullToRefreshLayout.setKeepHeaderWhenRefresh(true);

        // This first draw uses cached data only; if the cache is empty the resulting exceptions
        // are caught inside refreshWeather.
        refreshWeather();
    }

    private void refreshWeather() {
        // Any exception here, including nulls from an empty NewsDataCache, is printed and ends a
        // pull in progress. Views set before the failure keep the new values, and later ones keep
        // the old values.
        try {
            // All three bulletins are read before any view changes, and each branch uses the view
            // ids of its own mode's layout.
            BasicWeather basicWeather = NewsDataCache.getInstance().getBasicWeather();
            LocalWeatherForecast localWeatherForecast = NewsDataCache.getInstance().getLocalWeatherForecast();

            SeveralDaysWeatherForecast severalDaysWeatherForecast = NewsDataCache.getInstance().getSeveralDaysWeatherForecast();
            if (AppUtils.getMode(this).equals("normal")) {
                TextView dateTextView = findViewById(R.id.dateTextView);
                ImageView weatherIconImageView = findViewById(R.id.weatherIconImageView);
                TextView temperatureTxt = findViewById(R.id.temperatureTextView);
                TextView humidityTxt = findViewById(R.id.humidityTextView);
                TextView uvIndexTextView = findViewById(R.id.ultravioletTextView);
                LinearLayout local_weather_warning_LinearLayout = findViewById(R.id.local_weather_warning_LinearLayout);
                LinearLayout warningMessageLayout = findViewById(R.id.warningMessageLayout);
                // The warning texts are cleared on each refresh so they do not accumulate across
                // pulls.
                warningMessageLayout.removeAllViews();
                TextView weatherDescTextView = findViewById(R.id.weatherDescriptionTextView);
                TextView severalDaysWeatherHeadTextView = findViewById(R.id.severalDaysWeatherHeadTextView);

                dateTextView.setText(
                        AppUtils.reformatDate(
                                localWeatherForecast.getBulletinHeader().getBulletinTime(),
                                "yyyy-MM-dd'T'HH:mm:ss+08:00",
                                getString(R.string.head_date_format),
                                AppUtils.getLanguage(this))
                );

                // A null icon number hides the main icon; otherwise the drawable "ic_weather_"
                // plus the number is shown and made visible again.
                if (basicWeather.getGeneral_icon_no() != null) {
                    weatherIconImageView.setImageResource(getResources().getIdentifier("ic_weather_" + basicWeather.getGeneral_icon_no(), "drawable", getPackageName()));
                    weatherIconImageView.setContentDescription(AppUtils.getLocalizedText(getResources().getIdentifier("weather_desc_" + basicWeather.getGeneral_icon_no(), "string", getPackageName()), weatherIconImageView.getContext()));
                    weatherIconImageView.setVisibility(View.VISIBLE);
                } else {
                    weatherIconImageView.setVisibility(View.GONE);
                }

                // Show other information
                temperatureTxt.setText(basicWeather.getTemperature() + getString(R.string.suffix_temperature));
                temperatureTxt.setContentDescription(AppUtils.toLocalizedSpannable(String.format(getString(R.string.weather_temperature), basicWeather.getTemperature())));
                humidityTxt.setText(basicWeather.getHumidity() + "%");
                humidityTxt.setContentDescription(AppUtils.toLocalizedSpannable(String.format(getString(R.string.weather_humidity), basicWeather.getHumidity())));
                uvIndexTextView.setText(basicWeather.getUltraviolet());
                uvIndexTextView.setContentDescription(AppUtils.toLocalizedSpannable(String.format(getString(R.string.weather_uv), basicWeather.getUltraviolet())));

                ImageView warningIconImageView_1 = findViewById(R.id.warning_icon_ImageView_1);
                // All four slots are hidden first, so a slot not filled this time does not keep an
                // icon from an earlier refresh.
                warningIconImageView_1.setVisibility(View.GONE);
                ImageView warningIconImageView_2 = findViewById(R.id.warning_icon_ImageView_2);
                warningIconImageView_2.setVisibility(View.GONE);
                ImageView warningIconImageView_3 = findViewById(R.id.warning_icon_ImageView_3);
                warningIconImageView_3.setVisibility(View.GONE);
                ImageView warningIconImageView_4 = findViewById(R.id.warning_icon_ImageView_4);
                warningIconImageView_4.setVisibility(View.GONE);

                ImageView[] warningIconImageViews = new ImageView[]{warningIconImageView_1, warningIconImageView_2, warningIconImageView_3, warningIconImageView_4};
                if (basicWeather.getWarning_icons_number().size() != 0) {
                    int drawableResourceId;
                    // At most four warnings are shown, e.g. six codes show the first four; the
                    // rest also get no message line.
                    int warningCount = basicWeather.getWarning_icons_number().size() <= 4 ? basicWeather.getWarning_icons_number().size() : 4;
                    for (int i = 0; i < warningCount; i++) {
                        // Normal mode uses "ic_weather_" drawables, while simple mode uses
                        // "ic_weather_home_".
                        drawableResourceId = getResources().getIdentifier("ic_weather_" + basicWeather.getWarning_icons_number().get(i), "drawable", getPackageName());
                        warningIconImageViews[i].setImageResource(drawableResourceId);
                        int id = getResources().getIdentifier("weather_desc_" + basicWeather.getWarning_icons_number().get(i), "string", getPackageName());
                        if (id != 0) {
                            // The description is set only when a matching string exists; otherwise
                            // the slot keeps its earlier description.
                            warningIconImageViews[i].setContentDescription(getString(id));
                        }
                        warningIconImageViews[i].setVisibility(View.VISIBLE);

                        warningMessageLayout.addView(createWarningTextView(basicWeather.getWarning_icons_number().get(i)));
                    }
                    local_weather_warning_LinearLayout.setVisibility(View.VISIBLE);
                    // When AppUtils.isAccessibilityEnabled is true, the icon strip stays hidden
                    // even with warnings, though the message lines above are still added.
                    if (AppUtils.isAccessibilityEnabled(this)) {
                        local_weather_warning_LinearLayout.setVisibility(View.GONE);
                    }
                } else {
                    // With no warnings, all four icons are cleared and the strip is hidden.
                    for (int i = 0; i < 4; i++) {
                        warningIconImageViews[i].setImageDrawable(null);
                    }
                    local_weather_warning_LinearLayout.setVisibility(View.GONE);
                }

                // The forecast description and the outlook are shown together, separated by a line
                // break.
                weatherDescTextView.setText(localWeatherForecast.getWeatherForecast().getWeatherDescription() + "\n" + localWeatherForecast.getOutlook());
                severalDaysWeatherHeadTextView.setText(severalDaysWeatherForecast.getBulletinHeader().getBulletinName().toUpperCase());
                showForecast(severalDaysWeatherForecast.getWeatherForecast());

                // Reached only if everything above succeeded, so the header closes here and the
                // scroll view becomes visible only after a full fill.
                pullToRefreshLayout.refreshComplete();
                scrollView.setVisibility(View.VISIBLE);
            } else {
                // In simple mode the progress bar is hidden and the content shown only at the end
                // of this branch.
                View localWeatherScrollView = findViewById(R.id.scrollView);
                ProgressBar LW_ProgressBar = findViewById(R.id.regional_weather_ProgressBar);
                TextView dateTextView = findViewById(R.id.dateTextView);
                ImageView weatherIconImageView = findViewById(R.id.weatherIconImageView);
                TextView currentTemperatureTxt = findViewById(R.id.local_weather_temperature_TextView);
                TextView currentHumidityTxt = findViewById(R.id.local_weather_humidity_TextView);
                TextView uvIndexTextView = findViewById(R.id.local_weather_uv_TextView);
                View weatherWarningDividerView = findViewById(R.id.weatherWarningDivider);
                // The divider and the warning strip start hidden and are shown again only when at
                // least one warning is drawn below.
                weatherWarningDividerView.setVisibility(View.GONE);
                LinearLayout local_weather_warning_LinearLayout = findViewById(R.id.local_weather_warning_LinearLayout);
                local_weather_warning_LinearLayout.setVisibility(View.GONE);
                TextView forecastDescTextView = findViewById(R.id.local_weather_forecast_description_TextView);
                TextView regionalWeatherTextView = findViewById(R.id.local_weather_region_weather_TextView);
                TextView severalDaysWeatherTextView = findViewById(R.id.local_weather_several_days_weather_TextView);

                dateTextView.setText(
                        AppUtils.reformatDate(
                                localWeatherForecast.getBulletinHeader().getBulletinTime(),
                                "yyyy-MM-dd'T'HH:mm:ss+08:00",
                                getString(R.string.head_date_format),
                                AppUtils.getLanguage(this))
                );

                if (basicWeather.getGeneral_icon_no() != null) {
                    weatherIconImageView.setImageResource(getResources().getIdentifier("ic_weather_" + basicWeather.getGeneral_icon_no(), "drawable", getPackageName()));
                    weatherIconImageView.setContentDescription(AppUtils.getLocalizedText(getResources().getIdentifier("weather_desc_" + basicWeather.getGeneral_icon_no(), "string", getPackageName()), weatherIconImageView.getContext()));
                } else {
                    // This branch never sets the icon visible again, so once hidden it stays
                    // hidden for the rest of the activity.
                    weatherIconImageView.setVisibility(View.GONE);
                }

                // Show other information
                currentTemperatureTxt.setText(basicWeather.getTemperature() + getString(R.string.suffix_temperature));
                // Unlike normal mode, these spoken descriptions are plain formatted strings that
                // are not passed through toLocalizedSpannable.
                currentTemperatureTxt.setContentDescription(String.format(getString(R.string.weather_temperature), basicWeather.getTemperature()));
                currentHumidityTxt.setText(basicWeather.getHumidity() + "%");
                currentHumidityTxt.setContentDescription(String.format(getString(R.string.weather_humidity_simple_mode), basicWeather.getHumidity()));

                // A non-numeric UV value throws NumberFormatException here. Bands: 0–2 give index
                // 0, 3–5 give 1, 6–7 give 2, 8–10 give 3, and above 10 give 4; e.g. UV 6 gives
                // index 2. title_uv_index needs at least five entries, and negative values fall
                // into index 0.
                int intUV = Integer.parseInt(basicWeather.getUltraviolet());
                String[] uvIndexArray = getResources().getStringArray(R.array.title_uv_index);
                int uvRiskIndex = 0;
                if (intUV > 2) {
                    if (intUV > 2 && intUV <= 5) {
                        uvRiskIndex = 1;
                    } else if (intUV > 5 && intUV <= 7) {
                        uvRiskIndex = 2;
                    } else if (intUV > 7 && intUV <= 10) {
                        uvRiskIndex = 3;
                    } else if (intUV > 10) {
                        uvRiskIndex = 4;
                    }
                }

                // Shows the number and its band label, e.g. "6 (" plus the third label plus ")".
                uvIndexTextView.setText(intUV + " (" + uvIndexArray[uvRiskIndex] + ")");

                if (basicWeather.getWarning_icons_number().size() != 0) {
                    LinearLayout warningIconLayoutArray[] = new LinearLayout[4];
                    warningIconLayoutArray[0] = findViewById(R.id.warning_icon_LinearLayout_1);
                    warningIconLayoutArray[1] = findViewById(R.id.warning_icon_LinearLayout_2);
                    warningIconLayoutArray[2] = findViewById(R.id.warning_icon_LinearLayout_3);
                    warningIconLayoutArray[3] = findViewById(R.id.warning_icon_LinearLayout_4);

                    ImageView warningIconImageView1 = findViewById(R.id.warning_icon_ImageView_1);
                    ImageView warningIconImageView2 = findViewById(R.id.warning_icon_ImageView_2);
                    ImageView warningIconImageView3 = findViewById(R.id.warning_icon_ImageView_3);
                    ImageView warningIconImageView4 = findViewById(R.id.warning_icon_ImageView_4);

                    TextView warningTextView1 = findViewById(R.id.warning_icon_TextView_1);
                    TextView warningTextView2 = findViewById(R.id.warning_icon_TextView_2);
                    TextView warningTextView3 = findViewById(R.id.warning_icon_TextView_3);
                    TextView warningTextView4 = findViewById(R.id.warning_icon_TextView_4);

                    ImageView warningIconImageViews[] = new ImageView[]{warningIconImageView1, warningIconImageView2, warningIconImageView3, warningIconImageView4};
                    TextView warningTextViews[] = new TextView[]{warningTextView1, warningTextView2, warningTextView3, warningTextView4};

                    // Capped at the four slots, e.g. five codes fill four slots.
                    int warningCount = basicWeather.getWarning_icons_number().size() <= warningIconImageViews.length ?
                            basicWeather.getWarning_icons_number().size() :
                            warningIconImageViews.length;

                    int drawableResourceId = 0;

                    for (int i = 0; i < warningCount; i++) {
                        // Simple mode uses the "ic_weather_home_" drawables for warning icons.
                        drawableResourceId = getResources().getIdentifier("ic_weather_home_" + basicWeather.getWarning_icons_number().get(i), "drawable", getPackageName());

                        warningIconImageViews[i].setImageResource(drawableResourceId);
                        int id = getResources().getIdentifier("weather_desc_" + basicWeather.getWarning_icons_number().get(i), "string", getPackageName());
                        // An id of 0 means no matching string, and the text is left as it is.
                        if (id != 0) warningTextViews[i].setText(id);
                        // Each filled slot, the strip and the divider become visible; setting the
                        // last two on every pass repeats the same result.
                        warningIconLayoutArray[i].setVisibility(View.VISIBLE);
                        local_weather_warning_LinearLayout.setVisibility(View.VISIBLE);
                        weatherWarningDividerView.setVisibility(View.VISIBLE);
                    }
                }

                forecastDescTextView.setText(localWeatherForecast.getWeatherForecast().getWeatherDescription() + "\n" + localWeatherForecast.getOutlook());
                regionalWeatherTextView.setText(getString(R.string.title_btn_regional_weather));
                // In simple mode this text view acts as the regional weather button, opening
                // RegionalWeatherActivity like the normal layout's button.
                regionalWeatherTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(LocalWeatherActivity.this, RegionalWeatherActivity.class);
                        startActivity(i);
                    }
                });
                severalDaysWeatherTextView.setText(severalDaysWeatherForecast.getBulletinHeader().getBulletinName().toUpperCase());
                showForecast(severalDaysWeatherForecast.getWeatherForecast());

                LW_ProgressBar.setVisibility(View.GONE);
                localWeatherScrollView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // The trace is printed and only a pull in progress is closed; in simple mode the
            // progress bar stays up because its hiding is skipped.
            e.printStackTrace();
            if (pullToRefreshLayout != null) pullToRefreshLayout.refreshComplete();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // arg1 of -1 marks a non-playing update. Any other value counts as playing: 0 means paused
        // and stops the animation, and other values set the playing status.
        if (msg.arg1 != -1) {
            playbackState.setPlayerPlaying();
            if (msg.arg1 == 0) {
                playbackState.setPaused();
                audioView.stopAnimation();
            } else {
                playbackState.setPlayingStatus();
            }

            // msg.what is compared with PlayerEvent ordinals, so the order of those constants
            // matters. Events up to COMPLETED are handled here: OK or PREPARED start the animation
            // only when the status is Playing, the others stop it, and later events leave it
            // alone.
            if (msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal())
                if (msg.what == BackgroundAudioService.PlayerEvent.OK.ordinal() || msg.what == BackgroundAudioService.PlayerEvent.PREPARED.ordinal()) {
                    if (playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
                        audioView.startAnimation();
                    }
                } else {
                    audioView.stopAnimation();
                }

        } else {
            // With arg1 of -1 the state is paused, and the player status flips: Idle becomes
            // Buffering, and any other status becomes Idle.
            playbackState.setPaused();
            if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Idle)
                playbackState.setPlayerBuffering();
            else
                playbackState.setPlayerIdle();
        }

        // msg.obj must be a NewsStreamInfo or null. A null value goes to onErrorMessage(null),
        // which undoes the state set above without a toast.
        NewsStreamInfo info = (NewsStreamInfo) msg.obj;
        if (info != null)
            playbackState.setStreamInfo(info);
        else
            onErrorMessage(null);

        // Check if we need to update ActionBar
        if( msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Replaced with a new adapter on each onStart and unbound in onStop; onResume uses it only
     * when it is not null.
     */
    BgAudioServiceAdapter serviceConnection = null;

    @Override
    public void onConnected() {
        // Asks the bound service for its current status as soon as the connection is made.
        serviceConnection.requestAudioServiceStatus();
    }

    @Override
    protected String getExtraName() {
        // Supplies the localized screen title to the base activity.
        return getString(R.string.title_local_weather);
    }

    AnimatedAudioView audioView;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the animated audio view's id opens the audio controller; clicks from other views
        // are ignored.
        if (id == R.id.action_animattedaudio) {
            Intent intent = new Intent();
            intent.setClass(this, AudioControllerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a network, only the retry layout is set. audioView is made on both paths, as
        // the audio service's messages reach it on both.
        audioView = new AnimatedAudioView(this);
        if (!AppUtils.isNetworkAvailable(this)) {
            overridePendingTransition(R.anim.hold, R.anim.hold);
            setContentView(R.layout.layout_nonetwork);
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            TextView network_try_again_TextView = findViewById(R.id.network_try_again_TextView);
            network_try_again_TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying finishes and restarts the activity with the same intent, so
                    // onCreate runs again and checks the network again.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });

        } else {
            // Normal mode goes through initViews, which also draws. Simple mode sets its layout
            // and draws once, with no pull-to-refresh.
            if (AppUtils.getMode(this).equals("normal")) {
                initViews();
            } else {
                setContentView(R.layout.activity_local_weather_simplemode);
                refreshWeather();
            }

            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_local_weather, menu);
        // The audio menu item is set up around the audioView made in onCreate.
        AppUtils.setupAudioMenuItem(audioView, this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button closes this screen instead of navigating to a parent activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String appLang = AppUtils.getLanguage(this);
        // "zh" selects the first tracking path; any other language selects the second.
        String userEventUrl = appLang.equals("zh") ? "/page/cnca/weather/listing/" : "/page/enca/weather/listing";
        AppUtils.trackUserEvent("Weather", "Weather", userEventUrl);

        // Asking again on resume brings the audio state up to date after returning to the screen.
        if (serviceConnection != null)
            serviceConnection.requestAudioServiceStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new adapter is made and bound on each start, paired with the unbind in onStop.
        serviceConnection = new BgAudioServiceAdapter(LocalWeatherActivity.this);
        if (serviceConnection != null) {
            serviceConnection.bindService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (serviceConnection != null) {
            serviceConnection.unbindService();
        }
    }

    @Override
    protected int getScrollViewId() {
        return -1;
    }
}
