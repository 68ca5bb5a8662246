/*
 * Shows one news category's articles, fetched as JSON with Volley and parsed with Gson, either in
 * normal mode (pull-to-refresh, thumbnails, a featured first row) or in simple mode (a text-only
 * list), chosen by comparing AppUtils.getMode with "normal". The list view's clickable flag marks
 * that a load has succeeded: both adapters read it to choose between placeholder rows and real
 * rows, and item clicks read it to decide whether to open an article. In normal mode each
 * successful load starts a polling runnable on the handler, which fetches the latest news id and
 * reveals a refresh banner when it no longer matches latestNewsId. Between onStart and onStop the
 * activity is bound to the background audio service, whose messages update the shared
 * PlaybackState and the animated audio icon in the menu.
 */
package rthk.news.controller.article;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import rthk.news.ApiUrls;
import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.model.LatestNews;
import rthk.news.model.article.Articles;
import rthk.news.model.article.ArticlesData;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class ArticleListActivity extends AbsActivity implements AudioServiceListener, View.OnClickListener {
	private RelativeLayout actionRelativeLayout;
	private ListView listView;
	private NormalModeAdapter normalAdapter;
	private SimpleModeAdapter simpleAdapter;
	private PtrClassicFrameLayout pullToRefreshView;
	/**
	 * Shared by both adapters and replaced by each successful load; a row's position is used
	 * directly as an index into this list.
	 */
	private List<ArticlesData> articles;
	/**
	 * Latest news id returned with the last full load; the polling request compares its own result
	 * against it.
	 */
	private String latestNewsId;
	private RequestQueue requestQueue;
	private ProgressBar progressBar;
	/**
	 * Category id from the "cat_id" extra, put into both request URLs through String.format.
	 */
	private String catId;
	/**
	 * Runs refreshRunnable on the thread that built the activity; created in the constructor, so
	 * it exists before onCreate and on the no-network path.
	 */
	private Handler handler;
	/**
	 * One polling round: a single request that posts itself again only when nothing new has been
	 * published.
	 */
	private Runnable refreshRunnable;
	private SharedPreferences preferences;
	/**
	 * Cached copy of the watched-ids preference; a row counts as read when this string contains
	 * its id wrapped in commas, so id 12 matches ",12," but not ",123,".
	 */
	private String watchedIds = "";
	/**
	 * Launching intent, kept so that a click on an item can pass its "name" extra on to the detail
	 * screen.
	 */
	Intent intent;
	String channelName;
	AnimatedAudioView audioView;
	private PlaybackState playbackState = PlaybackState.getInstance();
	AudioServiceListener.BgAudioServiceAdapter audioServiceConnection = null;

	// control audio view according to play/pause status
	private void updateAudioView() {
		if (playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
			audioView.startAnimation();
		} else {
			audioView.stopAnimation();
		}
	}

	/**
	 * new Handler() binds to the Looper of the thread running the constructor.
	 */
	public ArticleListActivity() {
		// initialize variable in constructor
		handler = new Handler();
	}

	private void setupListView() {
		listView = findViewById(R.id.article_ListView);
		normalAdapter = new NormalModeAdapter();
		simpleAdapter = new SimpleModeAdapter();

		// 先鎖著listview不給點擊，等第一次進入都會call api
		listView.setClickable(false);

		// The adapter is chosen only once here, but later callbacks read the mode again, so both
		// adapters are built in any case.
		if (AppUtils.getMode(this).equals("normal")) {
			listView.setAdapter(normalAdapter);
		} else {
			listView.setAdapter(simpleAdapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 如果已經call api, 就可以點開looklook
				if (listView.isClickable()) {
					// The position is passed as "index" together with the article id; this lines
					// up because both adapters map a position straight to articles.get(position).
					Intent intent = new Intent();
					intent.setClass(view.getContext(), ArticleDetailActivity.class);
					intent.putExtra("name", ArticleListActivity.this.intent.getStringExtra("name"));
					intent.putExtra("index", position);
					intent.putExtra("newsId", articles.get(position).getId());
					startActivity(intent);
				} else {
					Toast.makeText(ArticleListActivity.this, getString(R.string.title_content_loading), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * On this path onCreate sets up nothing else but audioView, so preferences, refreshRunnable and
	 * catId stay null.
	 */
	private void showNoNetwork() {
		// Passing the same "hold" animation for enter and exit keeps the screen still during the
		// switch to the no-network layout.
		this.overridePendingTransition(R.anim.hold, R.anim.hold);
		setContentView(R.layout.layout_nonetwork);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!AppUtils.getMode(this).equals("normal"))
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
		getSupportActionBar().setTitle("");

		TextView try_again_textview = findViewById(R.id.network_try_again_TextView);
		try_again_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry relaunches the same intent, so the new instance runs the network check in
				// onCreate again.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		});
	}

	private void setupNormalLayout() {
		setContentView(R.layout.activity_article_list);
		actionRelativeLayout = findViewById(R.id.article_list_action_RelativeLayout);
		pullToRefreshView = findViewById(R.id.article_PullToRefreshView);
		setupListView();

		// Each pull calls loadArticles, and both of its callbacks call refreshComplete, so the
		// header closes whether the load succeeds or fails.
		pullToRefreshView.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadArticles();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull start only when the list cannot scroll up any further.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// Pull resistance 1.7; the refresh fires once the pull reaches 1.2 times the header
		// height; the header takes 200 ms to spring back and 1000 ms to close.
		pullToRefreshView.setResistance(1.7f);
		pullToRefreshView.setRatioOfHeaderHeightToRefresh(1.2f);
		pullToRefreshView.setDurationToClose(200);
		pullToRefreshView.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts when the finger is released rather than
		// while it is still pulling.
		pullToRefreshView.setPullToRefresh(false);
		pullToRefreshView.setKeepHeaderWhenRefresh(true);

		// In normal mode the first load comes from here: 100 ms after setup, autoRefresh triggers
		// onRefreshBegin, which calls loadArticles.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.autoRefresh();
			}
		}, 100);

		// The polling request reveals this banner when newer news exists; tapping it hides the
		// banner and reloads the list through the header.
		actionRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionRelativeLayout.setVisibility(View.GONE);
				pullToRefreshView.autoRefresh();
			}
		});
	}

	/**
	 * Simple mode has no pull-to-refresh: a progress bar stays visible until loadArticles
	 * finishes, and the load starts right away.
	 */
	private void setupSimpleLayout() {
		setContentView(R.layout.activity_article_list_simplemode);
		progressBar = findViewById(R.id.details_article_ProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		setupListView();
		loadArticles();
	}

	@Override
	public void onErrorMessage(Message msg) {
		playbackState.setPlayerIdle();
		playbackState.setPaused();
		playbackState.setStreamInfo(null);

		if (msg != null) {
			Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onMessage(Message msg) {

		// arg1 of -1 means there is no player status: each such message toggles between Idle and
		// Buffering, e.g. Idle becomes Buffering and the next -1 makes it Idle again. An arg1 of 0
		// means paused, and any other value means playing.
		if (msg.arg1 != -1) {
			playbackState.setPlayerPlaying();
			if (msg.arg1 == 0) {
				playbackState.setPaused();
			} else {
				playbackState.setPlayingStatus();
			}
			// Redraws the menu only for player events whose ordinal is at most that of COMPLETED.
			if (msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()) {
				invalidateOptionsMenu();
			}
		} else {
			playbackState.setPaused();

			if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Idle) {
				playbackState.setPlayerBuffering();
			} else {
				playbackState.setPlayerIdle();
			}
		}

		// A message without stream info resets the whole state through onErrorMessage(null), which
		// overrides the status that was just set above.
		NewsStreamInfo streamingInfo = (NewsStreamInfo) msg.obj;
		if (streamingInfo != null) {
			playbackState.setStreamInfo(streamingInfo);
		} else {
			onErrorMessage(null);
		}

		// update menu item for seeked event
		if (msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onConnected() {
		audioServiceConnection.requestAudioServiceStatus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_animattedaudio) {
			Intent intent = new Intent();
			intent.setClass(this, AudioControllerActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioView = new AnimatedAudioView(this);
		// Without a network, only the no-network screen and audioView are set up; onResume checks
		// preferences for null for this reason.
		if (!AppUtils.isNetworkAvailable(this)) {
			showNoNetwork();
		} else {
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String language = AppUtils.getLanguage(this);

			this.intent = getIntent();
			this.catId = intent.getStringExtra("cat_id");
			this.channelName = intent.getStringExtra("name");

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (!AppUtils.getMode(this).equals("normal"))
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
			getSupportActionBar().setHomeActionContentDescription(this.getResources().getString(R.string.title_return));

			// Requests go through the RequestManager singleton's queue, and its image loader is
			// also used for the thumbnails.
			requestQueue = RequestManager.getInstance(this).getRequestQueue();
			if (AppUtils.getMode(this).equals("normal")) {
				setupNormalLayout();
			} else {
				setupSimpleLayout();
			}

			refreshRunnable = new Runnable() {
				@Override
				public void run() {
					final String url = String.format(ApiUrls.getLatestArticleUrl(ArticleListActivity.this), catId);

					Request<String> contentReq = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Gson gson = new Gson();
							LatestNews latestNews = gson.fromJson(response, LatestNews.class);

							// Same id means nothing new: any pending round is removed before the
							// next is posted, so at most one poll is queued, and it is posted only
							// while the activity is resumed.
							if (latestNews.getLatest_news_id().equals(latestNewsId)) {
								if (handler != null && AppUtils.getMode(ArticleListActivity.this).equals("normal"))
									handler.removeCallbacks(refreshRunnable);

								// The polling interval is the "refreshfrequence" preference in
								// milliseconds, 60000 (one minute) when it is unset.
								if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
									handler.postDelayed(refreshRunnable, preferences.getInt("refreshfrequence", 60000));
							} else {
								// Newer news was found: the banner is shown and polling stops, and
								// it starts again after the next successful loadArticles.
								AppUtils.fadeIn(actionRelativeLayout);
								actionRelativeLayout.setVisibility(View.VISIBLE);

								handler.removeCallbacks(refreshRunnable);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// A failed poll stops polling until the next onResume or the next
							// successful load.
							if (handler != null && AppUtils.getMode(ArticleListActivity.this).equals("normal"))
								handler.removeCallbacks(refreshRunnable);
						}
					});

					// not use cache
					contentReq.setShouldCache(false);
					requestQueue.add(contentReq);
				}
			};
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_article_list, menu);
		// Puts audioView into the menu; each invalidateOptionsMenu call rebuilds the menu, and
		// updateAudioView then syncs the animation with the current playback state.
		AppUtils.setupAudioMenuItem(audioView, this, menu);
		updateAudioView();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling is stopped while the activity is in the background; onResume posts it again.
		if (handler != null && AppUtils.getMode(this).equals("normal"))
			handler.removeCallbacks(refreshRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The visible rows are redrawn only when the stored watched ids differ from the cached
		// copy, so articles opened from this screen show as read when the user comes back.
		if (!preferences.getString(getString(R.string.watched_article_id_pref_key), "").equals(watchedIds)) {
			watchedIds = preferences.getString(getResources().getString(R.string.watched_article_id_pref_key), "");
			if (listView != null) {
				listView.invalidateViews();
			}
		}

		// Restarts polling after the configured delay; in normal mode this is the other place,
		// besides a successful load, that starts it.
		if (handler != null && AppUtils.getMode(ArticleListActivity.this).equals("normal"))
			handler.postDelayed(refreshRunnable, preferences.getInt("refreshfrequence", 60000));

		// The tracked page path uses "cnca" for Chinese and "enca" otherwise, followed by the
		// channel name.
		if (channelName != null && !channelName.equals("")) {
			if (AppUtils.getLanguage(this).equals("zh"))
				AppUtils.trackUserEvent("Newsfeed", "Newsfeed", "/page/cnca/" + channelName + "/listing");
			else
				AppUtils.trackUserEvent("Newsfeed", "Newsfeed", "/page/enca/" + channelName + "/listing");
		}

		// get playing audio status from audio service
		if (audioServiceConnection != null) {
			// On the first resume the service is not bound yet; there the status request comes
			// from onConnected.
			audioServiceConnection.requestAudioServiceStatus();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new connection is made on every start and released in onStop, so the binding lasts
		// only while the activity is visible.
		audioServiceConnection = new AudioServiceListener.BgAudioServiceAdapter(this);
		if (audioServiceConnection != null) {
			audioServiceConnection.bindService();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audioServiceConnection != null) {
			audioServiceConnection.unbindService();
		}
	}

	public void loadArticles() {
		// Fetches the full article list for catId with caching turned off; both the pull header
		// and the initial simple-mode load come through here.
		final String url = String.format(ApiUrls.getArticleListUrl(this), catId);
		Request<String> contentReq = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				Articles data = gson.fromJson(response, Articles.class);

				// The whole parsed response goes to the NewsDataCache singleton before this
				// screen's list is replaced.
				NewsDataCache.getInstance().setArticles(data);
				// Remembered so that the next poll can tell whether newer news has been published.
				latestNewsId = data.getLatest_news_id();

				if (articles != null) {
					articles.clear();
				}
				articles = data.getArticlesData();
				//call api成功，解鎖listview
				listView.setClickable(true);

				if (AppUtils.getMode(ArticleListActivity.this).equals("normal")) {
					normalAdapter.notifyDataSetChanged();
					// Polling starts only after a successful load, so latestNewsId is set before
					// the first comparison, and only while the list is shown (onResume starts it
					// again).
					if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
						handler.postDelayed(refreshRunnable, preferences.getInt("refreshfrequence", 60000));
					pullToRefreshView.refreshComplete();
				} else {
					// Simple mode has no polling, so it only refreshes the list and hides the
					// progress bar.
					simpleAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the clickable flag is left as it was, so if the first load fails the
				// normal list keeps its 10 placeholder rows.
				if (AppUtils.getMode(ArticleListActivity.this).equals("normal")) {
					normalAdapter.notifyDataSetChanged();
					pullToRefreshView.refreshComplete();
				} else {
					progressBar.setVisibility(View.GONE);
				}
				Toast.makeText(ArticleListActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
			}
		});

		// not use cache
		contentReq.setShouldCache(false);
		requestQueue.add(contentReq);
	}

	/**
	 * Normal-mode rows: position 0 uses the large featured layout and every other position uses
	 * the compact layout, so recycled views are kept apart by type.
	 */
	public class NormalModeAdapter extends BaseAdapter {
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getCount() {
			// Before the first successful load it returns 10 placeholder rows in normal mode;
			// after that it returns the list size, or 0 when the list is null.
			if (listView.isClickable()) {
				if (articles != null) {
					return articles.size();
				} else {
					return 0;
				}
			} else {
				// placeholder for loading news
				// 如果mode不是normal, 就return 0, 因為正式的listitem不是輸入這個place holdler
				if (AppUtils.getMode(ArticleListActivity.this).equals("normal")) {
					return 10;
				} else {
					return 0;
				}
			}
		}

		@Override
		public ArticlesData getItem(int i) {
			return articles.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Because there are two view types, a recycled convertView always has the layout that
			// matches this position's type.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				int type = getItemViewType(position);
				if (type == 0) {
					convertView = inflater.inflate(R.layout.listitem_article_feature, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.listitem_article, parent, false);
				}
			}

			if (listView.isClickable()) {
				if (getItemViewType(position) == 0) {
					ArticlesData article = getItem(position);
					NetworkImageView thumbnailImageView = convertView.findViewById(R.id.feature_article_thumbnail_ImageView);
					LinearLayout topLayout = convertView.findViewById(R.id.feature_article_LinearLayout);

					// define views for video
					LinearLayout videoLinearLayout = convertView.findViewById(R.id.feature_article_icon_LinearLayout);
					ImageView videoImageView = convertView.findViewById(R.id.feature_article_icon_ImageView);

					TextView titleTextView = convertView.findViewById(R.id.feature_article_title_TextView);
					TextView dateTimeTextView = convertView.findViewById(R.id.feature_article_datetime_TextView);

					// Recycled rows may carry earlier alpha values, so the defaults are set again
					// on every bind.
					thumbnailImageView.setDefaultImageResId(R.drawable.placeholder_news_large);
					thumbnailImageView.setAlpha(1.0f);
					topLayout.setAlpha(1.0f);
					AppUtils.fitImageHeight(getWindowManager(), thumbnailImageView);

					String thumbnailUrl = article.getThumbnail();
					// With no thumbnail URL a local placeholder image is shown; otherwise the
					// network image loads, with the same placeholder used if loading fails.
					if (thumbnailUrl == null || TextUtils.isEmpty(thumbnailUrl)) {
						ImageView default_ImageView = convertView.findViewById(R.id.feature_article_default_ImageView);
						default_ImageView.setImageResource(R.drawable.placeholder_news_large);
						AppUtils.fitImageHeight(getWindowManager(), default_ImageView);
						default_ImageView.setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.feature_article_default_ImageView).setVisibility(View.GONE);
						thumbnailImageView.setImageUrl(thumbnailUrl, RequestManager.getInstance(ArticleListActivity.this).getImageLoader());
						thumbnailImageView.setErrorImageResId(R.drawable.placeholder_news_large);
					}

					// if video tag exist, plat to video player
					if (article.getVideo() != null && article.getVideo().getAndroid_url() != null && !article.getVideo().getAndroid_url().equals("")) {
						final String androidUrl = article.getVideo().getAndroid_url();
						final String title = article.getTitle();

						videoImageView.setOnClickListener(new ArticleVideoClickListener(this, article, androidUrl, title, thumbnailUrl, ArticleListActivity.this));
						videoLinearLayout.setVisibility(View.VISIBLE);
						videoImageView.setContentDescription(AppUtils.getLocalizedText(R.string.video_playback__play, videoImageView.getContext()));
					} else {
						videoLinearLayout.setVisibility(View.GONE);
					}

					titleTextView.setText(article.getTitle());
					dateTimeTextView.setText(article.getLive_time());

				} else {
					NetworkImageView thumbnailImageView = convertView.findViewById(R.id.article_thumbnail_ImageView);
					ImageView thumbnailDefaultImageView = convertView.findViewById(R.id.article_thumbnail_default_ImageView);
					TextView titleTextView = convertView.findViewById(R.id.article_title_TextView);
					TextView dateTimeTextView = convertView.findViewById(R.id.article_datetime_TextView);
					View indicatorView = convertView.findViewById(R.id.unread_indicator);
					ImageView audioImageView = convertView.findViewById(R.id.article_audio_icon_ImageView);
					ImageView videoImageView = convertView.findViewById(R.id.article_video_icon_ImageView);

					thumbnailImageView.setDefaultImageResId(R.drawable.placeholder_news_small);
					thumbnailImageView.setAlpha(1.0f);
					titleTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
					dateTimeTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
					// Audio and video icons start at 0.3 alpha; the branches below set them to
					// full alpha when shown, or hide them.
					audioImageView.setAlpha(0.3f);
					videoImageView.setAlpha(0.3f);

					// if video tag exist, play to video player
					switch(catId){
						case "n1003":
						case "n2003":
							if(getItem(position).getVideo()!=null&&getItem(position).getVideo().getThumbnail()!=null&&!getItem(position).getVideo().getThumbnail().isEmpty()){
								thumbnailImageView.setImageUrl(getItem(position).getVideo().getThumbnail(), RequestManager.getInstance(ArticleListActivity.this).getImageLoader());
								thumbnailImageView.setErrorImageResId(R.drawable.placeholder_news_small);
								thumbnailImageView.setAlpha(1.0f);
								thumbnailImageView.setVisibility(View.VISIBLE);
								thumbnailDefaultImageView.setVisibility(View.GONE);

							} else {
								thumbnailDefaultImageView.setImageResource(R.drawable.placeholder_news_small);
								thumbnailImageView.setVisibility(View.GONE);
								thumbnailDefaultImageView.setAlpha(1.0f);
								thumbnailDefaultImageView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							if((getItem(position).getThumbnail()!=null&&!getItem(position).getThumbnail().equals(""))||(getItem(position).getVideo()!=null&&getItem(position).getVideo().getThumbnail()!=null&&!getItem(position).getVideo().getThumbnail().isEmpty())){
								String imageUrl = getItem(position).getThumbnail();
								if(imageUrl==null||imageUrl.isEmpty())
									imageUrl = getItem(position).getVideo().getThumbnail();
								thumbnailImageView.setImageUrl(imageUrl, RequestManager.getInstance(ArticleListActivity.this).getImageLoader());
								thumbnailImageView.setErrorImageResId(R.drawable.placeholder_news_small);
								thumbnailImageView.setAlpha(1.0f);
								thumbnailImageView.setVisibility(View.VISIBLE);
								thumbnailDefaultImageView.setVisibility(View.GONE);
							} else {
								thumbnailDefaultImageView.setImageResource(R.drawable.placeholder_news_small);
								thumbnailImageView.setVisibility(View.GONE);
								thumbnailDefaultImageView.setAlpha(1.0f);
								thumbnailDefaultImageView.setVisibility(View.VISIBLE);
							}
							break;
					}


					titleTextView.setText(getItem(position).getTitle());
					dateTimeTextView.setText(getItem(position).getLive_time());

					// Read rows use ReadTextColor and hide the unread indicator, while unread rows
					// use UnreadTextColor and show it; the audio and video icon rules are the same
					// in both cases.
					if (watchedIds.contains("," + getItem(position).getId() + ",")) {
						titleTextView.setAlpha(1.0f);
						dateTimeTextView.setAlpha(1.0f);
						titleTextView.setTextColor(getResources().getColor(R.color.ReadTextColor));
						dateTimeTextView.setTextColor(getResources().getColor(R.color.ReadTextColor));

						if (getItem(position).getAudio() != null && getItem(position).getAudio().getAndroid_url() != null && !getItem(position).getAudio().getAndroid_url().equals("")) {
							audioImageView.setAlpha(1.0f);
							audioImageView.setVisibility(View.VISIBLE);
						} else {
							audioImageView.setVisibility(View.GONE);
						}

						if (getItem(position).getVideo() != null && getItem(position).getVideo().getAndroid_url() != null && !getItem(position).getVideo().getAndroid_url().equals("")) {
							videoImageView.setAlpha(1.0f);
							videoImageView.setVisibility(View.VISIBLE);
						} else {
							videoImageView.setVisibility(View.GONE);
						}
						indicatorView.setVisibility(View.GONE);
					} else {
						titleTextView.setAlpha(1.0f);
						dateTimeTextView.setAlpha(1.0f);
						titleTextView.setTextColor(getResources().getColor(R.color.UnreadTextColor));
						dateTimeTextView.setTextColor(getResources().getColor(R.color.UnreadTextColor));

						if (getItem(position).getAudio() != null && getItem(position).getAudio().getAndroid_url() != null && !getItem(position).getAudio().getAndroid_url().equals("")) {
							audioImageView.setAlpha(1.0f);
							audioImageView.setVisibility(View.VISIBLE);
						} else {
							audioImageView.setVisibility(View.GONE);
						}

						if (getItem(position).getVideo() != null && getItem(position).getVideo().getAndroid_url() != null && !getItem(position).getVideo().getAndroid_url().equals("")) {
							videoImageView.setAlpha(1.0f);
							videoImageView.setVisibility(View.VISIBLE);
						} else {
							videoImageView.setVisibility(View.GONE);
						}
						indicatorView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Placeholder featured rows only get their image height fitted to the window, so
				// the loading layout has the right size.
				if (getItemViewType(position) == 0) {
					NetworkImageView thumbnailImageView = convertView.findViewById(R.id.feature_article_thumbnail_ImageView);
					AppUtils.fitImageHeight(getWindowManager(), thumbnailImageView);
				}
			}
			return convertView;
		}
	}

	/**
	 * Text-only rows for simple mode; there are no placeholders, so nothing is listed until a load
	 * succeeds.
	 */
	public class SimpleModeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// 如果已經call api, 就把list顯示
			if (listView.isClickable()){
				return articles.size();
			} else {
				return 0;
			}
		}

		@Override
		public ArticlesData getItem(int i) {
			return articles.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.listitem_article_simplemode, parent, false);
			}

			if (listView.isClickable()) {
				TextView titleTextView = convertView.findViewById(R.id.article_title_TextView);
				TextView dateTimeTextView = convertView.findViewById(R.id.article_datetime_TextView);

				// Read articles are dimmed to 0.6 alpha for the title and 0.4 for the date; unread
				// ones stay fully opaque.
				if (watchedIds.contains("," + getItem(position).getId() + ",")) {
					titleTextView.setAlpha(0.6f);
					dateTimeTextView.setAlpha(0.4f);
				} else {
					titleTextView.setAlpha(1.0f);
					dateTimeTextView.setAlpha(1.0f);
				}

				// The title is passed through AppUtils.toSpannable before it is displayed.
				titleTextView.setText(AppUtils.toSpannable(getItem(position).getTitle()));
				dateTimeTextView.setText(getItem(position).getLive_time());
			}
			return convertView;
		}
	}
}
