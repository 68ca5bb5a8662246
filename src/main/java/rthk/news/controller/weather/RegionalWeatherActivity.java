/*
 * Shows a list of district weather readings. On create it either shows a retry screen when there
 * is no network, or sets up the list and progress bar and queues one GET request. The XML reply is
 * parsed with Simple into CurrentWeather, trimmed and filtered, then stored in weatherReports. The
 * inner adapter reads that field on every call, so reassigning it and calling notifyDataSetChanged
 * is all a refresh needs. The adapter alternates two row types by position and fills each row with
 * an area name and a temperature, and a page view is tracked on each post-resume.
 */
package rthk.news.controller.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.core.view.ViewCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rthk.news.ApiUrls;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.model.weather.CurrentWeather;
import rthk.news.model.weather.CurrentWeatherWeatherReport;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class RegionalWeatherActivity extends AbsActivity {

    /**
     * Reassigned by the response handler, both on success and on failure. The adapter never keeps
     * its own copy, so each new list is what it shows after notifyDataSetChanged.
     */
    List<CurrentWeatherWeatherReport> weatherReports = new ArrayList<>();
    ListView listView;

    private ProgressBar progressBar;

    @Override
    protected String getExtraName() {
        return getString(R.string.title_regional_weather);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a network the no-network layout replaces the normal one and the method returns
        // early. On that path progressBar and listView stay null and no request is sent.
        if (!AppUtils.isNetworkAvailable(RegionalWeatherActivity.this)) {
            setContentView(R.layout.layout_nonetwork);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            // The retry finishes this activity and starts it again with the same intent, so
            // onCreate checks the network again from the start.
            findViewById(R.id.network_try_again_TextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // refresh
                    Intent intent= getIntent();
                    finish();
                    startActivity(intent);
                }
            });
            return;
        }

        setContentView(R.layout.activity_regional_weather);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.regional_weather_ProgressBar);
        progressBar.setVisibility(View.VISIBLE);


        listView = findViewById(R.id.regionalWeatherListView);
        // The adapter starts over the empty list, so no rows show until a reply arrives.
        listView.setAdapter(new RegionalWeatherActivity.WeatherReportAdapter());

        // In "normal" mode the dividers are hidden. The same mode check gives odd rows their own
        // background in getView.
        if(AppUtils.getMode(RegionalWeatherActivity.this).equals("normal"))
            listView.setDividerHeight(0);

        loadWeatherReports();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_regional_weather, menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home){

            // The up arrow enabled in onCreate arrives as android.R.id.home and just closes the
            // activity.
            finish();
            return true;
        }
        // action_settings is reported as handled without any further work.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs on every resume, so each return to the screen is tracked. Example: with language
        // "zh" the path is /page/cnca/weather/district, and any other language gives the enca
        // path.
        AppUtils.trackUserEvent(
                "Weather",
                "Weather",
                AppUtils.getLanguage(this).equals("zh")? "/page/cnca/weather/district" : "/page/enca/weather/district"
        );
    }

    /**
     * Builds one GET request for the regional weather URL and adds it to the shared queue from
     * RequestManager. Results come back only through the two listeners below, which are the only
     * places that hide the progress bar.
     */
    private void loadWeatherReports() {
        TextRequest weatherReportsRequest = new TextRequest(
                Request.Method.GET,
                ApiUrls.getCurrentRegionWeatherUrl(RegionalWeatherActivity.this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // serializer.read throws on XML that does not fit CurrentWeather, and the
                        // catch below handles that.
                        Serializer serializer = new Persister();

                        try {
                            // If parsing or filtering fails, the list is emptied and the progress
                            // bar hidden. The adapter is still notified below.
                            CurrentWeather currentWeather = serializer.read(CurrentWeather.class, response);
                            // If getWeatherReport returns null, the first remove throws and the
                            // catch leaves an empty list.
                            weatherReports = currentWeather.getWeatherReport();

                            // Drops the first three reports. Removing from the highest index down
                            // keeps indexes 0 to 2 pointing at the original entries. In ascending
                            // order, remove(0) would shift the list and drop entries 0, 2 and 4. A
                            // list shorter than three throws here, and the catch empties it.
                            weatherReports.remove(2);
                            weatherReports.remove(1);
                            weatherReports.remove(0);

                            // Reports with no temperature are collected first and removed after
                            // the loop. Removing inside this index loop would shift later entries
                            // and skip the one after each removal.
                            List<CurrentWeatherWeatherReport> toRemove = new ArrayList<CurrentWeatherWeatherReport>();
                            for (int i = 0; i < weatherReports.size(); i++) {
                                CurrentWeatherWeatherReport weatherReport = weatherReports.get(i);
                                if (weatherReport.getTemperatureInformation() == null)
                                    toRemove.add(weatherReport);
                            }

                            weatherReports.removeAll(toRemove);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            weatherReports = new ArrayList<>();
                            progressBar.setVisibility(View.GONE);
                        }

                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the progress bar is hidden, the list stays as it was
                        // and a toast tells the user.
                        AppUtils.log("Man", "" + error.getMessage());
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(RegionalWeatherActivity.this, R.string.title_cannot_connect_server, Toast.LENGTH_LONG).show();
                    }
                }
        );

        RequestManager.getInstance(RegionalWeatherActivity.this).getRequestQueue().add(weatherReportsRequest);
    }

    /**
     * Holds no list of its own. Every method reads the outer weatherReports field, so it always
     * reflects the latest assignment.
     */
    private class WeatherReportAdapter extends BaseAdapter {

        @Override
        public CurrentWeatherWeatherReport getItem(int position) {
            return weatherReports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return weatherReports.size();
        }

        /**
         * Two view types, for even and odd positions, keep recycling within the same parity. A row
         * given the odd-row background is therefore only reused for another odd row.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Example: position 3 gives type 1 and position 4 gives type 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position % 2 == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.listitem_regional_weather, parent , false);
                // The background is set only when a row is inflated, and recycling by type keeps
                // it correct after that. Even rows keep the layout's default.
                if(getItemViewType(position)==1 && AppUtils.getMode(RegionalWeatherActivity.this).equals("normal")){
                    convertView.setBackgroundColor(getResources().getColor(R.color.Background3));
                }
            }

            // Replaced on every bind. Removing the click action stops accessibility services from
            // presenting the row as clickable.
            ViewCompat.setAccessibilityDelegate(convertView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            });

            // If the report has no location or area, the row's name is cleared so a recycled row
            // does not show another district's name.
            try {
                TextView locationTextView = convertView.findViewById(R.id.locationTextView);
                locationTextView.setText(getItem(position).getLocation().getArea());
            } catch (Exception e) {
                ((TextView) convertView.findViewById(R.id.locationTextView)).setText("");
            }


            // The visible text is the reading plus the suffix string, while the spoken description
            // comes from the weather_temperature format with the same reading. The else branch
            // clears both, so a recycled row keeps no old reading.
            TextView temperatureTextView = convertView.findViewById(R.id.temperatureTextView);
            if (getItem(position).getTemperatureInformation() != null) {
                String temperature = getItem(position).getTemperatureInformation().getReading().getMeasure();
                temperatureTextView.setText(temperature + getString(R.string.suffix_temperature));
                temperatureTextView.setContentDescription(
                        AppUtils.toLocalizedSpannable(String.format(getString(R.string.weather_temperature), temperature))
                );
            } else {
                temperatureTextView.setText("");
                temperatureTextView.setContentDescription("");
            }

            return convertView;
        }
    }
}
