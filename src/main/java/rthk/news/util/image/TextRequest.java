/*
 * Fetches a URL through Volley and delivers the body as a String. parseNetworkResponse decodes the
 * bytes on Volley's worker thread, and deliverResponse then hands the text to the listener.
 * cancel() clears the listener under a lock, so a cancelled request delivers nothing.
 */
package rthk.news.util.image;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose body is decoded as UTF-8 text, whatever charset the server names
 * (the feeds are UTF-8 but are often served without a charset, which Volley reads as ISO-8859-1).
 */
public class TextRequest extends Request<String> {

    /**
     * Guards listener, which cancel() and deliverResponse() may reach from different threads.
     */
    private final Object lock = new Object();
    private Response.Listener<String> listener;

    public TextRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, StandardCharsets.UTF_8);
        // Cache headers are still parsed, so Volley's cache can keep the response and reuse it by
        // its headers.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        Response.Listener<String> l;
        synchronized (lock) {
            l = listener;
        }
        // The listener is null once cancel() has run, so the response is then dropped.
        if (l != null) {
            l.onResponse(response);
        }
    }
}
