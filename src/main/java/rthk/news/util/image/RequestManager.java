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

import i.a0;
import i.b0;
import i.c0;
import i.t;
import i.w;
import i.x;
import i.z;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One process-wide request queue and image loader, both sent through OkHttpStack.
 */
public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        imageLoader = new ImageLoader(requestQueue, new ImageCache());
    }

    /**
     * The context is used only by the first call. Later calls return the existing instance
     * whatever context they pass.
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
     * Lets Volley send requests through the client types imported from package i.
     */
    public class OkHttpStack extends BaseHttpStack {

        private a0 createRequestBody(Request r) throws AuthFailureError {
            final byte[] body = r.getBody();
            // A request without a body produces no body object, and null is returned.
            if (body == null) return null;

            return a0.d(w.f(r.getBodyContentType()), body);
        }

        /**
         * Entries whose name is null are dropped. Values are passed through unchecked.
         */
        private List<Header> convertHeaders(t headers) {
            List<Header> result = new ArrayList<>();
            for (int i = 0, size = headers.size(); i < size; i++) {
                String name = headers.b(i);
                String value = headers.d(i);
                if (name != null) result.add(new Header(name, value));
            }
            return result;
        }

        private void applyMethod(z.a builder, Request<?> request) throws AuthFailureError {
            int method = request.getMethod();
            switch (method) {
                case Request.Method.DEPRECATED_GET_OR_POST:
                    // Ensure backwards compatibility.  Volley assumes a request with a non-null body is a POST.
                    byte[] postBody = request.getBody();
                    if (postBody != null)
                        builder.k(a0.d(w.f(request.getBodyContentType()), postBody));
                    break;
                case Request.Method.GET:
                    builder.d();
                    break;
                case Request.Method.DELETE:
                    builder.c(createRequestBody(request));
                    break;
                case Request.Method.POST:
                    builder.k(createRequestBody(request));
                    break;
                case Request.Method.PUT:
                    builder.l(createRequestBody(request));
                    break;
                case Request.Method.HEAD:
                    builder.f();
                    break;
                case Request.Method.OPTIONS:
                    builder.i("OPTIONS", null);
                    break;
                case Request.Method.TRACE:
                    builder.i("TRACE", null);
                    break;
                case Request.Method.PATCH:
                    builder.j(createRequestBody(request));
                    break;
                // Method codes Volley does not define fail here instead of being sent.
                default:
                    throw new IllegalStateException("Unknown method type.");
            }
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {

            // A new client builder is made per request so that this request's own timeout can be
            // applied.
            x.a client = new x.a();
            int timeoutMs = request.getTimeoutMs();
            // The same timeoutMs is passed to three separate client settings.
            client.b(timeoutMs, TimeUnit.MILLISECONDS);
            client.G(timeoutMs, TimeUnit.MILLISECONDS);
            client.P(timeoutMs, TimeUnit.MILLISECONDS);

            z.a okRequestBuilder = new z.a();
            okRequestBuilder.r(request.getUrl());

            Map<String, String> headers = request.getHeaders();
            // Request headers are added first, then additionalHeaders.
            for (final String name : headers.keySet()) okRequestBuilder.a(name, headers.get(name));
            for (final String name : additionalHeaders.keySet())
                okRequestBuilder.a(name, additionalHeaders.get(name));

            // The method and body are applied after the headers.
            applyMethod(okRequestBuilder, request);

            b0 okResponse = client.a().x(okRequestBuilder.b()).execute();

            int code = okResponse.t();
            c0 body = okResponse.d();

            // With no response body, Volley gets a null stream and length 0.
            InputStream bodyStream = (body == null) ? null : body.d();
            // The length is narrowed to int, so values above Integer.MAX_VALUE wrap.
            int contentLength = (body == null) ? 0 : (int) body.h();
            List<Header> headerList = convertHeaders(okResponse.E());

            HttpResponse httpResp = new HttpResponse(code, headerList, contentLength, bodyStream);

            return httpResp;
        }
    }
}
