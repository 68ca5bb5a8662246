/*
 * Downloads the home tile list for the language stored in preferences and passes it to a
 * TileListCallback, together with the tiles that are new since the previous download. Each
 * successful response is stored raw under a per-language key, and the next load compares cat ids
 * against that stored copy. Tiles can be sorted by type before delivery, and a body that cannot be
 * parsed ends in onLoadFailed instead of onTilesLoaded.
 */
package rthk.news.controller.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rthk.news.ApiUrls;
import rthk.news.model.Tile;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class TileListLoader {


	private Context ctx;
	private SharedPreferences preferences;

	public TileListLoader(Context ctx,String language ) {
		this.ctx = ctx;
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public interface TileListCallback {
		void onTilesLoaded(ArrayList<Tile> tiles,ArrayList<Tile> enableTiles);
		void onLoadFailed(VolleyError error);
	}

	private TileListCallback callback;

	@SuppressWarnings("unchecked")
	public void load(boolean sort) {
		// The language is read on each call, so a change in settings takes effect on the next
		// load.
		String language = PreferenceManager.getDefaultSharedPreferences(ctx).getString("language", "zh");
		String url = ApiUrls.getHomeUrl(ctx, language);
		TextRequest textRequest = new TextRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						ArrayList<Tile> tiles = new ArrayList<Tile>();
						ArrayList<Tile> enableTiles = new ArrayList<>();
						Gson gson = new Gson();

						try {
							Type listType = new TypeToken<List<Tile>>(){}.getType();
							tiles = (ArrayList<Tile>) gson.fromJson(response, listType);
							// The previous raw response; it is empty on first run, in which case
							// no tile counts as new and enableTiles stays empty.
							String oldEnableTiles = preferences.getString(language.equals("zh")
									? "all_tile_zh" : "all_tile_en","");
							if(!oldEnableTiles.isEmpty()){
								ArrayList<Tile> oldList = (ArrayList<Tile>) gson.fromJson(oldEnableTiles, listType);

								// collect tiles that were not in the previously stored list
								for(int i = 0 ; i < tiles.size() ; i ++){
									boolean isNew = true;
									for(int j = 0 ; j < oldList.size() ; j ++){
										Tile tile = oldList.get(j);
										if(tiles.get(i).getCat_id().equals(tile.getCat_id())){
											isNew = false;
											break;
										}
									}
									if (isNew){
										enableTiles.add(tiles.get(i));
									}
								}
							}
							// The new response replaces the stored one, so a tile counts as new
							// only in the first load that sees it, unless it drops out of the feed
							// and comes back; commit writes synchronously.
							preferences.edit().putString(language.equals("zh")
											? "all_tile_zh" 
											: "all_tile_en", response).commit();
							if(sort){
								// Orders by the raw type string; Collections.sort is stable, so
								// tiles of the same type keep the server's order.
								Collections.sort(tiles, new Comparator<Tile>() {
									@Override
									public int compare(final Tile object1, final Tile object2) {
										return object1.getType().compareTo(object2.getType());
									}
								});
							}
						} catch (Exception e) {
							// A body that cannot be read is reported as a failed load.
							e.printStackTrace();
							if (callback != null) {
								callback.onLoadFailed(new VolleyError(e));
							}
							// The early return keeps onTilesLoaded from also firing after a
							// failure.
							return;
						}

						if (callback != null) {
							callback.onTilesLoaded(tiles,enableTiles);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (callback != null) {
							callback.onLoadFailed(error);
						}
					}
				});
		textRequest.setShouldCache(false);
		RequestManager.getInstance(ctx).getRequestQueue().add(textRequest);
	}

	public TileListLoader setCallback(TileListCallback callback) {
		this.callback = callback;
		return this;
	}

}
