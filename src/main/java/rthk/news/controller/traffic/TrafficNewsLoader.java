/*
 * Fetches the traffic news XML over Volley, parses it with Simple XML, drops untitled items and
 * stores the result in NewsDataCache. setCallback is called before fetchNews. The callback then
 * hears about the end of each request that reaches the queue, however it ended, and the caller
 * reads the cache for the data.
 */
package rthk.news.controller.traffic;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rthk.news.ApiUrls;
import rthk.news.NewsDataCache;
import rthk.news.R;
import rthk.news.model.traffic.TrafficNews;
import rthk.news.model.traffic.TrafficNewsItem;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class TrafficNewsLoader {

    private TrafficNewsLoaderCallback callback;
    public Context context;

    public TrafficNewsLoader(Context context) {
        this.context = context;
    }

    /**
     * The callback fires after every fetch, also after a failure with an empty cache, so callers
     * read the cache themselves.
     */
    private void notifyCallback() {
        if (this.callback != null) {
            this.callback.onNewsReady();
        }
    }

    public void fetchNews() {
        // With no context nothing is queued and no callback fires.
        if (context == null) {
            return;
        }

        // Any exception while building or queuing the request is swallowed by the outer catch, and
        // then no callback fires.
        try {
            long timestamp = System.currentTimeMillis();
            // The timestamp query makes each URL unique, and setShouldCache(false) keeps Volley
            // from caching the response, so every refresh reaches the server.
            String url = ApiUrls.getTrafficNewsUrl(context) + "?t=" + timestamp;
            TextRequest trafficNewsRequest = new TextRequest(
                    Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Serializer serializer = new Persister();
                            try {
                                // A parse failure, or a null item list, throws into the catch
                                // below and leaves the cached news unchanged; the callback still
                                // fires.
                                TrafficNews trafficNews = serializer.read(TrafficNews.class, response);

                                // drop items without a title
                                List<TrafficNewsItem> trafficItemsToDelete = new ArrayList<TrafficNewsItem>();
                                // Items are collected first and removed after the loop, because
                                // removing inside a for-each loop would throw
                                // ConcurrentModificationException. For example, items titled "A",
                                // "" and null leave only "A".
                                for (TrafficNewsItem item : trafficNews.getItem()) {
                                    if (item.getTitle() == null || item.getTitle().isEmpty()) {
                                        trafficItemsToDelete.add(item);
                                    }
                                }

                                trafficNews.getItem().removeAll(trafficItemsToDelete);

                                NewsDataCache.getInstance().setTrafficNews(trafficNews);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            notifyCallback();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The toast has its own try block, so any failure while showing it
                                // still lets the callback run.
                                Toast.makeText(context, R.string.title_cannot_connect_server, Toast.LENGTH_LONG).show();
                            } catch (Exception e){
                            }

                            notifyCallback();
                        }
                    }
            );

            trafficNewsRequest.setShouldCache(false);
            RequestManager.getInstance(context)
                    .getRequestQueue().add(trafficNewsRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the loader so setting the callback can be chained.
     */
    public TrafficNewsLoader setCallback(TrafficNewsLoaderCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface TrafficNewsLoaderCallback {
        public void onNewsReady();
    }
}
