/*
 * Fetches the default dashboard tile set for one language and hands its collections back to a
 * callback as a JSON array string. The response is parsed into DefaultTile, and only its
 * collections are serialized again. Any parse failure or network error reaches the callback as an
 * empty string rather than as a separate error call.
 */
package rthk.news.controller.dashboard;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import rthk.news.ApiUrls;
import rthk.news.model.DefaultTile;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class DefaultTileLoader {


	public String language;
	public Context context;
	public DefaultTileLoader(Context context, String language){
		this.language = language;
		this.context = context;
	}

	/**
	 * With no callback set, the result is dropped.
	 */
	private void notifyResult(String result) {
		if (callback != null) callback.onResult(result);
	}

	public interface DefaultTileCallback {
		void onResult(String tiles);
	}

	private DefaultTileCallback callback;

	public void load() {
		String url = ApiUrls.getDefaultTileUrl(context,language);
		TextRequest textRequest = new TextRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Gson gson = new Gson();
							DefaultTile defaultTiles = gson.fromJson(response, DefaultTile.class);
							String tiles = gson.toJson(defaultTiles.getCollections().toArray());
							notifyResult(tiles);
						}catch (Exception e){
							notifyResult("");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyResult("");
					}
				});

		// Caching is off, so each load goes to the network.
		textRequest.setShouldCache(false);
		RequestManager.getInstance(context).getRequestQueue().add(textRequest);
	}

	/**
	 * Returns this so it can be chained after the constructor; set it before load, since a
	 * response with no callback is dropped.
	 */
	public DefaultTileLoader setCallback(DefaultTileCallback callback) {
		this.callback = callback;
		return this;
	}

}
