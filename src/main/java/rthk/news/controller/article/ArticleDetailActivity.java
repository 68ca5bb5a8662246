/*
 * Shows news articles as a swipeable pager. Each page fetches one article's detail JSON with
 * Volley, parses it with Gson into an ArticlesDetail and stores it in a map keyed by page
 * position. Page ids come from the shared article list in NewsDataCache, or from a "headNewsIds"
 * intent extra when one is present, and that choice picks the pager adapter and the list used for
 * counts, titles and ids everywhere else. From a page the user can play video (a finished local
 * download or a stream), toggle audio through a bound background audio service, open an image
 * gallery, share, or queue a video download with DownloadManager. Download and audio-service
 * callbacks then refresh the options menu and the listen button. Layout, menus and navigation
 * differ between "normal" mode and simple mode, and viewed article ids are appended to a
 * comma-delimited preference string.
 */
package rthk.news.controller.article;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rthk.news.ApiUrls;
import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.callback.ActionCallback;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.customview.LocaleSpanTextView;
import rthk.news.gallery.FullScreenImageActivity;
import rthk.news.gallery.SwipeControlViewPager;
import rthk.news.model.article.Articles;
import rthk.news.model.article.ArticlesDetail;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;
import rthk.news.utility.download.DownloadController;
import rthk.news.utility.download.DownloadFile;
import rthk.news.utility.download.DownloadManager;
import rthk.news.utility.download.DownloadUtil;

/**
 * Implements DownloadController so DownloadManager can report download events while this screen is
 * registered, AudioServiceListener to receive playback messages from the bound audio service, and
 * OnClickListener for the animated audio menu item.
 */
public class ArticleDetailActivity extends AbsActivity implements DownloadController, AudioServiceListener, OnClickListener{

	private static String TAG = ArticleDetailActivity.class.getSimpleName();
	
	/**
	 * Only assigned when the network is available at creation, so it stays null on the no-network
	 * screen; it holds the viewed-ids string, the first-use overlay counter and the stored
	 * download record.
	 */
	private SharedPreferences prefs;
	/**
	 * intent is the launching intent, read for extras throughout; shareIntent is rebuilt on every
	 * share tap and also handed to the share provider when the menu is rebuilt.
	 */
	private Intent intent, shareIntent;
	/**
	 * Taken from the "name" extra; it is the action bar title and a segment of every tracking path
	 * built here.
	 */
	private String newsName;
	/**
	 * Id of the article the screen opened on; it is only set during creation and is used for the
	 * page-view event sent from onResume.
	 */
	private String currentId;
    private ShareActionProvider shareProvider;
    
	/**
	 * Filled by updateOverlaySize with the display size in pixels.
	 */
	private int screenWidth = 0, screenHeight = 0;
	
	private RequestQueue requestQueue;
	private ViewPager viewPager;
	private LinearLayout articleContainer;
	private ImageView leftButton;
	private ImageView rightButton;
	private RelativeLayout overlayLayout;
	/**
	 * Read once when the activity object is built; page count, ids and titles come from it
	 * whenever there is no "headNewsIds" extra.
	 */
	private Articles articles = NewsDataCache.getInstance().getArticles();
	private Menu optionsMenu;
	/**
	 * Page position to parsed detail, filled asynchronously as responses arrive, so a lookup for a
	 * page whose response has not arrived yet returns null; entries are kept after the pager
	 * destroys a page.
	 */
	private HashMap<Integer, ArticlesDetail> details = new HashMap<Integer, ArticlesDetail>();
	/**
	 * Passed as the item type to DownloadManager and matched against stored download items when
	 * deciding whether the download action is disabled.
	 */
	private String downloadType = "article";
	/**
	 * Confirmation banner of the most recently bound or current page, shown briefly when a
	 * download is scheduled.
	 */
	private RelativeLayout actionLayout;
    /**
     * Replaced by the intent extras in head-news mode; the titles list feeds the simple-mode
     * previous and next links.
     */
    private ArrayList<String> headNewsIds = new ArrayList<String>();
    private ArrayList<String> headNewsTitles = new ArrayList<String>();
    private boolean clickLocked = false;
    /**
     * Set from the "isPush" extra; when true, a response that cannot be parsed or bound closes the
     * screen instead of only hiding the spinner.
     */
    boolean fromPush = false;
    
	// audio related members
	AnimatedAudioView audioView;
	/**
	 * Shared playback singleton; audio messages update it here and the listen button and audio
	 * indicator read it.
	 */
	private PlaybackState playbackState = PlaybackState.getInstance();
	/**
	 * Created and bound in onStart and unbound in onStop, so it is null until the first onStart.
	 */
	AudioServiceListener.BgAudioServiceAdapter audioService = null;
	
	/**
	 * Prefers a completed local download and otherwise streams. Streaming starts at once on Wi-Fi;
	 * on other networks it starts only through the callback that AppUtils.ensureMobileDataAllowed
	 * invokes. The tracked path for language "zh", name "Local" and id "123" is
	 * "/media/cnca/video_news/Local/123".
	 */
	private void playVideo(
			final ArticlesDetail detail) {
		final String play_url = detail.getVideo().getAndroid_url();
		final String title = detail.getTitle();
		final String thmbnailUrl = detail.getVideo().getThumbnail();
		
		// Stays empty, and no event is sent, when the name or the article id is missing.
		String contentBoard = "";
		if (newsName != null
				&& ! newsName.equals("")
				&& detail != null
				&& detail.getId() != null
				&& ! detail.getId().equals("")) {
			if (AppUtils.getLanguage(ArticleDetailActivity.this).equals("zh")) {
				contentBoard =  "/media/cnca/video_news/" + newsName + "/" + detail.getId();
			} else {
				contentBoard =  "/media/enca/video_news/" + newsName + "/" + detail.getId();
			}
			// track user event
			AppUtils.trackUserEvent("Multimedia_videonews", "Multimedia_videonews", contentBoard);
		}
		
		// play the downloaded file if it is complete, else stream the video
		File file = null;
		String downloadURL = null;
		if (detail.getVideo().getDownload() != null
				&& ! detail.getVideo().getDownload().equals("")) {
			downloadURL = detail.getVideo().getDownload().getUrl();
			// The local file name is derived from the download URL and resolved under the app's
			// external files directory.
			String filePath = DownloadUtil.downloadVideoPathFromURL(downloadURL);
			file = new File(AppUtils.getExternalFilesPath(ArticleDetailActivity.this), filePath);
		}

		// A file can already exist while it is still being written, so the local copy is used only
		// when DownloadManager also reports the URL as not downloading and complete.
		if (file != null && file.exists()
				&& ! DownloadManager.getInstance().itemDownloading(downloadURL)
				&& DownloadManager.getInstance().itemDownloadComplete(downloadURL)) {
			AppUtils.startVideoPlayer(ArticleDetailActivity.this, file.getPath(), title, true, "", thmbnailUrl);
		} else {
			// The false flag marks play_url as a remote stream rather than a local path.
			if (AppUtils.isWifiConnected(ArticleDetailActivity.this)) {
				AppUtils.startVideoPlayer(ArticleDetailActivity.this, play_url, title, false, "", thmbnailUrl);
			} else {
				AppUtils.ensureMobileDataAllowed(ArticleDetailActivity.this, new ActionCallback() {
					
					@Override
					public void onAction() {
						AppUtils.startVideoPlayer(ArticleDetailActivity.this, play_url, title, false, "", thmbnailUrl);
					}
				});
			}

		}
	}

	/**
	 * Builds the tracking path the same way playVideo does and hands a NewsStreamInfo to
	 * AppUtils.togglePlayback, which decides between starting and stopping.
	 */
	private void playAudio(final ArticlesDetail detail) {
		// play/stop the audio
		String streamUrl = detail.getAudio().getAndroid_url();
		String contentBoard = "";
		
		if (AppUtils.getLanguage(ArticleDetailActivity.this).equals("zh")) {
			contentBoard =  "/media/cnca/audio_news/" + newsName + "/" + detail.getId();
		} else {
			contentBoard =  "/media/enca/audio_news/" + newsName + "/" + detail.getId();
		}

		// track user event
		if (newsName != null
				&& ! newsName.equals("")
				&& detail != null
				&& detail.getId() != null
				&& ! detail.getId().equals("")) {
			// An event is sent when nothing is loaded, when a different URL is loaded, or when
			// this URL is loaded but not playing, which are the cases where the tap is expected to
			// start playback; a tap on the URL already playing sends nothing.
			if (playbackState.getStreamInfo() != null) {
				if (! playbackState.getStreamInfo().getUrl().equals(streamUrl)) {
					AppUtils.trackUserEvent("Multimedia_audionews", "Multimedia_audionews", contentBoard);
				} else if (playbackState.getPlayPauseStatus() != PlaybackState.PlayPauseStatus.Playing) {
					AppUtils.trackUserEvent("Multimedia_audionews", "Multimedia_audionews", contentBoard);
				}
			} else {
				AppUtils.trackUserEvent("Multimedia_audionews", "Multimedia_audionews", contentBoard);
			}
		}
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 2000);		

		// The stream info carries the URL, the programme name from the "name" extra, the title,
		// the tracking path, the caption and fixed "news" and "progressive" labels; audioService
		// may still be null if onStart has not bound it.
		AppUtils.togglePlayback(ArticleDetailActivity.this, new NewsStreamInfo(
				streamUrl, intent.getStringExtra("name"), detail.getTitle(),
				contentBoard, detail.getAudio().getCaption(), "news", "progressive"), audioService, true);

		
	}
	
    /**
     * position is an image index inside the article, not a pager position; the article itself is
     * the pager's current page. Origin URLs and captions go into two parallel lists, so entry i of
     * each describes the same image, and the gallery opens at the given index.
     */
    private void openGallery(int position) {
		int index = viewPager.getCurrentItem();
		ArticlesDetail detail = details.get(index);
		
		ArrayList<String> galleryList = new ArrayList<String>();
		ArrayList<String> captionList = new ArrayList<String>();

		int imagesSize = detail.getImages().size();					
		for (int i = 0; i < imagesSize; i++) {
			galleryList.add(detail.getImages().get(i).getOrigin());
			captionList.add(detail.getImages().get(i).getCaption());
		}
		Intent i = new Intent(ArticleDetailActivity.this, FullScreenImageActivity.class);
		i.putExtra("index", position);
		i.putStringArrayListExtra("galleryList", galleryList);
		i.putStringArrayListExtra("captionList", captionList);
		startActivity(i);
	}
	
	/**
	 * Page count follows the cached article list and is zero when no list is cached. Each
	 * instantiation starts a fresh detail request, even when the details map already holds that
	 * position.
	 */
	public class ArticlePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if(articles == null || articles.getArticlesData() == null)
				return 0;
			else
				return articles.getArticlesData().size();
		}
		
		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = null;
			if(AppUtils.getMode(ArticleDetailActivity.this).equals("normal")) {
				layout = inflater.inflate(
						R.layout.pageitem_article_detail, null);
			} else {
				layout = inflater.inflate(
						R.layout.pageitem_article_detail_simplemode, null);
			}
			// The detail URL is a format template; String.format puts the article id at this
			// position into it.
			String url = ApiUrls.getArticleDetailUrl(ArticleDetailActivity.this);
			String art_id = articles.getArticlesData().get(position).getId();
			AppUtils.log(TAG, "" + position + " art_id: " + art_id);
			url = String.format(url, art_id);

			// The request completes later; until then the page shows its inflated layout with the
			// progress bar.
			loadArticleDetail(position, url, layout);
			// The position is stored as a string tag so other methods can find this page with
			// findViewWithTag("" + position).
			layout.setTag("" + position);
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the parsed detail for this position stays in the details
			// map.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself, so the key object and the view are the
			// same instance.
			return v == o;
		}
	}
    
	/**
	 * Same paging as the parent but driven by the head-news id list passed in the intent; each new
	 * page also rebuilds the options menu so download and share reflect the current page.
	 */
	private class HeadNewsPagerAdapter extends ArticlePagerAdapter {
        @Override
        public int getCount() {
            return headNewsIds.size();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = null;
			if(AppUtils.getMode(ArticleDetailActivity.this).equals("normal")) {
				layout = inflater.inflate(
						R.layout.pageitem_article_detail, null);
			} else {
				layout = inflater.inflate(
						R.layout.pageitem_article_detail_simplemode, null);
			}
			
			String url = ApiUrls.getArticleDetailUrl(ArticleDetailActivity.this);
			String art_id = headNewsIds.get(position);
			url = String.format(url, art_id);
			
			loadArticleDetail(position, url, layout);
			invalidateOptionsMenu();
			layout.setTag("" + position);
			container.addView(layout);
			return layout;
        }
    }
	
	/**
	 * audioView must already be placed in the menu by setupAudioMenuItem; the animation follows
	 * the play/pause status only.
	 */
	private void updateAudioIndicator() {
		if (playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
			audioView.startAnimation();
		} else {
			audioView.stopAnimation();
		}
	}
	
	/**
	 * Finds the page by its position tag and shows "stop" with a pause icon while this page's
	 * audio URL is the loaded stream and it is buffering or playing, otherwise "play" with a
	 * headphone icon.
	 */
	private void updateListenButton(int pos) {
		try{
			if(viewPager == null){
				return;
			}
			View layout = viewPager.findViewWithTag("" + pos);
			TextView textView = layout.findViewById(R.id.detail_listen_TextView);
			LinearLayout listenLayout = layout.findViewById(R.id.detail_listen_LinearLayout);
			ImageView listenImageView = layout.findViewById(R.id.detail_listen_ImageView);

			// A missing detail, audio block or stream info (nothing loaded) throws here and falls
			// back to the play state.
			try{
				if(details.get(pos).getAudio().getAndroid_url().equals(playbackState.getStreamInfo().getUrl())
						&& (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Buffering
							|| playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing)){
					textView.setText(getString(R.string.title_stop));
					listenLayout.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_stop,this));
					listenImageView.setImageResource(R.drawable.ic_pause_white);
				}else{
					textView.setText(getString(R.string.title_play));
					listenLayout.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_play,this));
					listenImageView.setImageResource(R.drawable.ic_headphone_white);
				}
			}catch(Exception e){
				textView.setText(getString(R.string.title_play));
				listenImageView.setImageResource(R.drawable.ic_headphone_white);
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The arrow buttons exist only in normal mode and are shown only with accessibility enabled,
	 * matching their setup in onCreate. pos is captured when this runs, so the click listeners are
	 * replaced on every page change. With five articles at position 4, left is shown and right is
	 * hidden.
	 */
	private void updateNavigationButtons(){
		if(AppUtils.isNormalMode(ArticleDetailActivity.this)
				&& AppUtils.isAccessibilityEnabled(ArticleDetailActivity.this)){
			final int pos = viewPager.getCurrentItem();
			if(pos == 0){
				leftButton.setVisibility(View.GONE);
			}else{
				leftButton.setVisibility(View.VISIBLE);
			}
			if(intent.getExtras().containsKey("headNewsIds")){
				if(pos >= headNewsIds.size() - 1){
					rightButton.setVisibility(View.GONE);
				}else{
					rightButton.setVisibility(View.VISIBLE);
				}
			}else{
				if(pos >= articles.getArticlesData().size() - 1){
					rightButton.setVisibility(View.GONE);
				}else{
					rightButton.setVisibility(View.VISIBLE);
				}
			}

			leftButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(pos > 0){
						viewPager.setCurrentItem(pos - 1);
					}
				}
			});
			rightButton.setOnClickListener(new OnClickListener(){			
				@Override
				public void onClick(View arg0) {
					// Java evaluates this as (head-news check && head-news bound) || article-list
					// bound.
					if(intent.getExtras().containsKey("headNewsIds") && pos < headNewsIds.size() - 1
							|| pos < articles.getArticlesData().size() - 1){
						viewPager.setCurrentItem(pos + 1);
					}
				}
			});
		}
	}
	
	/**
	 * Records the current page's article, which is not necessarily the one whose response just
	 * arrived. Ids are kept as ",id," segments: "" becomes ",123,", then adding 456 gives
	 * ",,123,456,". Matching on ",456," keeps id 12 from matching inside 123.
	 */
	private void markArticleWatched() {
		ArticlesDetail detail = details.get(viewPager.getCurrentItem());
		
		if (detail != null && ! detail.getId().isEmpty()) {
			if (prefs.getString(getResources().getString(R.string.watched_article_id_pref_key), "")
					.contains("," + detail.getId() + ",") == false) {
			
				prefs.edit().putString(getResources().getString(R.string.watched_article_id_pref_key),
						"," + prefs.getString(getResources().getString(R.string.watched_article_id_pref_key), "")
						+ detail.getId() + ",").apply();
			}
		}
	}
	
	/**
	 * index is a pager position and that page must be instantiated, because its view supplies the
	 * thumbnail. Only articles with a video stream URL and a download URL are queued. Any
	 * exception ends the method without a message.
	 */
	public void downloadArticle(int index) {

		StringBuilder contentBoard = new StringBuilder();
		
		articleContainer = viewPager.findViewWithTag("" + index).findViewById(R.id.details_article_LinearLayout);
		ArticlesDetail detail = details.get(index);
		if(detail != null){
			try {
				if(detail.getVideo() != null
						&& detail.getVideo().getAndroid_url() != null
						&& ! detail.getVideo().getAndroid_url().equals("")){
					String video_url = detail.getVideo().getDownload().getUrl();
					if(video_url != null
							&& ! video_url.equals("")) {
						// The video thumbnail is preferred, then the first image's medium size.
						String thumbUrl = "";
						if(detail.getVideo().getThumbnail() != null && ! detail.getVideo().getThumbnail().isEmpty()) {
							thumbUrl = detail.getVideo().getThumbnail();
						} else if (detail.getImages().size() > 0
								&& ! detail.getImages().get(0).getMedium().isEmpty()) {
							thumbUrl = detail.getImages().get(0).getMedium();
						}
						String thumbFilePath = "";
						String thumbFileName = "";
						if(thumbUrl != null
								&& ! thumbUrl.equals("")) {
							// Id plus the last URL path segment: id "123" with ".../img/abc.jpg"
							// gives "123_abc.jpg".
							thumbFileName = detail.getId() + "_" + thumbUrl.substring(thumbUrl.lastIndexOf("/") + 1);
							thumbFilePath = AppUtils.getThumbnailDir(this) + File.separator + thumbFileName;
						}else{
							// Without a thumbnail the stored path still names a "null.jpg" file,
							// while the name passed to the file downloader is left empty.
							thumbFileName = "null.jpg";
							thumbFilePath = AppUtils.getThumbnailDir(this) + File.separator + thumbFileName;
							thumbFileName = "";
						}
						if(AppUtils.getMode(ArticleDetailActivity.this).equals("normal")) {
							 // get the thumbnail
							 ImageView thumbNail = articleContainer.findViewById(R.id.detail_article_thumbnail_ImageView);
							 if(thumbUrl != null
									 && ! thumbUrl.equals("")){
								 // The drawing cache is enabled just long enough to copy the
								 // bitmap the NetworkImageView already shows; when no bitmap is
								 // available yet, the thumbnail is fetched from its URL instead.
								 thumbNail.setDrawingCacheEnabled(true);
								 Bitmap bm = thumbNail.getDrawingCache();
								 if (bm != null) {
									 AppUtils.saveThumbnail(ArticleDetailActivity.this, thumbFileName, bm);
								 } else {
									 new DownloadFile(ArticleDetailActivity.this, AppUtils.getThumbnailDir(this), thumbFileName).execute(thumbUrl);
								 }
								 thumbNail.setDrawingCacheEnabled(false);
							 }
						}else {
							// Simple mode shows no thumbnail view, so the thumbnail is always
							// fetched from its URL.
							new DownloadFile(ArticleDetailActivity.this, AppUtils.getThumbnailDir(this), thumbFileName).execute(thumbUrl);
						}
						
						String date = detail.getLive_time();
						String id = detail.getId();
						String title = detail.getTitle();
						String description = detail.getStory();
						
						// The trailing empty strings fill DownloadManager fields that do not apply
						// to the "article" type.
						DownloadManager.getInstance().addDownloadItem(downloadType, thumbFilePath, video_url, date, id, title, description, "", "", "", "", "", "");
						
						// The tracking path has the form "/download/cnca/<name>/<id>" for Chinese
						// and "/download/enca/..." otherwise.
						if (newsName != null && ! newsName.equals("") && id != null && ! id.equals("")) {
							if (AppUtils.getLanguage(ArticleDetailActivity.this).equals("zh")) {
								contentBoard.append("/download/cnca/").append(newsName).append("/").append(id);
							} else {
								contentBoard.append("/download/enca/").append(newsName).append("/").append(id);
							}
							AppUtils.trackUserEvent("Download", "Download", contentBoard.toString());
						}
					}
				}
			} catch(Exception e) {
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Without a network only a retry screen is built, and prefs, intent, viewPager and the
        // other page fields stay null, which is why later callbacks check viewPager. Otherwise
        // extras are read, the mode-specific pager and adapter are set up, the starting page is
        // selected, and the starting article is marked viewed.
        super.onCreate(savedInstanceState);

		//check network availability
		if(!AppUtils.isNetworkAvailable(this)){
			overridePendingTransition(R.anim.hold, R.anim.hold);
			setContentView(R.layout.layout_nonetwork);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if(!AppUtils.getMode(this).equals("normal")){
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
			}
			getSupportActionBar().setTitle("");

			TextView tryAgainText = findViewById(R.id.network_try_again_TextView);
			tryAgainText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Retry finishes this screen and relaunches it with the same intent, so
					// onCreate runs again with a fresh network check.
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			});

		}else{
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			AppUtils.getLanguage(this);
			intent = getIntent();
			newsName = intent.getStringExtra("name");
			if(getIntent().hasExtra("isPush")){
				fromPush = getIntent().getBooleanExtra("isPush", false);
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			setContentView(R.layout.activity_article_detail);
			getSupportActionBar().setTitle(AppUtils.toLocalizedSpannable(newsName));


			// audio related members
			audioView = new AnimatedAudioView(ArticleDetailActivity.this);

			//only normal mode has touching guide
			if(AppUtils.getMode(this).equals("normal")){
				//show overlay for normal mode
				overlayLayout = findViewById(R.id.details_article_overlay_RelativeLayout);
				updateOverlaySize();
				// "timeofuse" counts overlay showings; with the counter at 0 and accessibility off
				// the guide overlay is shown once, and commit writes the increment synchronously.
				int timesOfUseApp = prefs.getInt("timeofuse", 0);
				if(timesOfUseApp < 1 && !AppUtils.isAccessibilityEnabled(this)){
					Editor editor = prefs.edit();
					editor.putInt("timeofuse", timesOfUseApp + 1);
					editor.commit();

					overlayLayout.setVisibility(View.VISIBLE);

					// The menu is rebuilt because onCreateOptionsMenu hides download and share
					// while the overlay is visible.
					invalidateOptionsMenu();

				}
				overlayLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overlayLayout.setVisibility(View.GONE);
						invalidateOptionsMenu();
					}
				});

				viewPager = findViewById(R.id.detail_article_ViewpagerLayout);
				leftButton = findViewById(R.id.leftImageBtn);
				// Arrow buttons are the only paging aid with accessibility enabled;
				// updateNavigationButtons then hides them at the list ends.
				leftButton.setVisibility(AppUtils.isAccessibilityEnabled(this) ? View.VISIBLE : View.GONE);
				rightButton = findViewById(R.id.rightImageBtn);
				rightButton.setVisibility(AppUtils.isAccessibilityEnabled(this) ? View.VISIBLE : View.GONE);
			}else{// simple mode
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
				// Simple mode disables swiping, so pages change only through the previous and next
				// links built in bindSimpleDetailView.
				viewPager = findViewById(R.id.detail_article_NoSwipeableViewpagerLayout);
				((SwipeControlViewPager) viewPager).setSwipeEnable(false);
			}
		    
			// Whether the "headNewsIds" key exists decides head-news mode here and in every later
			// check of the same key.
			if (intent.getExtras().containsKey("headNewsIds")) {
			    headNewsIds = intent.getStringArrayListExtra("headNewsIds");
			    headNewsTitles = intent.getStringArrayListExtra("headNewsTitles");
				// The "index" extra is the starting page in both modes; an index outside the id
				// list throws here.
				currentId = headNewsIds.get(intent.getIntExtra("index", 0));
				viewPager.setAdapter(new HeadNewsPagerAdapter());
			} else {
				if (intent.hasExtra("newsId")) {
					currentId = intent.getStringExtra("newsId");
				}
				viewPager.setAdapter(new ArticlePagerAdapter());
			    if(viewPager.getAdapter() != null) {
			    viewPager.getAdapter().notifyDataSetChanged();
			    }
			}
			// The page-change listener is attached after this call, so selecting the starting page
			// does not run onPageSelected; the starting id and its viewed mark are handled below
			// instead.
			viewPager.setCurrentItem(intent.getIntExtra("index", 0));
			updateNavigationButtons();
	        
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(final int pos) {
					invalidateOptionsMenu();
					updateListenButton(pos);
					
					// mark the article as watched
					markArticleWatched();
					updateNavigationButtons();
					
					ArticlesDetail detail = details.get(pos);
					// track user event
					if (newsName != null
							&& ! newsName.equals("")
							&& detail != null
							&& detail.getId() != null
							&& ! detail.getId().equals("")) {
						String contentBoard;
						if (AppUtils.getLanguage(ArticleDetailActivity.this).equals("zh")) {
							contentBoard =  "/page/cnca/" + newsName + "/" + detail.getId();
						} else {
							contentBoard =  "/page/enca/" + newsName + "/" + detail.getId();
						}
						AppUtils.trackUserEvent("Newsfeed", "Newsfeed", contentBoard);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {	
				}
			});
			
			// An out-of-range index or missing list throws, leaving currId empty so the viewed
			// mark below is skipped and currentId keeps its earlier value.
			String currId = "";
			try {
				if (intent.getExtras().containsKey("headNewsIds")) {
					currId = headNewsIds.get(intent.getIntExtra("index", 0));
				} else {
					currId = articles.getArticlesData().get(intent.getIntExtra("index", 0)).getId();
				}

				currentId = currId;
			} catch (Exception e) {
			}
			
			// mark the article as watched
			if (! currId.isEmpty()) {
				if (prefs.getString(getResources().getString(R.string.watched_article_id_pref_key), "")
						.contains("," + currId + ",") == false) { 

					prefs.edit().putString(getResources().getString(R.string.watched_article_id_pref_key),
							"," + prefs.getString(getResources().getString(R.string.watched_article_id_pref_key), "")
							+ currId + ",").apply();
				}
			}
			
			// Registered here and again in every onResume; onPause unregisters.
			DownloadManager.getInstance().registerDownloadController(this);
		}
	}
	
	/**
	 * Stretches the overlay to the full display size in pixels; overlayLayout must already be
	 * found, which only happens in normal mode.
	 */
	public void updateOverlaySize(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		LayoutParams params = overlayLayout.getLayoutParams();
		params.width = screenWidth;
		params.height = screenHeight;
		overlayLayout.setLayoutParams(params);
	}

	/**
	 * GETs the detail text for one page. On success it parses, stores under index, marks the
	 * current page viewed, and binds with the layout for the current mode. A response is ignored
	 * once the page view has no parent, meaning the pager has already removed it.
	 */
	public void loadArticleDetail(final int index, String url, final View view) {
		requestQueue = RequestManager.getInstance(ArticleDetailActivity.this).getRequestQueue();
		AppUtils.log(TAG, "news detail url " + url);
		TextRequest request = new TextRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						AppUtils.log(TAG, "news detail has response " + response);
						if (view != null && view.getParent() != null) {								
							try {
								ArticlesDetail detail = new Gson().fromJson(response, ArticlesDetail.class);
								details.put(index, detail);
								markArticleWatched();
								
								if(AppUtils.isNormalMode(ArticleDetailActivity.this)){
									bindDetailView(detail, view);
								}else{// simple mode
									bindSimpleDetailView(detail, view, index);
								}
								
								// When the list is still empty and page 0 has parsed, its title is
								// added as the first entry.
								if (headNewsTitles.size() == 0 && details.get(0) != null) {
									headNewsTitles.add(details.get(0).getTitle());
								}
							} catch (Exception e) {
								if (view != null && view.getParent() != null) {
									if(fromPush){
										// push notification id expired
										finish();
										Toast.makeText(ArticleDetailActivity.this, getString(R.string.title_push_id_expired), Toast.LENGTH_SHORT).show();
									}else{
										final ProgressBar progressBar = view.findViewById(R.id.details_article_ProgressBar);
										progressBar.setVisibility(View.GONE);
									}
									Toast.makeText(ArticleDetailActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.log(TAG, "news detail response error " + error.toString());
						if(view != null && view.getParent() != null){
							final ProgressBar progressBar = view.findViewById(R.id.details_article_ProgressBar);
							progressBar.setVisibility(View.GONE);
						}
						Toast.makeText(ArticleDetailActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Fills a normal-mode page. Media buttons, thumbnail, time, title and story come first, then
	 * one inline image and caption per image. The progress bar is hidden at the end, and
	 * rebuilding the menu afterwards matters because onCreateOptionsMenu inflates items only once
	 * that bar is hidden.
	 */
	public void bindDetailView(final ArticlesDetail detail, View layout){
		final ProgressBar progressBar = layout.findViewById(R.id.details_article_ProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		actionLayout = layout.findViewById(R.id.details_article_action_RelativeLayout);
		LinearLayout watchContainer = layout.findViewById(R.id.detail_watch_LinearLayout);
		LinearLayout listenContainer = layout.findViewById(R.id.detail_listen_LinearLayout);
		View mediaLayoutDivider = layout.findViewById(R.id.meidaLayoutDivider);
		RelativeLayout mediaLayout = layout.findViewById(R.id.details_multimedia_RelativeLayout);
		NetworkImageView videoThumbnail = layout.findViewById(R.id.detail_article_thumbnail_ImageView);
		TextView timeText = layout.findViewById(R.id.detail_article_datetime_TextView);
		
		 TextView titleText = layout.findViewById(R.id.detail_article_title_TextView);
		
		TextView descText = layout.findViewById(R.id.detail_article_content_TextView);
		// The media block is hidden only when both URLs are non-null and empty; a null URL still
		// shows the block.
		if((detail.getVideo().getAndroid_url() != null
				&& detail.getVideo().getAndroid_url().equals(""))
			&& (detail.getAudio().getAndroid_url() != null
				&& detail.getAudio().getAndroid_url().equals(""))){
			mediaLayout.setVisibility(View.GONE);
		}else{
			
			// The divider is shown first and then hidden by each missing media type, so it stays
			// visible only when both video and audio exist.
			mediaLayoutDivider.setVisibility(View.VISIBLE);
			// play the video
			if (detail.getVideo().getAndroid_url() != null && ! detail.getVideo().getAndroid_url().equals("")) {
				watchContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playVideo(detail);
						
					}
				});
			}else{
				mediaLayoutDivider.setVisibility(View.GONE);
				watchContainer.setVisibility(View.GONE);
				
			}
			if(detail.getAudio().getAndroid_url() != null && ! detail.getAudio().getAndroid_url().equals("")){
				// play/stop the audio
				listenContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playAudio(detail);
					}
				});
			}else{
				mediaLayoutDivider.setVisibility(View.GONE);
				listenContainer.setVisibility(View.GONE);
			}
			mediaLayout.setVisibility(View.VISIBLE);
		}
		AppUtils.fitImageHeight(getWindowManager(), videoThumbnail);
		String thumbNailUrl = null;
		if(detail.getVideo().getThumbnail() != null && ! detail.getVideo().getThumbnail().equals("")){
			thumbNailUrl = detail.getVideo().getThumbnail();
		}

		ImageView videoDefaultThumbnail = layout.findViewById(R.id.detail_article_default_ImageView);
		if(thumbNailUrl != null
				&& ! thumbNailUrl.equals("")) {
	        // Failed loads fall back to the large placeholder; without any thumbnail URL both the
	        // default and network thumbnail views are hidden.
	        videoThumbnail.setImageUrl(thumbNailUrl, RequestManager.getInstance(ArticleDetailActivity.this).getImageLoader());
	        videoThumbnail.setErrorImageResId(R.drawable.placeholder_news_large);
		}else{
			videoDefaultThumbnail.setVisibility(View.GONE);
			videoThumbnail.setVisibility(View.GONE);
		}
		timeText.setText(detail.getLive_time());
		// Title size is 1.2 times the chosen font size, truncated: size 18 gives 21.6 and becomes
		// 21.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(1.2 * AppUtils.getFontSize(ArticleDetailActivity.this)));
		titleText.setText(detail.getTitle());
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(ArticleDetailActivity.this));
		descText.setText(detail.getStory());
		
		LinearLayout articleLayout = layout.findViewById(R.id.details_article_LinearLayout);
		
	    // Each image gets 16dp side margins and a 4dp bottom margin; the first has no top margin,
	    // and later ones get 16dp above. Only the last caption gets a 16dp bottom margin.
	    int imagesSize = detail.getImages().size();					
	    for (int i = 0; i < imagesSize; i++) {
	    	NetworkImageView imageView = new NetworkImageView(ArticleDetailActivity.this);
	    	String imageOrigin = detail.getImages().get(i).getOrigin();
	    	imageView.setDefaultImageResId(R.drawable.placeholder_news_large);
	        if(imageOrigin != null) {
	        	imageView.setImageUrl(imageOrigin, RequestManager.getInstance(ArticleDetailActivity.this).getImageLoader());
	        	imageView.setScaleType(ScaleType.FIT_CENTER);
	            imageView.setAdjustViewBounds(true);
	        	imageView.setErrorImageResId(R.drawable.placeholder_news_large);
	        }
	        imageView.setContentDescription(AppUtils.getLocalizedText(R.string.title_view_image, this));
	        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        if (i == 0) {
	        	param.setMargins(
		        		AppUtils.dpToPx(getResources(), 16),
		        		0,
		        		AppUtils.dpToPx(getResources(), 16),
		        		AppUtils.dpToPx(getResources(), 4));
	        } else {
	        	param.setMargins(
		        		AppUtils.dpToPx(getResources(), 16),
		        		AppUtils.dpToPx(getResources(), 16),
		        		AppUtils.dpToPx(getResources(), 16),
		        		AppUtils.dpToPx(getResources(), 4));
	        }
	        imageView.setLayoutParams(param);

	        articleLayout.addView(imageView);
	        final int imageIndex = i;
	        imageView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Opens the gallery at this image's index in the current article.
					openGallery(imageIndex);
				}
			});
	        
	        // caption
	        LocaleSpanTextView captionTextView = new LocaleSpanTextView(ArticleDetailActivity.this);
	        captionTextView.setText(detail.getImages().get(i).getCaption());
	        captionTextView.setLineSpacing(0, 1.2f);
	        captionTextView.setGravity(Gravity.CENTER);
	        
	        LinearLayout.LayoutParams captionParam = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	        if ( i == (imagesSize - 1)) {
		        captionParam.setMargins(AppUtils.dpToPx(getResources(), 16),
		        		0,
		        		AppUtils.dpToPx(getResources(), 16),
		        		AppUtils.dpToPx(getResources(), 16));
	        } else {
	        	captionParam.setMargins(AppUtils.dpToPx(getResources(), 16),
		        		0,
		        		AppUtils.dpToPx(getResources(), 16),
		        		0);
	        }
	        captionTextView.setLayoutParams(captionParam);
	        captionTextView.setTextColor(getResources().getColor(R.color.SecondaryText));
	        captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        articleLayout.addView(captionTextView);
	    }
		progressBar.setVisibility(View.GONE);
		invalidateOptionsMenu();

		
	}
	
	/**
	 * Fills a simple-mode page. Inline images are replaced by one bordered gallery button per
	 * image, and share, previous and next controls are added. Like bindDetailView, the progress
	 * bar is hidden at the end so that the menu rebuilt afterwards can be inflated.
	 */
	public void bindSimpleDetailView(final ArticlesDetail detail, View layout, final int position){

		final ProgressBar progressBar = layout.findViewById(R.id.details_article_ProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		LinearLayout detail_article_progress_LinearLayout = layout.findViewById(R.id.details_article_progress_LinearLayout);
		LinearLayout articleLayout = layout.findViewById(R.id.details_article_LinearLayout);
		
		TextView breadcrumbTextView1 = layout.findViewById(R.id.detail_article_navigation_breadcrumb_TextView);
		TextView breadcrumbTextView2 = layout.findViewById(R.id.detail_article_navigation_breadcrumb_TextView2);
		TextView titleTextView = layout.findViewById(R.id.detail_article_title_TextView);
		TextView timeText = layout.findViewById(R.id.detail_article_datetime_TextView);
		LinearLayout watchContainer = layout.findViewById(R.id.detail_watch_LinearLayout);
		LinearLayout listenContainer = layout.findViewById(R.id.detail_listen_LinearLayout);
		TextView descText = layout.findViewById(R.id.detail_article_content_TextView);
		LinearLayout shareContainer = layout.findViewById(R.id.detail_article_share_LinearLayout);
		LinearLayout nextNewsLayout = layout.findViewById(R.id.detail_article_next_news_LinearLayout);
		TextView nextNewsTextView = layout.findViewById(R.id.detail_article_next_news_TextView);
        LinearLayout previousNewsLayout = layout.findViewById(R.id.detail_article_previous_news_LinearLayout);
        TextView previousNewsTextView = layout.findViewById(R.id.detail_article_previous_news_TextView);		
		
		breadcrumbTextView1.setText(getString(R.string.title_home_page));
		// The second breadcrumb is the same "name" extra used for the action bar title.
		breadcrumbTextView2.setText(intent.getStringExtra("name"));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(1.2 * AppUtils.getFontSize(ArticleDetailActivity.this)));
		titleTextView.setText(detail.getTitle());
		timeText.setText(detail.getLive_time());
		// play the video
		if (detail.getVideo().getAndroid_url() != null && ! detail.getVideo().getAndroid_url().equals("")) {
			watchContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playVideo(detail);
				}
			});
		} else {
			watchContainer.setVisibility(View.GONE);
		}

		if(detail.getAudio().getAndroid_url() != null && ! detail.getAudio().getAndroid_url().equals("")){
			// play/stop the audio
			listenContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playAudio(detail);
				}
			});
		} else {
			listenContainer.setVisibility(View.GONE);
		}

		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(ArticleDetailActivity.this));
		descText.setText(detail.getStory());
		
        // Each button holds a camera icon plus a vertical column with the caption (at most two
        // lines, ellipsised) and a "view image" label; tapping opens the gallery at that image.
        for (int i = 0; i < detail.getImages().size(); i++) {
        	LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		LinearLayout galleryButton = new LinearLayout(ArticleDetailActivity.this);
    		LinearLayout.LayoutParams cameraIconParams = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		ImageView cameraIcon = new ImageView(ArticleDetailActivity.this);		
    		LinearLayout.LayoutParams galleryInfoParam = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		LinearLayout galleryInfoLayout = new LinearLayout(ArticleDetailActivity.this);	
    		
    		TextView galleyNumTextView = new TextView(ArticleDetailActivity.this);
    		TextView galleyTextView = new TextView(ArticleDetailActivity.this);
	
    		rootParams.setMargins(0, AppUtils.dpToPx(getResources(), 8), 0, 0);
    		galleryButton.setLayoutParams(rootParams);
    		galleryButton.setOrientation(LinearLayout.HORIZONTAL);
    		galleryButton.setPadding(AppUtils.dpToPx(getResources(), 12),
    				AppUtils.dpToPx(getResources(), 12), AppUtils.dpToPx(getResources(), 12), AppUtils.dpToPx(getResources(), 12));
    		galleryButton.setBackgroundResource(R.drawable.border_selector);
    	
    		cameraIconParams.setMargins(AppUtils.dpToPx(getResources(), 4), AppUtils.dpToPx(getResources(), 4), 0, 0);
    		cameraIcon.setImageResource(R.drawable.ic_article_image);
    		cameraIcon.setLayoutParams(cameraIconParams);
    		galleryButton.addView(cameraIcon);
    	
    		galleryInfoParam.setMargins(AppUtils.dpToPx(getResources(), 16), 0, 0, 0);
    		galleryInfoLayout.setLayoutParams(galleryInfoParam);
    		galleryInfoLayout.setOrientation(LinearLayout.VERTICAL);
    		galleryButton.addView(galleryInfoLayout);
    		 	
    		galleyTextView.setTextColor(getResources().getColor(R.color.Text));
    		galleyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		galleyTextView.setMaxLines(2);
    		galleyTextView.setEllipsize(TextUtils.TruncateAt.END);
    		galleyTextView.setText(detail.getImages().get(i).getCaption());
    		galleryInfoLayout.addView(galleyTextView);	
    		
    		LinearLayout.LayoutParams galleyNumParam = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		galleyNumParam.setMargins(0, AppUtils.dpToPx(getResources(), 4), 0, 0);
    		
    		galleyNumTextView.setLayoutParams(galleyNumParam);
    		galleyNumTextView.setTextColor(getResources().getColor(R.color.SecondaryText));
    		galleyNumTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    		galleyNumTextView.setAllCaps(true);
    		galleyNumTextView.setText(getString(R.string.title_view_image));
    		galleryInfoLayout.addView(galleyNumTextView);
    		articleLayout.addView(galleryButton);
    		final int imageIndex = i;
    		galleryButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openGallery(imageIndex);
				}
			});
        }
        shareContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The detail is read from the map when the tap happens, using this page's
                // position.
                String articleTitle = details.get(position).getTitle();
                String shareUrl = details.get(position).getShare_url();            
                shareIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + "\n" + shareUrl);          
                startActivity(shareIntent);
			}
		});
		shareContainer.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_share, this));
		
        // The list that defines the pages decides both the list size and where neighbouring titles
        // come from.
        int listSize = 0;
        if (intent.getExtras().containsKey("headNewsIds")) {
			listSize = headNewsIds.size();
        } else {
			listSize = articles.getArticlesData().size();
		}
        
        // The first test always holds for non-negative positions, so only the upper bound matters:
        // with three pages, position 2 hides the next link and position 0 hides the previous link.
        if ((position + 1) > 0 && (position + 1) < listSize) {
        	String nextNewsTitle = "";
        	if (intent.getExtras().containsKey("headNewsIds")) {
        		nextNewsTitle = headNewsTitles.get(position + 1);
			} else {
	        	nextNewsTitle = articles.getArticlesData().get(position + 1).getTitle();
			}
        	nextNewsTextView.setText(AppUtils.toSpannable(nextNewsTitle));
        	nextNewsLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position + 1);
				}
			});
        	
        	nextNewsLayout.setVisibility(View.VISIBLE);
        } else {
        	nextNewsLayout.setVisibility(View.GONE);
        }
        
        if ((position - 1) >= 0) {
        	String previousNewsTitle = "";
        	if (intent.getExtras().containsKey("headNewsIds")) {
        		previousNewsTitle = headNewsTitles.get(position - 1);
			} else {
        		previousNewsTitle = articles.getArticlesData().get(position - 1).getTitle();
			}
        	previousNewsTextView.setText(AppUtils.toSpannable(previousNewsTitle));
        	previousNewsLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position - 1);
				}
			});
        	
        	previousNewsLayout.setVisibility(View.VISIBLE);
        } else {
        	previousNewsLayout.setVisibility(View.GONE);
        }
		
		progressBar.setVisibility(View.GONE);
		detail_article_progress_LinearLayout.setVisibility(View.VISIBLE);
		invalidateOptionsMenu();
	}

	/**
	 * With no network only the no-network menu is inflated. Otherwise items are added only once
	 * the current page exists and its progress bar is hidden, which is why binding and paging call
	 * invalidateOptionsMenu. Any exception in that block is swallowed, leaving the menu as far as
	 * it got.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Check Network Availability

		if(!AppUtils.isNetworkAvailable(this)){
			getMenuInflater().inflate(R.menu.menu_no_network, menu);
		}else{
			int index = 0;
			if (viewPager != null) {
				index = viewPager.getCurrentItem();
			}
			try{
				View layout = viewPager.findViewWithTag("" + index);
				if(layout != null && ((ProgressBar) layout.findViewById(R.id.details_article_ProgressBar)).getVisibility() != View.VISIBLE){
					if(!AppUtils.getMode(this).equals("normal")) {
						getMenuInflater().inflate(R.menu.menu_article_detail_simplemode, menu);
					}else{
						getMenuInflater().inflate(R.menu.menu_article_detail, menu);
					}
					// add menu item for animating audio
					AppUtils.setupAudioMenuItem(audioView, ArticleDetailActivity.this, menu);
					updateAudioIndicator();
					MenuItem shareItem = menu.findItem(R.id.action_share);
					MenuItem downloadItem = menu.findItem(R.id.action_download);
					// Download and share are hidden while the first-use overlay covers the screen.
					if(AppUtils.getMode(this).equals("normal") && overlayLayout.getVisibility() == View.VISIBLE) {
						if (downloadItem != null) {
							downloadItem.setVisible(false);
						}
						if (shareItem != null) {
							shareItem.setVisible(false);
						}
					} else {
						if (downloadItem != null) {
							downloadItem.setVisible(true);
							MenuItemCompat.setContentDescription(downloadItem, AppUtils.getTextWithButtonSuffix(R.string.action_download, this));
						}
						if (shareItem != null) {
							shareItem.setVisible(true);
							shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
							MenuItemCompat.setContentDescription(shareItem, AppUtils.getTextWithButtonSuffix(R.string.action_share, this));
						}
		
						int pos = viewPager.getCurrentItem();

						// Download is shown only when the loaded detail has a video download URL;
						// with no detail loaded yet, it keeps the visibility set above. Both
						// branches apply the same test.
						if (downloadItem != null) {
							if (intent.getExtras().containsKey("headNewsIds")) {
								if (details.get(pos) != null) {
									if (details.get(pos).getVideo() != null
											&& details.get(pos).getVideo().getDownload() != null
											&& details.get(pos).getVideo().getDownload().getUrl() != null
											&& ! details.get(pos).getVideo().getDownload().getUrl().equals("")) {
										downloadItem.setVisible(true);
									} else {
										downloadItem.setVisible(false);
									}
								}
							} else {
								if (details.get(pos) != null) {
									if (details.get(pos).getVideo() != null
											&& details.get(pos).getVideo().getDownload() != null
											&& details.get(pos).getVideo().getDownload().getUrl() != null
											&& ! details.get(pos).getVideo().getDownload().getUrl().equals("")) {
										downloadItem.setVisible(true);
									} else {
										downloadItem.setVisible(false);
									}
								}
							}
							
							// "downloadRecord" holds a JSON array of DownloadItem. If an "article"
							// item matches the current page's id, taken from headNewsIds or the
							// article list, the action gets the disabled icon for the mode and is
							// disabled.
							if (downloadItem.isVisible()) {
								String downloadRecord = prefs.getString("downloadRecord", null);
								if(downloadRecord != null && ! downloadRecord.equals("")){
									List<DownloadManager.DownloadItem> downloadItems = new ArrayList<DownloadManager.DownloadItem>();
									downloadItems.clear();
									//deserialize the object string
									Gson gson = new Gson();
									downloadItems = new ArrayList<DownloadManager.DownloadItem>(Arrays.asList(gson
											.fromJson(downloadRecord, DownloadManager.DownloadItem[].class)));
									for(int i = 0; i < downloadItems.size(); i++) {
										if (downloadItems.get(i).type.equals("article")) {
											if (intent.getExtras().containsKey("headNewsIds")) {
												if(downloadItems.get(i).articleId.equals(headNewsIds.get(pos))){
													if(AppUtils.getMode(this).equals("normal")) {
														downloadItem.setIcon(R.drawable.ic_file_download_disabled);
													}else{
														downloadItem.setIcon(R.drawable.ic_sm_dl_disabled);
													}
													downloadItem.setEnabled(false);
													break;
												}
											} else {
												if(articles.getArticlesData().get(pos).getId().equals(downloadItems.get(i).articleId)){
													if(AppUtils.getMode(this).equals("normal")) {
														downloadItem.setIcon(R.drawable.ic_file_download_disabled);
													}else{
														downloadItem.setIcon(R.drawable.ic_sm_dl_disabled);
													}
													downloadItem.setEnabled(false);
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}catch(Exception e){
				
			}
			
			//Call Share Provider
	        if(shareProvider != null) {
	            shareProvider.setShareIntent(shareIntent);
	        }
			// Kept so onNewItemScheduled can disable the download item without rebuilding the
			// menu.
			optionsMenu = menu;	
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int index = 0;
		if (viewPager != null) {
			index = viewPager.getCurrentItem();
		}
		
		int id = item.getItemId();
		// The up button simply closes this screen.
		if(id == android.R.id.home) {
			finish();
			return true;
		} else if(id == R.id.action_download) {
	        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	        // On API 23 to 32 the storage write permission is a runtime permission, so it is
	        // requested with code 1001 when missing, and onRequestPermissionsResult retries the
	        // download; other versions download directly.
	        if (currentapiVersion >= android.os.Build.VERSION_CODES.M && currentapiVersion < android.os.Build.VERSION_CODES.TIRAMISU){
		        if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
		        	downloadArticle(index);
		        } else {
		        	androidx.core.app.ActivityCompat.requestPermissions(ArticleDetailActivity.this,
		                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                    1001);
		        }
	        } else {
	        	downloadArticle(index);
	        }
		} else if (id == R.id.action_share) {
            // Shares plain text: the title, a newline and the share URL; the detail for the
            // current page must be loaded.
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String articleTitle = details.get(index).getTitle();
            String shareUrl = details.get(index).getShare_url();            
            shareIntent.putExtra(Intent.EXTRA_TEXT, articleTitle + "\n" + shareUrl);          
            startActivity(shareIntent);
            
            // The share path has the form "/share/cnca/<name>/<id>" or "/share/enca/<name>/<id>",
            // depending on language.
            if (newsName != null
            		&& ! newsName.equals("")
            		&& details != null
            		&& details.get(index) != null
            		&& details.get(index).getId() != null
            		&& ! details.get(index).getId().equals("")) {
            	if (AppUtils.getLanguage(ArticleDetailActivity.this).equals("zh")) {
            		AppUtils.trackUserEvent("Share", "Share",
            				"/share/cnca/" + newsName + "/" + details.get(index).getId());
            	} else {
            		AppUtils.trackUserEvent("Share", "Share",
            				"/share/enca/" + newsName + "/" + details.get(index).getId());
            	}
            }
            
            
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so download callbacks are received only while
		// this screen is in the foreground.
		DownloadManager.getInstance().unregisterDownloadController(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DownloadManager.getInstance().registerDownloadController(this);
		// Sends a page view for the article the screen opened on, not for the page currently
		// shown.
		if (newsName != null
				&& ! newsName.equals("")
				&& currentId != null
				&& ! currentId.equals("")) {
			String contentBoard;
			if (AppUtils.getLanguage(ArticleDetailActivity.this).equals("zh")) {
				contentBoard =  "/page/cnca/" + newsName + "/" + currentId;
			} else {
				contentBoard =  "/page/enca/" + newsName + "/" + currentId;
			}
			AppUtils.trackUserEvent("Newsfeed", "Newsfeed", contentBoard);
		}
		
		// Already-bound services are asked for status here; a fresh binding asks in onConnected
		// instead.
		if (audioService != null) {
			audioService.requestAudioServiceStatus();
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		// bind the audio service
		audioService = new BgAudioServiceAdapter(this);
		if(audioService != null) {
			audioService.bindService();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();	
		if(audioService != null) {
			audioService.unbindService();
		}
	}

	@Override
	public void onItemDownloading(int position, int status, int totalByte) {	
	}

	/**
	 * A finished download refreshes the menu, so the download action is rechecked against the
	 * stored record.
	 */
	@Override
	public void onItemDownloadCompleted(int position) {
		invalidateOptionsMenu();		
	}

	@Override
	public void onItemDownloadPaused(int position) {	
	}

	@Override
	public void onItemDownloadFailed(int position, Exception e) {	
	}

	/**
	 * Disables the download action for the current page and, in normal mode, fades in that page's
	 * confirmation banner for 3000 ms. It needs optionsMenu to have been built and, in normal
	 * mode, the current page to be present.
	 */
	@Override
	public void onNewItemScheduled(int position, String id, String type,
			String url, String content, String date, String programme,
			String programmeId, String channel, String channelId,
			String episodeId, String episode, String title, String imageUrl) {
		int pos = viewPager.getCurrentItem();
		View layout = viewPager.findViewWithTag("" + pos);
		MenuItem downloadItem = optionsMenu.findItem(R.id.action_download);
		if (AppUtils.getMode(ArticleDetailActivity.this).equals("normal")) {
			downloadItem.setIcon(R.drawable.ic_file_download_disabled);
			actionLayout = layout.findViewById(R.id.details_article_action_RelativeLayout);
			
			AppUtils.fadeIn(actionLayout);
			actionLayout.setVisibility(View.VISIBLE);
	        actionLayout.postDelayed(new Runnable() {
	          @Override
	          public void run() {
	        		AppUtils.fadeOut(actionLayout);
		    		actionLayout.setVisibility(View.GONE);

	          }
	        }, 3000);	
		} else {
			downloadItem.setIcon(R.drawable.ic_sm_dl_disabled);
		}	
		downloadItem.setEnabled(false);
	}

	@Override
	public void onItemDownloadDeleted(int position) {	
	}

	@Override
	public void onItemDownloadResumed(int position) {	
	}

	@Override
	public void onErrorMessage(Message msg) {
		// clear the variables upon error
		playbackState.setStreamInfo(null);
		playbackState.setPlayerIdle();
		playbackState.setPaused();
		
		if (viewPager != null) {
			updateListenButton(viewPager.getCurrentItem());
		}
		
		if (msg != null) {
			Toast.makeText(ArticleDetailActivity.this, this.getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();	
			invalidateOptionsMenu();
		}
		
		
	}

	@Override
	public void onMessage(Message msg) {
		if (msg.arg1 != -1){
			playbackState.setPlayerPlaying();
			
			if (msg.arg1 == 0) {
				playbackState.setPaused();
				// The no-network layout has no pages.
				if (viewPager != null)
					updateListenButton(viewPager.getCurrentItem());
			} else {
				playbackState.setPlayingStatus();
				if (viewPager != null)
					updateListenButton(viewPager.getCurrentItem());
			}
			
			if(msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()){
				invalidateOptionsMenu();
			}
		} else {
			playbackState.setPaused();
			
			if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Idle) {
				playbackState.reset();
				if (viewPager != null) {
					updateListenButton(viewPager.getCurrentItem());
				}
			} else {
				playbackState.setPlayerIdle();
			}
		}

		// The message object is expected to be the NewsStreamInfo now loaded; a missing one clears
		// the playback state through onErrorMessage.
		NewsStreamInfo data = (NewsStreamInfo) msg.obj;

		if (data != null) {
			playbackState.setStreamInfo(data);
		} else {
			onErrorMessage(null);
		}
		
		if (msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onConnected() {
		// Asks for the current status once binding completes, so the listen button and indicator
		// match playback started elsewhere.
		audioService.requestAudioServiceStatus();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v){
		int clickID = v.getId();
		// The animated audio menu item opens the audio controller screen.
		if(clickID == R.id.action_animattedaudio){
			Intent i = new Intent();
			i.setClass(ArticleDetailActivity.this, AudioControllerActivity.class);
			startActivity(i);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch(requestCode){
			// 1001 is the code used when requesting storage permission for a download; once
			// granted, the current page is downloaded, and a denial does nothing.
			case 1001:
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                int index = 0;
	                if (viewPager != null) {
	                    index = viewPager.getCurrentItem();
	                }
	                downloadArticle(index);
	            }
	            break;
	    }
	}
}
