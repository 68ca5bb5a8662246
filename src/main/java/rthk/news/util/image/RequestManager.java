/*
 * Owns the app's shared Volley request queue and image loader, with network traffic carried by
 * OkHttp instead of Volley's default stack. For each request Volley hands to OkHttpStack,
 * executeRequest builds a fresh OkHttp client with the request's timeout and copies the URL and
 * headers. It then maps the Volley method and body through applyMethod and createRequestBody and
 * runs the call synchronously. Finally it converts the status, headers, length and body stream
 * back into a Volley HttpResponse.
 */
package rthk.news.util.image;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        // Images fetched through the loader go through the same OkHttp-backed queue.
        imageLoader = new ImageLoader(requestQueue, new ImageCache());
    }

    /**
     * The first call creates the instance from its context; later calls return that instance and
     * ignore their argument.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) instance = new RequestManager(context);
        return instance;
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    /**
     * Lets Volley send requests through OkHttp.
     */
    public class OkHttpStack extends BaseHttpStack {

        private RequestBody createRequestBody(Request r) throws AuthFailureError {
            final byte[] body = r.getBody();
            // A request without a body gets an empty one, which OkHttp requires for POST, PUT and
            // PATCH.
            if (body == null) return RequestBody.create(null, new byte[0]);

            // The MIME type comes from the request's getBodyContentType and is parsed by OkHttp.
            return RequestBody.create(MediaType.parse(r.getBodyContentType()), body);
        }

        /**
         * Copies response headers by index, so a repeated name such as several Set-Cookie lines
         * stays as separate entries. Entries with a null name are dropped.
         */
        private List<Header> convertHeaders(Headers headers) {
            List<Header> result = new ArrayList<>();
            for (int i = 0, size = headers.size(); i < size; i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                if (name != null) result.add(new Header(name, value));
            }
            return result;
        }

        /**
         * Maps Volley's method constants onto the OkHttp builder. DELETE, POST, PUT and PATCH get
         * their body from createRequestBody, so they always carry one, even an empty one.
         */
        private void applyMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
            int method = request.getMethod();
            switch (method) {
                case Request.Method.DEPRECATED_GET_OR_POST:
                    // Ensure backwards compatibility.  Volley assumes a request with a non-null body is a POST.
                    byte[] postBody = request.getBody();
                    // With a null body nothing is set, and the OkHttp builder keeps its default of
                    // GET.
                    if (postBody != null)
                        builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                    break;
                case Request.Method.GET:
                    builder.get();
                    break;
                case Request.Method.DELETE:
                    builder.delete(createRequestBody(request));
                    break;
                case Request.Method.POST:
                    builder.post(createRequestBody(request));
                    break;
                case Request.Method.PUT:
                    builder.put(createRequestBody(request));
                    break;
                case Request.Method.HEAD:
                    builder.head();
                    break;
                case Request.Method.OPTIONS:
                    // OPTIONS and TRACE are sent with no body.
                    builder.method("OPTIONS", null);
                    break;
                case Request.Method.TRACE:
                    builder.method("TRACE", null);
                    break;
                case Request.Method.PATCH:
                    builder.patch(createRequestBody(request));
                    break;
                // Any constant outside those listed aborts the request with IllegalStateException.
                default:
                    throw new IllegalStateException("Unknown method type.");
            }
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {

            // A new client is built for each call. The single Volley timeout applies to connect,
            // read and write alike; for example, 2500 ms gives each phase 2500 ms.
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            int timeoutMs = request.getTimeoutMs();
            client.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            client.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            client.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);

            okhttp3.Request.Builder okRequestBuilder = new okhttp3.Request.Builder();
            okRequestBuilder.url(request.getUrl());

            Map<String, String> headers = request.getHeaders();
            // addHeader appends rather than replaces, so a name present in both maps is sent
            // twice, with the request's own headers first.
            for (final String name : headers.keySet()) okRequestBuilder.addHeader(name, headers.get(name));
            for (final String name : additionalHeaders.keySet())
                okRequestBuilder.addHeader(name, additionalHeaders.get(name));

            applyMethod(okRequestBuilder, request);

            Response okResponse = client.build().newCall(okRequestBuilder.build()).execute();

            int code = okResponse.code();
            ResponseBody body = okResponse.body();

            InputStream bodyStream = (body == null) ? null : body.byteStream();
            // OkHttp reports -1 when the length is unknown, and that value passes through. The
            // long is cast to int, so a length above Integer.MAX_VALUE bytes would wrap around in
            // the cast.
            int contentLength = (body == null) ? 0 : (int) body.contentLength();
            List<Header> headerList = convertHeaders(okResponse.headers());

            // The body stream is handed to Volley still open, to be read after this method
            // returns.
            return new HttpResponse(code, headerList, contentLength, bodyStream);
        }
    }
}
