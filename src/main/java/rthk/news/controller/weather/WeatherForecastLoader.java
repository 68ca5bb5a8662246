/*
 * Fetches three weather data sets at once and reports when all three have finished. Current
 * weather comes as JSON parsed with Gson; a local forecast and a several-days forecast come as XML
 * parsed with Simple. Each result is stored in the NewsDataCache singleton, which callers read
 * after hearing of success. Every completion path sets that fetch's flag and calls dispatchResult:
 * a good parse, a failed parse or a network error. The listener gets true only if all three cached
 * values are non-null, and it must be set before the last reply arrives, or the result is dropped.
 */
package rthk.news.controller.weather;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rthk.news.ApiUrls;
import rthk.news.NewsDataCache;
import rthk.news.R;
import rthk.news.model.weather.BasicWeather;
import rthk.news.model.weather.LocalWeatherForecast;
import rthk.news.model.weather.SeveralDaysWeatherForecast;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class WeatherForecastLoader {
    /**
     * One flag per fetch, true once that fetch has finished by any path. Each flag is reset when
     * its request is queued.
     */
    boolean basicLoaded = false;
    boolean localForecastLoaded = false;
    boolean severalDaysLoaded = false;

    public Context context;
    /**
     * A single listener, replaced by setResultListener. It may stay null, in which case results go
     * nowhere.
     */
    private ResultListener listener;

    public interface ResultListener {
        public void onResult(boolean success);
    }

    public WeatherForecastLoader(Context context, String language) {
        this.context = context;
    }

    /**
     * Called after each completion. While any flag is still false it does nothing, so earlier
     * completions are ignored and the last one to finish reports.
     */
    private void dispatchResult() {
        if (basicLoaded && localForecastLoaded && severalDaysLoaded) {
            if (NewsDataCache.getInstance().getBasicWeather() != null &&
                    NewsDataCache.getInstance().getLocalWeatherForecast() != null &&
                    NewsDataCache.getInstance().getSeveralDaysWeatherForecast() != null) {
                if (listener != null) listener.onResult(true);
            } else {
                if (listener != null) listener.onResult(false);
            }
        }
    }

    private void fetchBasicWeather() {
        // Clearing the cached value first means a parse or network failure leaves null, and
        // dispatchResult reports that as failure.
        NewsDataCache.getInstance().setBasicWeather(null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiUrls.getCurrentWeatherUrl(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // A JSON mismatch throws inside fromJson. The catch leaves the cache null,
                        // so this fetch counts as failed but still finishes.
                        try {
                            BasicWeather basicWeather = gson.fromJson(response, BasicWeather.class);
                            NewsDataCache.getInstance().setBasicWeather(basicWeather);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        basicLoaded = true;
                        dispatchResult();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only this fetch shows a toast on a network error. The two forecast
                        // fetches fail silently and rely on the false result.
                        Toast.makeText(context, R.string.title_cannot_connect_server, Toast.LENGTH_LONG).show();

                        basicLoaded = true;
                        dispatchResult();
                    }
                });


        // Reset just before queueing, so the flag can only become true from this request's own
        // callbacks.
        basicLoaded = false;
        // Volley neither stores this reply in its cache nor serves it from there, so each load of
        // current weather goes to the server.
        stringRequest.setShouldCache(false);
        RequestManager.getInstance(context).getRequestQueue().add(stringRequest);
    }

    private void fetchLocalForecast() {
        // Cleared first, as the basic weather is, so a failed fetch reports failure.
        NewsDataCache.getInstance().setLocalWeatherForecast(null);

        TextRequest localForecastRequest = new TextRequest(
                Request.Method.GET,
                ApiUrls.getLocalWeatherForecastUrl(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Serializer serializer = new Persister();

                        try {
                            LocalWeatherForecast localWeatherForecast = serializer.read(LocalWeatherForecast.class, response);
                            NewsDataCache.getInstance().setLocalWeatherForecast(localWeatherForecast);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        localForecastLoaded = true;
                        dispatchResult();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        localForecastLoaded = true;
                        dispatchResult();
                    }
                }
        );

        localForecastLoaded = false;
        RequestManager.getInstance(context).getRequestQueue().add(localForecastRequest);
    }

    private void fetchSeveralDaysForecast() {
        // Cleared first, as the basic weather is, so a failed fetch reports failure.
        NewsDataCache.getInstance().setSeveralDaysWeatherForecast(null);
        TextRequest severalDaysRequest = new TextRequest(
                Request.Method.GET,
                ApiUrls.getSeveralDaysWeatherForecastUrl(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Serializer serializer = new Persister();

                        try {
                            SeveralDaysWeatherForecast severalDaysWeatherForecast =
                                    serializer.read(SeveralDaysWeatherForecast.class, response);
                            NewsDataCache.getInstance().setSeveralDaysWeatherForecast(severalDaysWeatherForecast);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        severalDaysLoaded = true;
                        dispatchResult();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        severalDaysLoaded = true;
                        dispatchResult();
                    }
                }
        );

        severalDaysLoaded = false;
        RequestManager.getInstance(context).getRequestQueue().add(severalDaysRequest);
    }

    /**
     * Starts all three fetches back to back. Each runs on its own, so replies may arrive in any
     * order.
     */
    public void loadAll() {
        fetchBasicWeather();
        fetchLocalForecast();
        fetchSeveralDaysForecast();
    }

    /**
     * Returns this so it can be chained with loadAll after construction.
     */
    public WeatherForecastLoader setResultListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }
}
