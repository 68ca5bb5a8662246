/*
 * Builds the home dashboard, a drag-and-drop grid of tiles whose order comes from a JSON list of
 * category entries stored in shared preferences per language, falling back to a server-supplied
 * default order when that entry is missing, empty or unreadable. refresh restores the stored order
 * with the saved live-video and traffic positions, then loadTiles starts the weather loader, the
 * traffic loader for Chinese, and the tile list loader. The tile list callback merges loaded tiles
 * into tileItems in the stored order, inserts live and traffic tiles at their saved positions,
 * appends the add-tile item and saves the order again. The adapter draws position 0 as a head-news
 * carousel, which a handler advances every five seconds while it is at the top. Between onResume
 * and onPause a Timer posts a message to a main-thread handler that refreshes periodically, while
 * drag, drop and removal callbacks rewrite the stored order and live positions.
 */
package rthk.news.controller.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.calvidor.drapdroplistview.DisplayUtils;
import com.calvidor.drapdroplistview.DrapDropListAdapter;
import com.calvidor.drapdroplistview.DrapDropListView;
import com.calvidor.drapdroplistview.TileItem;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import rthk.news.NavigationDrawerFragment;
import rthk.news.NewsDataCache;
import rthk.news.R;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.article.ArticleListActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.controller.live.VideoLiveActivity;
import rthk.news.controller.podcast.EpisodeListActivity;
import rthk.news.controller.traffic.TrafficNewsActivity;
import rthk.news.controller.traffic.TrafficNewsLoader;
import rthk.news.controller.weather.LocalWeatherActivity;
import rthk.news.controller.weather.WeatherForecastLoader;
import rthk.news.customview.FadeInNetworkImageView;
import rthk.news.model.Collections;
import rthk.news.model.Tile;
import rthk.news.model.TileData;
import rthk.news.model.traffic.HomeTrafficTile;
import rthk.news.model.traffic.TrafficTile;
import rthk.news.model.videolive.HomeVideoLiveTile;
import rthk.news.model.weather.BasicWeather;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;

public class BaseDashboardFragment extends Fragment{

	private static String logTag = "DashBoardFragment";
	protected SharedPreferences prefs;
	protected DrapDropListView<TileItem> tileListView;
	protected View noNetworkView;
	protected TextView tryAgainTextView;
	protected ProgressBar progressBar;
	private NavigationDrawerFragment navigationDrawer;
	protected PtrClassicFrameLayout refreshLayout;
	/**
	 * Shared by reference with TileAdapter, so changing it and calling notifyDataSetChanged
	 * redraws the grid; after arrangeTiles it holds the ordered tiles, with live and traffic tiles
	 * inserted, then the add-tile item last.
	 */
	private List<TileItem> tileItems = new ArrayList<TileItem>();
	/**
	 * User tile order; null means no order is loaded, and an entry with an empty cat id stands for
	 * a blank slot in the grid.
	 */
	private List<Collections> collections;
	/**
	 * Created once in onCreate and reused for every weather entry; its drawn content comes from
	 * NewsDataCache, not from its own fields.
	 */
	private Tile weatherTile = null;
	/**
	 * Rebuilt by loadTrafficTile from the cached traffic news, then inserted into tileItems at the
	 * traffic position.
	 */
	private TrafficTile trafficNewsTile = null;
	private Handler autoScrollHandler = new Handler();
	/**
	 * Filled from tile 0's data after each arrange and passed to the article screen so it can page
	 * through every head story.
	 */
	protected ArrayList<String> headNewsIds = new ArrayList<String>();
	protected ArrayList<String> headNewsTitles = new ArrayList<String>();
	/**
	 * The timer task runs on the Timer's own thread, so it only posts a message; refreshHandler
	 * runs refresh on the main thread, where views may be touched.
	 */
	private Timer refreshTimer = null;
	private TimerTask refreshTask = null;
	private Handler refreshHandler = null;
	/**
	 * Cat ids and list positions of live-video tiles, restored from preferences in refresh and
	 * saved again after fetch, drag, drop or removal.
	 */
	private List<HomeVideoLiveTile> videoLiveTiles;
	/**
	 * Saved position of the traffic tile: the item index is its row times 3, or the row itself
	 * when isUseIndex is true.
	 */
	private HomeTrafficTile trafficTile;

	/**
	 * Advances the head-news pager one page every 5 seconds and wraps to the first page without
	 * animation, for example with 4 pages, current page 3 gives 3+1 = 4, not below 4, so index 0.
	 */
	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// only auto scroll if first visible item is the headline tile
			if (tileListView == null || (tileListView != null && tileListView.getFirstVisiblePosition() != 0)) {
				// checked again later, so it goes on once the headline tile is back at the top
				if (tileListView != null) autoScrollHandler.postDelayed(this, 5000L);
				return;
			}
			// With accessibility on, the pager is neither advanced nor reposted, so the loop stays
			// stopped until onResume or getItemView posts it again.
			if (!AppUtils.isAccessibilityEnabled(getContext())) {
				try {
					// Child 0 is the first visible row, which the check above has shown to be
					// position 0, the head tile.
					View tileView = tileListView.getChildAt(0);
					ViewPager pager = tileView.findViewById(R.id.headNewsViewPager);
					if (pager != null && pager.getAdapter().getCount() > 0) {
						int index = 0;
						if ((pager.getCurrentItem()+1) < pager.getAdapter().getCount()) {
							index = pager.getCurrentItem() + 1;
						}
						if (index == 0) {
							pager.setCurrentItem(index, false);
						} else {
							pager.setCurrentItem(index, true);
						}
					}
				} catch(Exception e) {}
				// Reposted even when finding or moving the pager threw, since the catch above
				// swallows any failure.
				autoScrollHandler.postDelayed(this, 5000L);
			}
		}
	};

	/**
	 * Reuses an existing timer and task, then schedules the task with both delay and period set to
	 * the "refreshfrequence" preference, defaulting to 60000 ms. A TimerTask can be scheduled only
	 * once and a cancelled Timer cannot be reused, so each call must follow cancelRefresh, which
	 * nulls both so fresh ones are built here.
	 */
	private void scheduleRefresh() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}
		if (refreshTask == null) {
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					AppUtils.log(logTag, "mTimerTask refresh");
					// 269 is the message id that refreshHandler's handleMessage checks before
					// calling refresh.
					sendRefreshMessage(269);
				}
			};
		}
		if (refreshTimer != null && refreshTask != null) {
			// With accessibility enabled, no periodic refresh is scheduled.
			if (!AppUtils.isAccessibilityEnabled(getContext())) {
				refreshTimer.schedule(refreshTask, prefs.getInt("refreshfrequence",60000), prefs.getInt("refreshfrequence",60000));
			}
		}
	}

	/**
	 * Called from onPause; nulling both fields lets the next scheduleRefresh create a new timer
	 * and task.
	 */
	private void cancelRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/**
	 * Language "zh" maps to one category id and any other language to the other; fetchTiles uses
	 * it to pin the head-news category first. The language must be non-null.
	 */
	public static String getHeadNewsCatId(String language) {
		if (language.equals("zh")) {
			return "n2005";
		} else {
			return "n1005";
		}
	}

	/**
	 * Needs prefs, tileListView and collections to be set first, which refresh or fetchTiles
	 * ensures. The weather and traffic loads run independently of the tile list load, and each
	 * finishes by redrawing the grid.
	 */
	private void loadTiles() {
		if (getActivity() == null) {
			return;
		}
		final String language = prefs.getString("language", "zh");
		WeatherForecastLoader loader = new WeatherForecastLoader(getActivity(), language);
		loader.setResultListener(new WeatherForecastLoader.ResultListener() {
			@Override
			public void onResult(boolean newsReady) {
				((BaseAdapter)tileListView.getAdapter()).notifyDataSetChanged();
				if (language.equals("zh")) {
					TrafficNewsLoader trafficLoader = new TrafficNewsLoader(getActivity());
					trafficLoader.setCallback(new TrafficNewsLoader.TrafficNewsLoaderCallback() {
						@Override
						public void onNewsReady() {
							loadTrafficTile();
							// Swaps the fresh traffic tile in for the existing item with the
							// traffic cat id; blank and add-tile items are skipped first because
							// only the others can be cast to Tile.
							if (tileItems.size() > 0) {
								for (int i=0; i< tileItems.size(); i++) {
									if (!tileItems.get(i).isEmpty() && !tileItems.get(i).isLast() && ((Tile) tileItems.get(i)).getCat_id().equals(getTrafficCatId(language))) {
										tileItems.set(i, trafficNewsTile);
										break;
									}
								}
								((BaseAdapter)tileListView.getAdapter()).notifyDataSetChanged();
							}
						}
					});
					trafficLoader.fetchNews();
				}
			}
		});
		loader.loadAll();
		// Cleared before the load so arrangeTiles fills them again from the new head tile rather
		// than adding to stale entries.
		headNewsIds.clear();
		headNewsTitles.clear();
		TileListLoader tileLoader = new TileListLoader(getActivity(), language);
		tileLoader.setCallback(new TileListLoader.TileListCallback() {
			@Override
			public void onTilesLoaded(final ArrayList<Tile> tiles, final ArrayList<Tile> newTiles) {
				// The network reply can arrive after the fragment is detached, when getActivity
				// would be null and the dialog or views could not be used.
				if (!isAdded())	return;
				// Lists only enabled new tiles in the dialog, for example new tiles A enabled and
				// B with is_enable "0" give the text "- A\n" followed by the message string. When
				// every new tile is disabled the dialog is skipped.
				if (newTiles != null && newTiles.size() > 0) {
					String title = "";
					for (Tile tile: newTiles) {
						if (!TextUtils.isEmpty(tile.getIs_enable()) && tile.getIs_enable().equals("0")) {
							continue;
						}
						title += "- " + tile.getName() + "\n";
					}
					if (!TextUtils.isEmpty(title)) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.title_new_tile)
								.setMessage(title + getString(R.string.message_new_tile))
								.setPositiveButton(R.string.title_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// OK appends each new tile whose cat id is not yet in
										// collections, saves the order and arranges; Cancel
										// arranges without adding. Either way arrangeTiles runs
										// once, after the dialog closes.
										if (collections != null) {
											for (int i = 0; i < newTiles.size(); i++) {
												boolean match = false;
												for (int j = 0; j < collections.size(); j++) {
													if (collections.get(j).getCat_id().equals(newTiles.get(i).getCat_id())) {
														match = true;
														break;
													}
												}
												if (!match) {
													collections.add(new Collections(newTiles.get(i).getCat_id(), newTiles.get(i).getName()));
												}
											}
										}
										Gson gson = new Gson();
										String json = gson.toJson(collections);
										prefs.edit().putString((language.equals("zh")) ? "dashboard_tile_zh" : "dashboard_tile_en", json).commit();
										arrangeTiles(tiles);
									}
						        }).setNegativeButton(R.string.title_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										arrangeTiles(tiles);
									}         			
						        }).show();
					} else {
						arrangeTiles(tiles);	
					}
				} else {
					arrangeTiles(tiles);
				}
			}

			// Builds the grid contents from the loaded tiles keyed by cat id; when two tiles share
			// a cat id the later one wins the map entry.
			private void arrangeTiles(final ArrayList<Tile> tiles) {
				HashMap<String, Tile> tileMap = new HashMap<>();
				for (int i=0; i<tiles.size(); i++) {
					tileMap.put(tiles.get(i).getCat_id(), tiles.get(i));
				}
				// When no order is loaded, tileItems is left as it was, but the save and UI steps
				// after this block still run.
				if (collections != null) {
					// Arrange tile as per collections
					tileItems.clear();

					// Drops order entries that are not blank, weather or traffic and have no
					// loaded tile; i-- re-checks the index the next entry shifted into. Example:
					// [A, X, Y, B] with X and Y missing removes X at 1, steps back, removes Y now
					// at 1, then keeps B.
					for (int i=0; i<collections.size(); i++) {
						Tile tile = tileMap.get(collections.get(i).getCat_id());
						if (!collections.get(i).getCat_id().equals("") && !collections.get(i).getCat_id().equals(getWeatherCatId(language)) && !collections.get(i).getCat_id().equals(getTrafficCatId(language)) && tile == null) {
							collections.remove(collections.get(i--));
						}
					}

					// Runs the same filter again over the pruned order.
					for (int i=0; i<collections.size(); i++) {
						Tile tile = tileMap.get(collections.get(i).getCat_id());
						if (!collections.get(i).getCat_id().equals("") && !collections.get(i).getCat_id().equals(getWeatherCatId(language)) && !collections.get(i).getCat_id().equals(getTrafficCatId(language)) && tile == null) {
							collections.remove(collections.get(i));
						}
					}

					// Blank entries become empty placeholder items and weather becomes the shared
					// weatherTile. Traffic only gets its position recorded here and is inserted
					// later, and live tiles are skipped here and inserted after this loop.
					for (int i=0; i<collections.size(); i++) {
						if (collections.get(i).getCat_id().equals("")) {
							tileItems.add(new TileItem(true, false));
						} else if (collections.get(i).getCat_id().equals(getWeatherCatId(language))) {
							tileItems.add(weatherTile);
						} else if (collections.get(i).getCat_id().equals(getTrafficCatId(language))){
							if (language.equals("zh")) {
								if (trafficTile == null) {
									// Used only when no traffic position was saved; the row is
									// i/3, for example order index 7 gives row 2, which becomes
									// item index 6 when multiplied by 3.
									trafficTile = new HomeTrafficTile(collections.get(i).getCat_id(), i/3, false);
								}
								if (trafficNewsTile == null)	loadTrafficTile();
							}
						} else {
							Tile tile = tileMap.get(collections.get(i).getCat_id());
							if (tile == null) {
								collections.remove(collections.get(i));
								continue;
							} else if (tile.getType().equals("live")) {
								continue;
							}
							// For this category the current time in seconds is appended as a query
							// parameter, so the image URL changes every second and a copy cached
							// under an earlier URL is not reused.
							if (tile.getCat_id().equals("p84")) {
								tile.setThumbnail_sqr(tile.getThumbnail_sqr() + "?r=" + System.currentTimeMillis()/1000);
							}
							tileItems.add(tile);
						}
					}
					try
					{
						AppUtils.log(logTag, "arrange live tile and traffic tile");
						// A live position is created only when none was saved; its index is the
						// current item count, placing it at the end of the grid.
						for (int i=0; i<collections.size(); i++) {
							if (collections.get(i).getCat_id().contains("live")) {
								if (videoLiveTiles.size() > 0) {
									continue;
								}
								videoLiveTiles.add(new HomeVideoLiveTile(collections.get(i).getCat_id(), tileItems.size()));
							}
						}
						// Each enabled live tile goes to its saved index, minus 1 when that index
						// lies past the traffic position because traffic is inserted afterwards.
						// Example: traffic row 1 gives index 3, a live index of 5 is inserted at
						// 4, and inserting traffic at 3 shifts it back to 5. An index past the
						// list end throws, and the catch below skips the remaining inserts.
						for (HomeVideoLiveTile videoLiveTile : videoLiveTiles) {
							Tile liveTile = tileMap.get(videoLiveTile.getCat_id());
							if (liveTile != null && "1".equals(liveTile.getIs_enable())) {
								if (language.equals("zh") && trafficTile != null && videoLiveTile.getIndex() > ((trafficTile.isUseIndex()) ? trafficTile.getRow() : trafficTile.getRow() * 3)) {
									tileItems.add(videoLiveTile.getIndex() - 1, liveTile);
								} else {
									tileItems.add(videoLiveTile.getIndex(), liveTile);
								}
							}
						}
						if (language.equals("zh") && trafficTile != null) {
							// One blank is appended when the index is past the end so the insert
							// can land there, for example 4 items and index 5 becomes 5 items,
							// then traffic goes in at 5.
							int trafficTileIndex = (trafficTile.isUseIndex()) ? trafficTile.getRow() : trafficTile.getRow() * 3;
							if (trafficTileIndex > tileItems.size())	tileItems.add(new TileItem(true, false));
							tileItems.add(trafficTileIndex, trafficNewsTile);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// The add-tile item must be last, because both the adapter and the click
					// handler treat the final position as the add button.
					if (collections.size() != 0) {
						tileItems.add(new TileItem(false, true));
					}
					// Try to dump head news
					try
					{
						// Head stories are taken from item 0; if that item is not a Tile or has no
						// data, the catch leaves the lists empty and taps on the carousel do
						// nothing.
						for (int i=0; i<((Tile) tileItems.get(0)).getData().size(); i++) {
							headNewsIds.add(((Tile) tileItems.get(0)).getData().get(i).getId());
							headNewsTitles.add(((Tile) tileItems.get(0)).getData().get(i).getTitle());
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
				// Saves the pruned order so removed categories do not come back on the next
				// refresh.
				Gson gson = new Gson();
				String json = gson.toJson(collections);
				prefs.edit().putString((language.equals("zh")) ? "dashboard_tile_zh" : "dashboard_tile_en", json).commit();
				tileListView.alignTrafficNewsRow(tileItems);
				((BaseAdapter)tileListView.getAdapter()).notifyDataSetChanged();

				progressBar.setVisibility(View.GONE);
				refreshLayout.refreshComplete();
				// onResume compares this timestamp with the refresh frequency to decide whether
				// the tiles are stale.
				prefs.edit().putLong("tileUpdateTime", System.currentTimeMillis()).commit();
			}

			@Override
			public void onLoadFailed(VolleyError error) {
				// Hides the grid and shows the no-network view; the next refresh makes the grid
				// visible again.
				noNetworkView.setVisibility(View.VISIBLE);
				tileListView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				refreshLayout.refreshComplete();
			}			
		});
		tileLoader.load(false);
	}

	/**
	 * Traffic category id for "zh" versus any other language; the language must be non-null.
	 */
	public static String getTrafficCatId(String language) {
		if (language.equals("zh")) {
			return "n2002";
		} else {
			return "n1002";
		}
	}

	/**
	 * Weather category id for "zh" versus any other language; arrangeTiles and the adapter use it
	 * to spot the weather entry.
	 */
	public static String getWeatherCatId(String language) {
		if (language.equals("zh")) {
			return "n2001";
		} else {
			return "n1001";
		}
	}

	public BaseDashboardFragment() {
		
	}

	/**
	 * Loads the default order when none is stored. An empty reply shows the no-network state;
	 * otherwise the order is saved, parsed, fixed so the head category comes first, and then
	 * loadTiles runs.
	 */
	private void fetchTiles(final String language) {
		DefaultTileLoader tileLoader = new DefaultTileLoader(getActivity(), language);
		tileLoader.setCallback(new DefaultTileLoader.DefaultTileCallback() {
			@Override
			public void onResult(String json) {
				if (json.isEmpty()) {
					noNetworkView.setVisibility(View.VISIBLE);
					tileListView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				} else {
					prefs.edit().putString((language.equals("zh")) ? "dashboard_tile_zh" : "dashboard_tile_en", json).commit();
					Gson gson = new Gson();
					collections = new ArrayList<Collections>(Arrays.asList(gson.fromJson(json, Collections[].class)));
					// Moves the head category to the front, or inserts it with an empty name if
					// absent, for example [A, H, B] becomes [H, A, B]. With several matches the
					// last one is moved, since the loop does not stop at the first.
					if (!collections.get(0).getCat_id().equals(getHeadNewsCatId(language))) {
						int index = -1;
						for (int i=0; i<collections.size(); i++) {
							if (collections.get(i).getCat_id().equals(getHeadNewsCatId(language))) {
								index = i;
							}
						}
						if (index != -1) {
							Collections headCollection = collections.remove(index);
							collections.add(0, headCollection);
						} else {
							collections.add(0, new Collections(getHeadNewsCatId(language), ""));
						}
					}
					// Positions are rebuilt from the fresh order and saved so that refresh can
					// restore them; a traffic entry at order index i gets row i/3.
					videoLiveTiles = new ArrayList<>();
					trafficTile = null;
					for (int i=0; i<collections.size(); i++) {
						if (collections.get(i).getCat_id().contains("live")) {
							videoLiveTiles.add(new HomeVideoLiveTile(collections.get(i).getCat_id(), i));
						} else if (language.equals("zh") && collections.get(i).getCat_id().equals("n2002")) {
							trafficTile = new HomeTrafficTile(collections.get(i).getCat_id(), i/3, false);
						}
					}
					AppUtils.saveVideoLiveTiles(getActivity(), language, videoLiveTiles);
					if (language.equals("zh")) {
						AppUtils.saveTrafficTile(getActivity(), trafficTile);
					}
					loadTiles();
				}
			}
		});
		tileLoader.load();
	}

	/**
	 * Adds one dot per head story, each with a 5 dp right margin; the layout params read back are
	 * the defaults LinearLayout assigns on addView. A non-Tile item 0 or an empty list throws and
	 * is caught, leaving no dots.
	 */
	private void updateIndicators(LinearLayout indicatorLayout) {
		try
		{
			indicatorLayout.removeAllViews();
			if (tileItems == null || ((Tile) tileItems.get(0)).getData() == null) {
				return;
			}
			for (int i=0; i<((Tile) tileItems.get(0)).getData().size(); i++) {
				ImageView indicator = new ImageView(getActivity());						
				indicator.setImageResource(R.drawable.selector_headnews_pager);
				indicatorLayout.addView(indicator);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
				lp.setMargins(0, 0, (int) DisplayUtils.dpToPx(5.0F, getActivity()), 0);
				indicator.setLayoutParams(lp);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the three kinds of row the grid uses: the head carousel at position 0, the traffic row
	 * at the list view's traffic index, and generic tiles, with the last position drawn as the add
	 * button.
	 */
	private class TileAdapter extends DrapDropListAdapter<TileItem> {

		public TileAdapter(Context context,
				DrapDropListView<TileItem> listView, List<TileItem> list,
				int column) {
			super(context, listView, list, column);
		}

		@Override
		protected View getItemView(int position, TileItem item, View convertView,
				ViewGroup parent) {
			// The layout is chosen only when a new view is inflated; a recycled view keeps the
			// layout it was first inflated with.
			if (convertView == null) {
				Activity activity = (Activity)getContext();
				LayoutInflater inflater = activity.getLayoutInflater();
				if (position == 0) {
					convertView = inflater.inflate(R.layout.tile_head_news, parent, false);
				} else if (getListView().getTrafficNewsTileIndex() == position) {
					convertView = inflater.inflate(R.layout.tile_traffic, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.tile_news_programme, parent, false);
				}
			}
			// Cleared because recycled views would otherwise keep the previous tile's spoken
			// description.
			convertView.setContentDescription(null);
			if (position == 0) {

				final ViewPager viewPager = convertView.findViewById(R.id.headNewsViewPager);
				try
				{
					// Describes the pager with the current story's title; if building that text
					// throws, only the highlight label is used.
					if (tileItems != null && tileItems.size() > 0 && ((Tile) tileItems.get(0)).getData() != null && ((Tile) tileItems.get(0)).getData().size() > viewPager.getCurrentItem()) {
						TileData tileData = ((Tile) tileItems.get(0)).getData().get(viewPager.getCurrentItem());
						try
						{
							viewPager.setContentDescription(AppUtils.appendButtonSuffix(String.format("%s: %s", getString(R.string.title_highlight_news), tileData.getTitle()), getContext()));
						}
						catch (Exception ex)
						{
							viewPager.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_highlight_news, getContext()));
						}
					}
				}
				catch (Exception ex)
				{ }
				// With accessibility on, previous and next buttons replace swiping, and at either
				// end they announce that no further page exists instead of moving.
				if (AppUtils.isAccessibilityEnabled(getContext())) {
					convertView.findViewById(R.id.leftBtnLayout).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.rightBtnLayout).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.leftBtnLayout).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (viewPager.getCurrentItem() == 0) {
								v.announceForAccessibility(getString(R.string.no_previous_page));
							} else {
								viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
								viewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}
						}
					});
					convertView.findViewById(R.id.rightBtnLayout).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
								v.announceForAccessibility(getString(R.string.no_next_page));
							} else {
								viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
								viewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}
						}
					});
				} else {
					convertView.findViewById(R.id.leftBtnLayout).setVisibility(View.GONE);
					convertView.findViewById(R.id.rightBtnLayout).setVisibility(View.GONE);
				}
				final LinearLayout indicatorLayout = convertView.findViewById(R.id.pageIndicatorLayout);

				
				// The pager adapter is set only the first time this view is bound. That first bind
				// also registers the page listener and restarts auto-scroll, while later binds
				// just refresh the page count from tile 0's data.
				if (viewPager.getAdapter() == null) {
					viewPager.setAdapter(new HeadNewsPagerAdapter());
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int index) {
							// Only the dot for the selected page stays selected; the title is
							// spoken on API levels above Lollipop, and only when the pager holds
							// accessibility focus.
							for (int i=0; i<indicatorLayout.getChildCount(); i++) {
								indicatorLayout.getChildAt(i).setSelected(false);
							}

							if (indicatorLayout.getChildCount() > index) {
								indicatorLayout.getChildAt(index).setSelected(true);
								TileData tileData = ((Tile) tileItems.get(0)).getData().get(index);
								if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
									if (viewPager.isAccessibilityFocused()) {
										indicatorLayout.announceForAccessibility(tileData.getTitle());
									}
								}
								viewPager.setContentDescription(AppUtils.appendButtonSuffix(String.format("%s: %s", getString(R.string.title_highlight_news), tileData.getTitle()), getContext()));
							}
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {

						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
					if (autoScrollHandler != null) {
						autoScrollHandler.removeCallbacks(autoScrollRunnable);
						autoScrollHandler.postDelayed(autoScrollRunnable, 5000L);
					}
				} else {
					viewPager.getAdapter().notifyDataSetChanged();

				}
				
				// Dots are rebuilt on every bind, so their count follows the current head stories
				// before the current one is selected.
				updateIndicators(indicatorLayout);
				if (indicatorLayout.getChildCount() > 0 && indicatorLayout.getChildCount() > viewPager.getCurrentItem()) {
					indicatorLayout.getChildAt(viewPager.getCurrentItem()).setSelected(true);
				}
				
			} else if (position == getTileCount() - 1) {
				TextView catTextView = convertView.findViewById(R.id.catTextView);
				
				// The text is always cleared here, so the branch below always hides it.
				catTextView.setText("");
				if (catTextView.getText().length() > 0) {
					catTextView.setVisibility(View.VISIBLE);
				} else {
					catTextView.setVisibility(View.GONE);
				}
				
				// The add button shows only its icon; image, overlay, weather and type flag are
				// hidden.
				NetworkImageView tileImageView = convertView.findViewById(R.id.tileImageView);
				tileImageView.setVisibility(View.GONE);
				ImageView addTileImageView = convertView.findViewById(R.id.addTileImageView);
				addTileImageView.setVisibility(View.VISIBLE);

				View protectionView = convertView.findViewById(R.id.protectionView);
				protectionView.setVisibility(View.GONE);
				
				View weatherParentView = convertView.findViewById(R.id.weatherViewParent);
				weatherParentView.setVisibility(View.GONE);

				ImageView programmeIndicator = convertView.findViewById(R.id.newsProgrammeIndicator);
				programmeIndicator.setVisibility(View.GONE);

				convertView.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_tap_to_add, getContext()));
			} else if (getListView().getTrafficNewsTileIndex() == position) {
				// Shows the first traffic item's title and converts the time from the "EEE, dd MMM
				// yyyy HH:mm:ss +0800" pattern to "HKT HH:mm" text. With no data the row keeps
				// whatever it showed before.
				TrafficTile trafficTile = ((TrafficTile) item);
				if (trafficTile.getData() != null && trafficTile.getData().size() > 0) {
					TextView titleTextView = convertView.findViewById(R.id.titleTextView);
					titleTextView.setText(trafficTile.getData().get(0).getTitle());
					String time = AppUtils.reformatDate(trafficTile.getTime(), "EEE',' dd MMM yyyy HH:mm:ss '+0800'", "'HKT' HH:mm", Locale.ENGLISH.toString());
					TextView timeTextView = convertView.findViewById(R.id.timeTextView);
					timeTextView.setText(time);
					titleTextView.setContentDescription(AppUtils.appendButtonSuffix(titleTextView.getText(), getContext()));
				}
			} else {
				// The holder is cached in the view tag, and the common visibilities are reset on
				// every bind because recycled views keep their last state.
				TileViewHolder holder = (TileViewHolder)convertView.getTag();
				if (holder == null) {
					holder = new TileViewHolder();
					holder.addImageView = convertView.findViewById(R.id.addTileImageView);
					holder.addImageView.setVisibility(View.GONE);
					holder.protectionView = convertView.findViewById(R.id.protectionView);
					holder.protectionView.setVisibility(View.VISIBLE);
					holder.weatherParentView = convertView.findViewById(R.id.weatherViewParent);
					holder.weatherParentView.setVisibility(View.GONE);
					holder.programmeIndicator = convertView.findViewById(R.id.newsProgrammeIndicator);
					holder.programmeIndicator.setVisibility(View.VISIBLE);
					holder.weatherIconView = convertView.findViewById(R.id.weatherIconImageView);
					holder.temperatureTextView = convertView.findViewById(R.id.temperatureTextView);
					holder.humidityTextView = convertView.findViewById(R.id.humidityTextView);
					holder.catTextView = convertView.findViewById(R.id.catTextView);
					holder.tileImageView = convertView.findViewById(R.id.tileImageView);
					convertView.setTag(holder);
				} else {
					holder.addImageView.setVisibility(View.GONE);
					holder.protectionView.setVisibility(View.VISIBLE);
					holder.weatherParentView.setVisibility(View.GONE);
					holder.programmeIndicator.setVisibility(View.VISIBLE);
				}
				Tile tile = (Tile) item;
				// The weather tile picks its icon and spoken text by resource name from the icon
				// number; getIdentifier returns 0 for an unknown name, in which case the spoken
				// icon text stays empty. When no weather is cached, the weather area stays hidden.
				if (tile.getCat_id().equals(getWeatherCatId(AppUtils.getLanguage(getActivity())))) {
					holder.protectionView.setVisibility(View.GONE);
					holder.programmeIndicator.setImageResource(R.drawable.flag_news);
					if (NewsDataCache.getInstance().getBasicWeather() != null) {
						BasicWeather weather = NewsDataCache.getInstance().getBasicWeather();
						holder.weatherParentView.setVisibility(View.VISIBLE);
						Resources res = getResources();
						if (weather.getDisplayIconNo() != null) {
							int drawableId = res.getIdentifier("ic_weather_home_" + weather.getDisplayIconNo(), "drawable", getActivity().getPackageName());
							holder.weatherIconView.setImageResource(drawableId);
						} else {
							holder.weatherIconView.setVisibility(View.GONE);
						}
						int resId = res.getIdentifier("weather_desc_" + weather.getDisplayIconNo(), "string", getActivity().getPackageName());		
						String iconDesc = "";
						if (resId != 0) {
							iconDesc = getString(resId);
						}
						holder.temperatureTextView.setText(weather.getTemperature() + getString(R.string.suffix_temperature));
						holder.humidityTextView.setText(weather.getHumidity() + "%");
						convertView.setContentDescription(AppUtils.appendButtonSuffix(
								iconDesc
								+ String.format(getString(R.string.weather_temperature), weather.getTemperature()) + ", "
								+ String.format(getString(R.string.weather_humidity), weather.getHumidity())
								, getContext()));
						holder.catTextView.setVisibility(View.INVISIBLE);
					}
				} else {
					// Type comparison here ignores case; the flag icon and caption depend on the
					// type, and live tiles show the first item's title, falling back to the tile
					// name.
					if (tile.getType().toLowerCase().equals("news")) {
						holder.programmeIndicator.setVisibility(View.VISIBLE);
						holder.programmeIndicator.setImageResource(R.drawable.flag_news);
						holder.catTextView.setVisibility(View.VISIBLE);
						holder.catTextView.setText(tile.getName());
						convertView.setContentDescription(AppUtils.appendButtonSuffix(tile.getName(), getContext()));
					} else if (tile.getType().toLowerCase().equals("programme")) {
						holder.programmeIndicator.setVisibility(View.VISIBLE);
						holder.programmeIndicator.setImageResource(R.drawable.flag_prog);
						holder.catTextView.setVisibility(View.GONE);
						convertView.setContentDescription(AppUtils.appendButtonSuffix(tile.getName(), getContext()));
					} else if (tile.getType().toLowerCase().equals("radio")) {
						holder.programmeIndicator.setVisibility(View.VISIBLE);
						holder.programmeIndicator.setImageResource(R.drawable.flag_radio);
						holder.catTextView.setVisibility(View.VISIBLE);
						holder.catTextView.setText(getString(R.string.header_radio));
						convertView.setContentDescription(AppUtils.appendButtonSuffix(getString(R.string.header_radio), getContext()));
					} else if (tile.getType().toLowerCase().equals("live")) {
						holder.programmeIndicator.setVisibility(View.VISIBLE);
						holder.programmeIndicator.setImageResource(R.drawable.flag_video);
						holder.catTextView.setText(tile.getData().isEmpty() || TextUtils.isEmpty(tile.getData().get(0).getTitle()) ? tile.getName() : tile.getData().get(0).getTitle());
						if (holder.catTextView.getText().toString().trim().length() > 0) {
							holder.catTextView.setVisibility(View.VISIBLE);
						} else {
							holder.catTextView.setVisibility(View.GONE);
						}
						convertView.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.header_live_video_news, convertView.getContext()));

					}

					holder.tileImageView.setVisibility(View.VISIBLE);
					holder.tileImageView.setDefaultImageResId(R.drawable.placeholder_home_small);
					try
					{
						// Uses the first item's thumbnail. on_air "0" dims the image to 0.3 and
						// hides the flag, any other non-empty value restores them. With no
						// thumbnail the default placeholder shows along with the caption, and a
						// null data list or thumbnail falls into the catch.
						if (tile.getData().size() > 0 && tile.getData().get(0) != null && !tile.getData().get(0).getThumbnail_sqr().isEmpty()) {
							holder.tileImageView.setImageUrl(tile.getData().get(0).getThumbnail_sqr(), RequestManager.getInstance(getContext()).getImageLoader());
							if (!TextUtils.isEmpty(tile.getOn_air())) {
								if (tile.getOn_air().equals("0")) {
									holder.tileImageView.setAlpha(0.3f);
									holder.programmeIndicator.setVisibility(View.GONE);
								} else {
									holder.tileImageView.setAlpha(1f);
									holder.programmeIndicator.setVisibility(View.VISIBLE);
								}
							}
						} else {
							holder.tileImageView.setImageUrl(null,RequestManager.getInstance(getContext()).getImageLoader());
							holder.catTextView.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception ex)
					{
						holder.tileImageView.setImageUrl(null,RequestManager.getInstance(getContext()).getImageLoader());
					}
				}
			}
			
			return convertView;
		}
		
		private class TileViewHolder {
			View protectionView;
			View weatherParentView;
			ImageView programmeIndicator;
			ImageView weatherIconView;
			TextView temperatureTextView;
			TextView humidityTextView;
			TextView catTextView;
			FadeInNetworkImageView tileImageView;
			ImageView addImageView;
		}
	}
	
	/**
	 * Pages come from tile 0's data; the adapter is bound once in getItemView and re-reads
	 * tileItems on every call.
	 */
	private class HeadNewsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = 0;
			try
			{
				// Any failure, such as an empty list, a non-Tile item 0 or null data, gives 0
				// pages.
				count = ((Tile) tileItems.get(0)).getData().size();
			}
			catch(Exception ex) {}
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key object, as returned from instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = getActivity().getLayoutInflater(); 
			final TileData tileData = ((Tile) tileItems.get(0)).getData().get(position);

			// Inflated without a parent and added to the container by hand, which destroyItem
			// later undoes.
			View pageView = inflater.inflate(R.layout.pageitem_tile_head_news, null, false);
			
			NetworkImageView tileImageView = pageView.findViewById(R.id.tileImageView);
			tileImageView.setDefaultImageResId(R.drawable.placeholder_home_large);
			if (tileData.getThumbnail_sqr() != null) {
				tileImageView.setImageUrl(tileData.getThumbnail_sqr(), RequestManager.getInstance(getActivity()).getImageLoader());
			}
			
			TextView catTextView = pageView.findViewById(R.id.catTextView);
			catTextView.setText(tileData.getTitle());
			container.addView(pageView);
			pageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the article screen at this page's index with all head ids and titles
					// so it can page through them; does nothing before the head lists are filled.
					if (headNewsIds.size() > 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ArticleDetailActivity.class);
						intent.putExtra("index", position);
						intent.putExtra("name", ((Tile) tileItems.get(0)).getName());
						intent.putStringArrayListExtra("headNewsIds", headNewsIds);
						intent.putStringArrayListExtra("headNewsTitles", headNewsTitles);					
						startActivity(intent);
					}
				}
			});
            // Page content is hidden from accessibility because the pager itself carries the
            // spoken description.
            ViewCompat.setImportantForAccessibility(pageView, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			container.removeView((View)object);
		}
		
	}

	/**
	 * Builds the traffic tile from the first cached traffic item, or with empty data and time when
	 * the cache is empty, in which case the traffic row shows nothing new. Skipped when detached,
	 * since getActivity is needed for the language.
	 */
	private void loadTrafficTile() {
		if (!isAdded())	return;
		List<TileData> data = new ArrayList<>();
		if (NewsDataCache.getInstance().getTrafficNews() != null && NewsDataCache.getInstance().getTrafficNews().getItem() != null && NewsDataCache.getInstance().getTrafficNews().getItem().size() > 0) {
			data.add(new TileData(NewsDataCache.getInstance().getTrafficNews().getItem().get(0).getTitle(), NewsDataCache.getInstance().getTrafficNews().getItem().get(0).getId(), null));
			trafficNewsTile = new TrafficTile(getTrafficCatId(AppUtils.getLanguage(getActivity())), "traffic", "news", data, NewsDataCache.getInstance().getTrafficNews().getItem().get(0).getTime());
		} else {
			trafficNewsTile = new TrafficTile(getTrafficCatId(AppUtils.getLanguage(getActivity())), "traffic", "news", data, "");
		}
	}
	public static BaseDashboardFragment newInstance() {
		return new BaseDashboardFragment();
	}

	/**
	 * Does nothing until onCreateView creates refreshHandler; Message.obtain sets the handler as
	 * the target, so it runs on the handler's thread.
	 */
	public void sendRefreshMessage(int msgId) {
		if (refreshHandler != null) {
			Message msg = Message.obtain(refreshHandler, msgId);
			refreshHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows the loading state, then restores the stored order and the saved live and traffic
	 * positions. Any failure, such as no stored JSON, bad JSON or an empty list, clears
	 * collections and fetches the default order instead. For languages other than "zh",
	 * trafficTile keeps its previous value.
	 */
	public void refresh() {
		AppUtils.log(logTag, "Refresh");

		progressBar.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		tileListView.setVisibility(View.VISIBLE);

		String language = prefs.getString("language", "zh");
		try
		{
			String json = prefs.getString((language.equals("zh")) ? "dashboard_tile_zh" : "dashboard_tile_en", "");
			if (json.isEmpty()) {
				throw new Exception();
			} else {
				Gson gson = new Gson();
				collections = new ArrayList<Collections>(Arrays.asList(gson.fromJson(json, Collections[].class)));

				String liveJson = prefs.getString((language.equals("zh")) ? "video_live_tile_zh" : "video_live_tile_en", "");
				if (!TextUtils.isEmpty(liveJson)) {
					Gson liveGson = new Gson();
					videoLiveTiles = new ArrayList<HomeVideoLiveTile>(Arrays.asList(liveGson.fromJson(liveJson, HomeVideoLiveTile[].class)));
				} else {
					videoLiveTiles = new ArrayList<>();
				}

				if (language.equals("zh")) {
					String trafficTileJson = prefs.getString("traffic_tile_zh", "");
					if (!TextUtils.isEmpty(trafficTileJson)) {
						Gson trafficGson = new Gson();
						trafficTile = trafficGson.fromJson(trafficTileJson, HomeTrafficTile.class);
					} else {
						trafficTile = null;
					}
				}
				if (collections == null || collections.size() == 0) {
					throw new Exception();
				}
				loadTiles();
			}
		}
		catch (Exception ex)
		{
			collections = null;
			fetchTiles(language);
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the add-tile screen opened from the last tile; only an OK result
		// reloads the grid.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				refresh();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The weather tile's cat id is fixed by the language current at creation.
        weatherTile = new Tile(getWeatherCatId(AppUtils.getLanguage(getActivity())), "weather", "news", "", "", "", "", "", "", null);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stamped at creation because onCreateView already refreshes, so the first onResume does
        // not treat the tiles as stale and load again.
        prefs.edit().putLong("tileUpdateTime", System.currentTimeMillis()).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		// Used to ignore tile taps while the drawer is open.
		navigationDrawer = (NavigationDrawerFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		progressBar = rootView.findViewById(R.id.progressBar);
		noNetworkView = rootView.findViewById(R.id.noNetworkView);
		noNetworkView.setVisibility(View.GONE);
		tileListView = (DrapDropListView<TileItem>) rootView.findViewById(R.id.drapDropListView);
		tileListView.setAdapter(new TileAdapter(getActivity(), tileListView, tileItems, DisplayUtils.getColumnCount(getActivity())));
		tileListView.setOnTileItemClickListener(new DrapDropListView.OnTileItemClickListener() {
			
			@Override
			public void onTileItemClick(int position) {
				// Taps outside the list, or any tap while the drawer is open, are ignored.
				if (navigationDrawer.isDrawerOpen() || position < 0 || position > tileItems.size()-1) {
					return;
				}

				// The last item is the add button; request code 1 lets onActivityResult reload
				// after the user adds tiles.
				if (position == tileItems.size() - 1) {
					Intent intent = new Intent(getActivity(), AddTileActivity.class);
					startActivityForResult(intent, 1);
				} else if (!tileItems.get(position).isEmpty()){
					Tile currentTile = (Tile) tileItems.get(position);
					if (currentTile == null) {
						return;
					}

					String catId = currentTile.getCat_id();
					String catName = currentTile.getName();
					if (((Tile) tileItems.get(position)).getType().equals("news")) {
						if (currentTile.getCat_id().equals(getTrafficCatId(AppUtils.getLanguage(getActivity())))) {
							Intent intent = new Intent(getActivity(), TrafficNewsActivity.class);
							startActivity(intent);
						} else if (currentTile.getCat_id().equals(getWeatherCatId(AppUtils.getLanguage(getActivity())))) {
							Intent intent = new Intent(getActivity(), LocalWeatherActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), ArticleListActivity.class);
							intent.putExtra("cat_id", catId);
							intent.putExtra("name", catName);
							startActivity(intent);
						}
					} else if (((Tile) tileItems.get(position)).getType().equals("programme")) {
						String imageURL = currentTile.getThumbnail_sqr();
						Intent intent = new Intent(getActivity(), EpisodeListActivity.class);
						intent.putExtra("cat_id", catId);
						intent.putExtra("name", catName);
						intent.putExtra("imageURL", imageURL);
						startActivity(intent);
					} else if (((Tile) tileItems.get(position)).getType().equals("radio")) {
						AppUtils.trackUserEvent("Multimedia_radiolive", "Multimedia_radiolive", AppUtils.getLanguage(getActivity()).equals("zh")?"/media/cnca/radio_live/radio1":"/media/enca/radio_live/radio3");
						Intent intent = new Intent();
						intent.setClass(getActivity(), AudioControllerActivity.class);
						intent.putExtra("radioIcon", ((Tile) tileItems.get(position)).getThumbnail_sqr());
						intent.putExtra("isRadio", true);
						intent.putExtra("id", ((Tile) tileItems.get(position)).getCat_id());
						intent.putExtra("name", ((Tile) tileItems.get(position)).getName());
						intent.putExtra("radioAPI", ((Tile) tileItems.get(position)).getRadio_api_android());
						intent.putExtra("liveAPI", ((Tile) tileItems.get(position)).getLive_prog_api());
						intent.putExtra("scheduleAPI", ((Tile) tileItems.get(position)).getSchedule_api());
						startActivity(intent);
					} else if (((Tile) tileItems.get(position)).getType().equals("live") && ((Tile) tileItems.get(position)).getOn_air().equals("1")) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), VideoLiveActivity.class);
						intent.putExtra("liveId", ((Tile) tileItems.get(position)).getCat_id());
						startActivity(intent);
					}
				}
			}
		});
		
		tileListView.setOnDragDropCompletedListener(new DrapDropListView.OnDragDropCompletedListener() {
			
			@Override
			public void onDragDropCompleted() {
				// Rebuilds the order from the grid after a drop: the add-tile item is skipped and
				// blanks become entries with an empty cat id. Live positions are then recomputed
				// from the new indices and the traffic row from index/3.
				List<Collections> newCollections = new ArrayList<Collections>();
				for (int i=0; i<tileItems.size(); i++) {
					if (tileItems.get(i).isLast()) {
						continue;
					}
					if (tileItems.get(i).isEmpty()) {
						newCollections.add(new Collections("", ""));
					} else {
						Tile currentTile = ((Tile)tileItems.get(i));
						newCollections.add(new Collections(currentTile.getCat_id(), currentTile.getName()));
					}
				}
				
				Gson gson = new Gson();

				String json = gson.toJson(newCollections);
				String language = prefs.getString("language", "zh");
				prefs.edit().putString((language.equals("zh")) ? "dashboard_tile_zh" : "dashboard_tile_en", json).commit();
				HomeTrafficTile trafficTile = null;
				List<HomeVideoLiveTile> liveTiles = new ArrayList<>();
				for (int index = 0; index < newCollections.size(); index++) {
					if (newCollections.get(index).getCat_id().contains("live")) {
						liveTiles.add(new HomeVideoLiveTile(newCollections.get(index).getCat_id(), index));
					} else if (language.equals("zh") && newCollections.get(index).getCat_id().equals("n2002")) {
						trafficTile = new HomeTrafficTile(newCollections.get(index).getCat_id(), index/3, false);
					}
				}
				// Live positions are saved only when the new order holds at least as many live
				// entries as the current list.
				if (liveTiles.size() >= videoLiveTiles.size()) {
					AppUtils.saveVideoLiveTiles(getActivity(), language, liveTiles);
				}
				if (language.equals("zh")) {
					AppUtils.saveTrafficTile(getActivity(), trafficTile);
				}
			}
		});

		tileListView.setOnTileRemoveListener(new DrapDropListView.OnTileRemoveListener() {
			@Override
			public void onTileRemove(TileItem item) {
				// Removing a tile drops any live position with its cat id and saves the rest; the
				// removed item must be a Tile.
				String language = prefs.getString("language", "zh");
				Iterator<HomeVideoLiveTile> iterator = videoLiveTiles.iterator();
				while (iterator.hasNext()) {
					HomeVideoLiveTile tile = iterator.next();
					if (tile.getCat_id().equals(((Tile) item).getCat_id())) {
						iterator.remove();
					}
				}
				AppUtils.saveVideoLiveTiles(getActivity(), language, videoLiveTiles);
			}
		});
		
		refreshLayout = rootView.findViewById(R.id.pullRefreshFrameLayout);

		// Pull-to-refresh is blocked during horizontal moves and tile drags, so pager swipes and
		// drags do not start a reload.
		refreshLayout.setInterceptEventWhileWorking(true);
		refreshLayout.disableWhenHorizontalMove(true);
		refreshLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				if (tileListView.isDragging()) return false;
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		tryAgainTextView = rootView.findViewById(R.id.network_try_again_TextView);
		tryAgainTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});

		// The first load runs only with a network; otherwise the no-network view offers Try again,
		// which calls refresh.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			refresh();
		} else {
			noNetworkView.setVisibility(View.VISIBLE);
			tileListView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

		// The no-argument Handler binds to the calling thread's Looper, here the main thread, so
		// refresh runs where views may be touched. Until it is created, sendRefreshMessage does
		// nothing.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message inputMessage) {
				if (inputMessage.what == 269) {
					refresh();
				}
			}
		};
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the carousel and the periodic refresh while the fragment is not in the foreground.
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacks(autoScrollRunnable);
		}
		cancelRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll restarts only in "normal" mode; any earlier post is removed first so only
		// one loop runs.
		if (AppUtils.getMode(getActivity()).equals("normal")) {
			if (autoScrollHandler != null) {
				autoScrollHandler.removeCallbacks(autoScrollRunnable);
				autoScrollHandler.postDelayed(autoScrollRunnable, 5000L);
			}
		}
		scheduleRefresh();
		// Reloads at once when the tiles are older than the refresh frequency, for example 90 s
		// since the last update with the default 60000 ms.
		if (System.currentTimeMillis() - prefs.getLong("tileUpdateTime", 0) > prefs.getInt("refreshfrequence",60000)) {
			refresh();
		}

		AppUtils.trackUserEvent("Home", "Home", AppUtils.getLanguage(getActivity()).equals("zh")?"/page/cnca/landing":"/page/enca/landing");
	}
}
