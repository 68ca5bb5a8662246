/*
 * Lets the user pick extra dashboard tiles. A pull-to-refresh runs a TileListLoader fetch, and the
 * result is reshaped before a grid shows it with one header per tile type: live tiles are pulled
 * out, weather and Chinese-only traffic tiles are added in front, and tiles already saved to the
 * dashboard are dropped. Tapping cells toggles cat ids in selectedCatIds, which drives both the
 * cell indicators and whether the tick action exists. The tick action appends the selections to
 * the saved collections list, stores live and traffic positions through AppUtils, writes the list
 * back as JSON under the per-language dashboard key and returns RESULT_OK.
 */
package rthk.news.controller.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.model.Collections;
import rthk.news.model.Tile;
import rthk.news.model.traffic.HomeTrafficTile;
import rthk.news.model.traffic.TrafficTile;
import rthk.news.model.videolive.HomeVideoLiveTile;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;

public class AddTileActivity extends AbsActivity {

	private TileListLoader tileLoader;
	/**
	 * Filled by each load; the adapter's getItem and getCount and the click listener all read this
	 * field directly, so a grid position is a position in this list.
	 */
	private ArrayList<Tile> tiles;
	private StickyGridHeadersGridView tileGridView;
	private PtrClassicFrameLayout pullToRefreshView;
	private TextView noTileTextView;
	private SharedPreferences preferences;
	/**
	 * Cat ids toggled by taps, kept in tap order; they survive reloads, so indicators come back
	 * for tiles that are still shown.
	 */
	private ArrayList<String> selectedCatIds;
	/**
	 * Saved dashboard tiles parsed from preferences on each load; stays null until a load has
	 * completed.
	 */
	private ArrayList<Collections> collections;




	/**
	 * Loads with sort set to true so tiles arrive ordered by type, which keeps tiles of one type
	 * next to each other under their header.
	 */
	private void refreshTiles() {
		tileLoader.load(true);
	}

    @Override
    protected String getExtraName() {
        return getString(R.string.title_tap_to_add);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_add_tile);

		// TileListLoader reads the language from preferences again on every load, so the value
		// passed here does not choose the feed.
		tileLoader = new TileListLoader(AddTileActivity.this,preferences.getString("language","zh"));
		selectedCatIds = new ArrayList<>();
		noTileTextView = findViewById(R.id.noTileTextView);
		noTileTextView.setVisibility(View.GONE);

		pullToRefreshView = findViewById(R.id.addTilePullToRefreshView);
		// The library calls onRefreshBegin when a refresh starts, and refreshComplete in
		// onTilesLoaded hides the header again.
		pullToRefreshView.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshTiles();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// The first load goes through autoRefresh after 100 ms so the refresh header shows; since
		// it runs later on the main thread, the loader callback set further down in onCreate is
		// already in place when a response arrives.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.autoRefresh();
			}
		}, 100);


		tileGridView = findViewById(R.id.addTileListView);
		tileGridView.setAreHeadersSticky(false);
		tileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Toggle: the tapped tile's cat id is added if absent or removed if present, and
				// the indicator on the tapped cell follows; getView restores the same state when
				// cells are recycled.
				if(!selectedCatIds.contains(tiles.get(pos).getCat_id())) {
					selectedCatIds.add(tiles.get(pos).getCat_id());
					view.findViewById(R.id.add_indicator_imageview).setVisibility(View.VISIBLE);
				} else {
					selectedCatIds.remove(tiles.get(pos).getCat_id());
					view.findViewById(R.id.add_indicator_imageview).setVisibility(View.INVISIBLE);
				}
				// Rebuilds the menu so onCreateOptionsMenu can add or drop the tick item for the
				// new selection count.
				invalidateOptionsMenu();
			}
		});
		
		tileLoader.setCallback(new TileListLoader.TileListCallback() {

			@Override
			public void onTilesLoaded(ArrayList<Tile> tiles,ArrayList<Tile> enableTiles) {
				// The list is edited in place below, so the grid shows the reshaped list rather
				// than the raw feed.
				AddTileActivity.this.tiles = tiles;
				pullToRefreshView.refreshComplete();
				String language = preferences.getString("language","zh");
				// JSON array of the tiles already on the dashboard for this language, used below
				// to filter them out of the offer.
				String oldTiles = preferences.getString(language.equals("zh") ?
						"dashboard_tile_zh" : "dashboard_tile_en","");
				List<Tile> videoTiles = new ArrayList<Tile>();
				// Moves every live tile into videoTiles; the i-- after a removal re-checks the
				// index that the next element shifted into. For types [news, live, live, radio],
				// both live entries are taken and radio is still visited.
				for(int i = 0 ; i < AddTileActivity.this.tiles.size() ; i++){
					if(AddTileActivity.this.tiles.get(i).getType().equals("live")){
						videoTiles.add(AddTileActivity.this.tiles.get(i));
						AddTileActivity.this.tiles.remove(AddTileActivity.this.tiles.get(i));
						i--;
					}
				}

				// Weather is not in the feed, so a local tile with the language's weather cat id
				// is placed first; getView draws it from a drawable.
				Tile weatherTile = new Tile(
						BaseDashboardFragment.getWeatherCatId(language),
						getResources().getString(R.string.name_weather),
						"news",
						"",
						"",
						"",
						"",
						"",
						"",
						null);
				AddTileActivity.this.tiles.add(0, weatherTile);

				// Traffic is added only for Chinese, and it is inserted at 0 after weather, so for
				// zh the list starts traffic, weather.
				if (language.equals("zh")) {
					TrafficTile trafficTile = new TrafficTile(
							BaseDashboardFragment.getTrafficCatId(language),
							getResources().getString(R.string.name_traffic),
							"news",
							null,
							"");
					AddTileActivity.this.tiles.add(0, trafficTile);
				}

				List<HomeVideoLiveTile> homeVideoLiveTiles = new ArrayList<>();
				// Live tiles already on the dashboard, stored per language as a JSON array; an
				// empty string means none.
				String videoOldStr = preferences.getString(language.equals("zh") ? "video_live_tile_zh" : "video_live_tile_en", "");
				if (!TextUtils.isEmpty(videoOldStr)) {
					Gson gson = new Gson();
					HomeVideoLiveTile[] tArray = gson.fromJson(videoOldStr, HomeVideoLiveTile[].class);
					homeVideoLiveTiles = new ArrayList<>(Arrays.asList(tArray));
				} else {
					homeVideoLiveTiles.clear();
				}

				// Enabled live tiles are offered only when the stored count differs from the
				// number of live tiles in the feed. With 2 live tiles in the feed and 2 stored,
				// none are offered; with 1 stored, those whose is_enable is 1 go to the front.
				if(videoTiles.size() > 0 && homeVideoLiveTiles.size() != videoTiles.size()){
					for(Tile tile : videoTiles){
						if(!TextUtils.isEmpty(tile.getIs_enable()) && tile.getIs_enable().equals("1"))
							AddTileActivity.this.tiles.add(0,tile);
					}
				}

				Gson gson = new Gson();
				collections = new ArrayList<>(Arrays.asList(gson.fromJson(oldTiles, Collections[].class)));
                // Builds a comma-terminated list such as n1,n2, so each id is matched together
                // with its trailing comma.
                String savedCatIds = "";
				if(AddTileActivity.this.collections.size() > 0) {
                    for(int i = 0 ; i < AddTileActivity.this.collections.size() ; i++ ){
                        savedCatIds = savedCatIds + AddTileActivity.this.collections.get(i).getCat_id() + ",";
                    }

                    // drop tiles that are already on the dashboard
                    for (Iterator<Tile> iT = AddTileActivity.this.tiles.iterator(); iT.hasNext(); ) {
                        Tile tile = iT.next();
                        // For saved ids n1 and n2, the string is n1,n2, so tile n2 is removed
                        // because n2, occurs in it.
                        if (savedCatIds.contains(tile.getCat_id() + ",")) {
                            iT.remove();
                        }
                    }
                }

				// If filtering leaves nothing, because every tile is already on the dashboard, the
				// no-tile message replaces the grid.
				if(AddTileActivity.this.tiles.size() != 0){
					// TileGridAdapter inflates its own header and cell layouts in getHeaderView
					// and getView.
					if(tileGridView.getAdapter() != null)
                        tileGridView.setAdapter(new TileGridAdapter(AddTileActivity.this, AddTileActivity.this.tiles, 0, 0));
                    else
                        tileGridView.setAdapter(new TileGridAdapter(AddTileActivity.this, AddTileActivity.this.tiles, 0, 0));
				}else {
					noTileTextView.setVisibility(View.VISIBLE);
					pullToRefreshView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadFailed(VolleyError error) {
				// A network or parse failure shows the same no-tile message as an empty list;
				// refreshComplete is not called on this path.
				noTileTextView.setVisibility(View.VISIBLE);
				pullToRefreshView.setVisibility(View.GONE);
			}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_tile, menu);
		// The tick item exists only while at least one tile is selected, and the menu is rebuilt
		// after every tap.
		if(selectedCatIds.size() == 0)
			menu.removeItem(R.id.action_tick);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		else if(id == android.R.id.home){
			this.finish();
		}
		else if(id == R.id.action_tick){
			// Each selection is appended after the saved tiles, so new tiles land at the end of
			// the dashboard; with three saved tiles, the first selection takes index 3.
			for (int i = 0 ; i < selectedCatIds.size() ; i ++){
				String catId = selectedCatIds.get(i);
				if(collections != null)
					collections.add(new Collections(catId,""));
			}
			String tiles;
			String language = preferences.getString("language","zh");
			for(String catId : selectedCatIds){

				// For ids containing live, every index where that id sits in collections is stored
				// as a HomeVideoLiveTile; for the id n2002, the last matching index is stored as a
				// HomeTrafficTile, and only for Chinese.
				if(catId.contains("live")){
					List<HomeVideoLiveTile> homeVideoLiveTiles = new ArrayList<>();
					for(int i = 0 ; i < collections.size() ; i ++) {
						if(catId.equals(collections.get(i).getCat_id()))
							homeVideoLiveTiles.add(new HomeVideoLiveTile(catId,i));
					}
					AppUtils.saveVideoLiveTiles(this, language ,homeVideoLiveTiles);
				} else if(catId.equals("n2002")) {
					HomeTrafficTile homeTrafficTiles = null;
					for(int i = 0 ; i < collections.size() ; i ++) {
						if(catId.equals(collections.get(i).getCat_id()))
							homeTrafficTiles = new HomeTrafficTile(catId, i, true);
					}
					if(language.equals("zh")) AppUtils.saveTrafficTile(this, homeTrafficTiles);
				}
			}
			// The whole list, old and new tiles together, is written back under the per-language
			// key that onTilesLoaded reads; commit writes synchronously before the activity
			// finishes.
			tiles = new Gson().toJson(collections);
			preferences.edit().putString(language.equals("zh") ? "dashboard_tile_zh" : "dashboard_tile_en", tiles).commit();
			// Only this path sets RESULT_OK; leaving through home or back finishes without setting
			// a result.
			setResult(RESULT_OK, new Intent());
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Grid adapter that reads the activity's tiles field rather than its own copy, with one header
	 * per tile type.
	 */
	private class TileGridAdapter extends StickyGridHeadersSimpleArrayAdapter<Tile> {

        /**
         * Maps each tile type to a header id, numbered in the order types are first seen.
         */
        private HashMap<String, Long> typeIds = new HashMap<String, Long>();

	    public TileGridAdapter(Context context, List<Tile> items,
	            int headerResId, int itemResId) {
	        super(context, items, headerResId, itemResId);
	    }


		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AddTileActivity.this).inflate(
                        R.layout.gridheader_add_tile, parent, false);
            }
			TextView textView = convertView.findViewById(R.id.titleTextView);
			// Known types get a localized title, and programme headers also get a 16 dp top
			// margin; any other type shows its raw type string.
			if(getItem(position).getType().equals("programme")){
				FrameLayout.LayoutParams newImageLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
				newImageLayoutParams.setMargins(0,(int) com.calvidor.drapdroplistview.DisplayUtils.dpToPx(16.0F, AddTileActivity.this),0,0);
				textView.setLayoutParams(newImageLayoutParams);
				textView.setText(getString(R.string.title_tile_programmes));
			} else if(getItem(position).getType().equals("news")){
				textView.setText(getString(R.string.title_news));
			} else if(getItem(position).getType().equals("live")){
				textView.setText(getString(R.string.header_live_video_news));
			} else if(getItem(position).getType().equals("radio")){
				textView.setText(getString(R.string.title_tile_radio));
			} else textView.setText(getItem(position).getType());
			return convertView;
		}

		@Override
		public Tile getItem(int position) {
			// Reads the activity's field, so items follow later edits to tiles rather than the
			// list given to super.
			return tiles.get(position);
		}

		@Override
		public long getHeaderId(int position) {
			Tile tile = getItem(position);
			// Ids are assigned on first request: if news is asked about first and programme
			// second, news gets 0 and programme gets 1, and each type keeps its id for the life of
			// this adapter.
			if (!typeIds.containsKey(tile.getType())) {
				typeIds.put(tile.getType(), ((long) typeIds.size()));
			}
			return typeIds.get(tile.getType());
		}

		@Override
		public int getCount() {
			return tiles != null ? tiles.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddTileActivity.this).inflate(
						R.layout.griditem_tile_add_item, parent, false);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
				// Row height is a third of the screen width after subtracting DisplayUtils.dpToPx(16.0F, ...).
				// With a 1080 px width and a result of 48, the height is (1080 − 48) / 3 = 344 px.
				// It is set only when a cell is inflated, and recycled cells keep it.
				params.height = (int) ((getResources().getDisplayMetrics().widthPixels - com.calvidor.drapdroplistview.DisplayUtils.dpToPx(16.0F, AddTileActivity.this)) / 3.0f);
				convertView.setLayoutParams(params);
			}
			Tile tile = getItem(position);

			ImageView resImage = convertView.findViewById(R.id.resTileImageView);
			// Reset on every bind because a recycled cell may still show the weather or traffic
			// drawable.
			resImage.setVisibility(View.GONE);
			
			// Weather and traffic are matched against the current language's cat ids and drawn
			// from local drawables; all other tiles load a network thumbnail.
			if(tile.getCat_id().equals(BaseDashboardFragment.getWeatherCatId(AppUtils.getLanguage(AddTileActivity.this)))) {
				TextView catTextView = convertView.findViewById(R.id.catTextView);
				catTextView.setText(tile.getName());

				resImage.setVisibility(View.VISIBLE);
				resImage.setImageResource(R.drawable.img_weather);
			} else if(tile.getCat_id().equals(BaseDashboardFragment.getTrafficCatId(AppUtils.getLanguage(AddTileActivity.this)))) {
				TextView catTextView = convertView.findViewById(R.id.catTextView);
				catTextView.setText(tile.getName());

				resImage.setVisibility(View.VISIBLE);
				resImage.setImageResource(R.drawable.img_traffic);
			} else {
                TextView catTextView = convertView.findViewById(R.id.catTextView);
                catTextView.setText(tile.getName());
                NetworkImageView tileImage = convertView.findViewById(R.id.tileImageView);
                tileImage.setDefaultImageResId(R.drawable.placeholder_home_small);
                // Clearing the URL first makes a recycled cell drop its previous tile's image and
                // show the placeholder until a new URL is set.
                tileImage.setImageUrl(null, RequestManager.getInstance(AddTileActivity.this).getImageLoader());

                try {
                    // Only the square thumbnail of the first data item is used, and only when it
                    // is non-empty.
                    if (tile.getData().size() > 0 && tile.getData().get(0) != null) {
                        if (!tile.getData().get(0).getThumbnail_sqr().isEmpty()) {
                            tileImage.setImageUrl(tile.getData().get(0).getThumbnail_sqr(), RequestManager.getInstance(AddTileActivity.this).getImageLoader());
                        }
                    }
                } catch (Exception ee) { // keep the placeholder image
                }
            }
			// The indicator state comes from selectedCatIds, since a recycled cell still shows the
			// previous tile's state.
			if(selectedCatIds.contains(tile.getCat_id()))
				convertView.findViewById(R.id.add_indicator_imageview).setVisibility(View.VISIBLE);
			else convertView.findViewById(R.id.add_indicator_imageview).setVisibility(View.INVISIBLE);

			return convertView;
		}
	}
}
