/*
 * Shows a podcast programme's episode list. When the network is down, onCreate shows a no-network
 * screen whose retry restarts the activity; otherwise it reads the launch intent, sets up the
 * action bar, pull-to-refresh and list, and calls loadEpisodes. loadEpisodes fetches JSON through
 * the shared Volley queue, parses it with Gson into programme, installs an EpisodeAdapter (row 0
 * is a programme header, later rows are episodes) and rebuilds the menu so share can be enabled.
 * Background service messages update the shared PlaybackState, which the audio menu item reads for
 * its animation. The service is bound in onStart and unbound in onStop, and onConnected asks it
 * for status.
 */
package rthk.news.controller.podcast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import androidx.core.view.ViewCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.MenuItemCompat;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import rthk.news.ApiUrls;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.model.episode.Episode;
import rthk.news.model.episode.Episodes;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

/**
 * Receives player messages as an AudioServiceListener. onClick acts only on the view whose id is
 * action_animattedaudio and opens the audio controller screen.
 */
public class EpisodeListActivity extends AbsActivity implements AudioServiceListener, OnClickListener {
    /**
     * Comes from the "name" extra and is used as the title and in tracking paths. It stays null
     * when the no-network screen was built.
     */
    private String programmeName;
    private ProgressBar loadingBar;
    private ListView episodeListView;
    /**
     * launchIntent is set only when the network is available. shareIntent stays null until share
     * is first chosen, so until then the menu gives the provider null.
     */
    private Intent launchIntent, shareIntent;
    private RequestQueue requestQueue;
    /**
     * Holds the last successfully parsed response and is null until the first one. Row clicks and
     * share read its id and share URL.
     */
    private Episode programme;

    /**
     * These header views are assigned only when getView binds row 0 in normal mode. They are
     * reassigned on each bind, so they point at the most recently bound header.
     */
    private NetworkImageView featureThumbnail;
    private ImageView defaultThumbnail;
    private RelativeLayout actionLayout;
    private LinearLayout programInfoButtonLayout;
    private PtrClassicFrameLayout pullToRefreshLayout;

    private ShareActionProvider shareProvider;
    /**
     * Both animations are loaded at the end of onCreate, after either branch.
     */
    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * True when the launch intent carries isPush. A failed parse then closes the screen instead of
     * keeping the old list.
     */
    boolean fromPush = false;

    private PlaybackState playbackState = PlaybackState.getInstance();

    /**
     * Below are code for AudioService
     */
    AudioServiceListener.BgAudioServiceAdapter serviceConnection = null;
    /**
     * Created only when the network is available, so null marks a screen built offline.
     */
    AnimatedAudioView audioView;

    /**
     * Matches the menu item's animation to the shared play/pause status.
     */
    private void updateAudioAnimation() {
        if (playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
            audioView.startAnimation();
        } else {
            audioView.stopAnimation();
        }
    }

    /**
     * Resets playback to idle, paused and no stream. onMessage calls this with null when a message
     * has no stream info, which updates state without a toast or menu rebuild.
     */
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
        // arg1 of -1 marks end of stream. Otherwise 0 means paused and any other value means
        // playing.
        if (msg.arg1 != -1) { //normal.
            playbackState.setPlayerBuffering();

            if (msg.arg1 == 0)
                playbackState.setPaused();
            else
                playbackState.setPlayingStatus();

            // Only events whose ordinal is at most COMPLETED rebuild the menu, so this depends on
            // the order of PlayerEvent.
            if (msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal())
                invalidateOptionsMenu();

        } else { //eof
            playbackState.setPaused();

            // At end of stream the player status flips: Idle becomes Playing, and any other status
            // becomes Idle.
            if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Idle)
                playbackState.setPlayerPlaying();
            else
                playbackState.setPlayerIdle();
        }

        // msg.obj must be a NewsStreamInfo or null, since it is cast without a check.
        NewsStreamInfo streamInfo = (NewsStreamInfo) msg.obj;
        if (streamInfo != null)
            playbackState.setStreamInfo(streamInfo);
        else
            onErrorMessage(null);

        // SEEKED rebuilds the menu whatever its ordinal is relative to COMPLETED.
        if (msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()){
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onConnected() {
        // serviceConnection is assigned in onStart before bindService, so it is set when this
        // callback runs.
        serviceConnection.requestAudioServiceStatus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_animattedaudio) {
            Intent intent = new Intent();
            intent.setClass(EpisodeListActivity.this, AudioControllerActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Above are code for AudioService
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(this);
        if (!AppUtils.isNetworkAvailable(this)) {

            // Not using default animation
            overridePendingTransition(R.anim.hold, R.anim.hold);
            // Offline branch: the no-network layout with only a back arrow and an empty title.
            setContentView(R.layout.layout_nonetwork);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Modes other than "normal" use a different back indicator; the same check is repeated
            // in the online branch.
            if (!AppUtils.getMode(this).equals("normal"))
                actionBar.setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);

            actionBar.setTitle("");

            TextView retryTextView = findViewById(R.id.network_try_again_TextView);
            retryTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry relaunches with the same intent, so onCreate checks the network again
                    // from scratch.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });

        } else {
            AppUtils.getLanguage(this);
            launchIntent = getIntent();

            programmeName = launchIntent.getStringExtra("name");

            // fromPush keeps its default of false unless the extra is present.
            if (launchIntent.hasExtra("isPush"))
                fromPush = launchIntent.getBooleanExtra("isPush", false);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (!AppUtils.getMode(this).equals("normal"))
                actionBar.setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);

            actionBar.setTitle(AppUtils.toLocalizedSpannable(programmeName));

            // Must exist before the menu is built, because onCreateOptionsMenu hands it to the
            // audio menu item.
            audioView = new AnimatedAudioView(this);

            setContentView(R.layout.activity_episode_list);

            pullToRefreshLayout = findViewById(R.id.episodePullToRefreshView);

            // Pull-to-refresh is turned off outside normal mode.
            if (!AppUtils.getMode(this).equals("normal"))
                pullToRefreshLayout.setEnabled(false);

            pullToRefreshLayout.setPtrHandler(new PtrHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A refresh reissues the same request, and both load callbacks call
                    // refreshComplete to end it.
                    loadEpisodes();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull starts only when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

            });

            loadingBar = findViewById(R.id.episode_ProgressBar);
            // The bar stays visible until a load callback hides it, and the menu keeps share
            // disabled while it shows.
            loadingBar.setVisibility(View.VISIBLE);

            episodeListView = findViewById(R.id.episode_ListView);
            episodeListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the header row, for which getItem returns null, so it opens
                    // nothing.
                    if (position != 0) {
                        Episodes episode = ((EpisodeAdapter) episodeListView.getAdapter()).getItem(position);
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), SectionListActivity.class);
                        // SectionListActivity gets the programme image, ids, names and share URL.
                        // programme is non-null here because rows exist only after a parse.
                        intent.putExtra("imagePath", launchIntent.getStringExtra("imageURL"));
                        intent.putExtra("programmeId", programme.getId());
                        intent.putExtra("episodeId", episode.getId());
                        intent.putExtra("programmeName", launchIntent.getStringExtra("name"));
                        intent.putExtra("episodeName", episode.getTitle());
                        intent.putExtra("shareURL", programme.getShare_url());
                        startActivity(intent);

                        // Collapses an open programme-info panel so the header is closed when the
                        // user comes back.
                        if (AppUtils.getMode(EpisodeListActivity.this).equals("normal") && actionLayout.getVisibility() == View.VISIBLE) {
                            actionLayout.startAnimation(fadeOutAnimation);
                            actionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Episode requests share one queue taken from RequestManager.
            requestQueue = RequestManager.getInstance(this).getRequestQueue();
            loadEpisodes();
        }

        // Loaded after both branches, so the offline screen also has them.
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A screen made offline has no audioView and keeps this menu after the network returns.
        if (!AppUtils.isNetworkAvailable(this) || audioView == null) {
            getMenuInflater().inflate(R.menu.menu_no_network, menu);
        } else {
            if (AppUtils.getMode(this).equals("normal")) {
                getMenuInflater().inflate(R.menu.menu_episode_list, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_episode_list_simplemode, menu);
            }

            AppUtils.setupAudioMenuItem(audioView, this, menu);
            updateAudioAnimation();

            // Looks up the share item in whichever menu was inflated above.
            final MenuItem item = menu.findItem(R.id.action_share);
            MenuItemCompat.setContentDescription(item, AppUtils.getTextWithButtonSuffix(R.string.action_share, this));
            shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

            if (shareProvider != null) {
                // Gives the provider the last share intent, which is null before the first share.
                shareProvider.setShareIntent(shareIntent);
            }

            // Share stays disabled until a programme has loaded. Both load callbacks hide the bar,
            // and a successful parse rebuilds this menu.
            if (loadingBar.getVisibility() == View.VISIBLE || programme == null)
                item.setEnabled(false);
            else
                item.setEnabled(true);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.action_share:
                // The shared text is the programme name, a newline, then the share URL. For
                // example, name "News" and URL "u" give "News\nu".
                String shareProgram = launchIntent.getStringExtra("name");
                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareProgram + "\n" + programme.getShare_url());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.title_action_share)));

                // Tracked only when the name and programme id are non-empty. The path prefix is
                // /share/cnca/ for language "zh" and /share/enca/ otherwise.
                if (programmeName != null && !programmeName.equals("") && programme != null && programme.getId() != null && !programme.getId().equals(""))
                    AppUtils.trackUserEvent("Share", "Share", AppUtils.getLanguage(this).equals("zh") ? "/share/cnca/audio_prog/" + programmeName : "/share/enca/audio_prog/" + programmeName);

                // Closes the info panel after sharing, as a row click does.
                if (AppUtils.getMode(this).equals("normal") && actionLayout.getVisibility() == View.VISIBLE) {
                    actionLayout.startAnimation(fadeOutAnimation);
                    actionLayout.setVisibility(View.GONE);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a listing page view on every resume, with the same zh/en path split as share.
        if (programmeName != null && !programmeName.equals(""))
            AppUtils.trackUserEvent("Newsfeed", "Newsfeed", AppUtils.getLanguage(this).equals("zh") ? "/page/cnca/" + programmeName + "/listing" : "/page/enca/" + programmeName + "/listing");

        // Keep Updating Status
        if (serviceConnection != null)
            serviceConnection.requestAudioServiceStatus();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is created on each start and released in onStop, so binding follows
        // visibility.
        serviceConnection = new BgAudioServiceAdapter(this);
        if (serviceConnection != null)
            serviceConnection.bindService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceConnection != null)
            serviceConnection.unbindService();
    }

    public void loadEpisodes() {

        // The cat_id extra is substituted into the format specifier of the episode-list URL
        // template.
        String category_id = launchIntent.getStringExtra("cat_id");
        String url = ApiUrls.getEpisodeListUrl(this);
        url = String.format(url, category_id);

        TextRequest jsObjRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both callbacks hide the loading bar and end any refresh, whatever the outcome.
                loadingBar.setVisibility(View.GONE);
                pullToRefreshLayout.refreshComplete();

                // Keeps the earlier programme so a failed parse can restore it.
                Episode loaded = programme;
                try {
                    Gson gson = new Gson();
                    // An empty body makes Gson return null. The getId call then throws into the
                    // catch block below, as do malformed JSON and a missing id.
                    programme = gson.fromJson(response, Episode.class);

                    if (programme.getId().equals("p84")) {
                        // Only for id "p84", appends "?r=" plus the current epoch seconds. For
                        // example, 1700000000123 ms gives "?r=1700000000", so loads in different
                        // seconds request different image URLs.
                        programme.setImage(programme.getImage() + "?r=" + System.currentTimeMillis() / 1000L);
                    }
                    // Each success builds a new adapter, so the header row is bound again with the
                    // new data.
                    episodeListView.setAdapter(new EpisodeAdapter(programme));
                    // Rebuilds the menu so share is re-evaluated now that the bar is hidden and
                    // programme is set.
                    invalidateOptionsMenu();

                } catch (Exception e) {
                    // If parsing fails, the screen closes only when it was opened from a push.
                    // Otherwise the previous list and programme stay.
                    programme = loaded;
                    if (fromPush) {
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                pullToRefreshLayout.refreshComplete();
                // On a network error the previous list and programme stay as they were; only a
                // toast is shown.
                Toast.makeText(EpisodeListActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsObjRequest);
    }


    /**
     * Maps list positions to one header row followed by one row per episode. Position p > 0 maps
     * to episode p - 1.
     */
    public class EpisodeAdapter extends BaseAdapter {

        /**
         * This field shadows the activity's field, so the adapter keeps the programme it was built
         * with even after a later reload.
         */
        Episode programme;

        public EpisodeAdapter(Episode programme) {
            this.programme = programme;
        }

        @Override
        public int getCount() {
            // One extra row for the header. For example, 5 episodes give 6 rows.
            return this.programme.getEpisodes().size() + 1;
        }

        @Override
        public Episodes getItem(int position) {
            if (position == 0)
                return null;
            else
                return programme.getEpisodes().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Declaring two view types keeps the list from recycling an episode row into the
            // header slot or the reverse.
            if (position == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A recycled convertView already has the layout for its type, so inflation happens
            // only for new rows.
            if (rowView == null) {
                if (getItemViewType(position) == 0) {
                    LayoutInflater inflater = getLayoutInflater();

                    if (AppUtils.getMode(EpisodeListActivity.this).equals("normal"))
                        rowView = inflater.inflate(R.layout.listitem_episode_feature, parent, false);
                    else
                        rowView = inflater.inflate(R.layout.listitem_episode_feature_simplemode, parent, false);

                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    rowView = inflater.inflate(R.layout.listitem_episode, parent, false);
                }
            }

            if (getItemViewType(position) == 0) {

                // The header is hidden from accessibility services, and the delegate below also
                // strips its click action.
                rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    }
                });

                if (AppUtils.getMode(EpisodeListActivity.this).equals("normal")) {

                    featureThumbnail = rowView.findViewById(R.id.feature_episode_thumbnail_ImageView);
                    defaultThumbnail = rowView.findViewById(R.id.feature_episode_default_ImageView);
                    TextView descriptionTextView = rowView.findViewById(R.id.feature_episode_description_context_TextView);

                    // Shows the programme image when its URL is non-empty, or the audio
                    // placeholder otherwise; each is sized by fitImageHeight.
                    if (programme.getImage() != null && !programme.getImage().equals("")) {
                        featureThumbnail.setImageUrl(programme.getImage(), RequestManager.getInstance(EpisodeListActivity.this).getImageLoader());
                        AppUtils.fitImageHeight(getWindowManager(), featureThumbnail);
                        featureThumbnail.setVisibility(View.VISIBLE);
                        defaultThumbnail.setVisibility(View.GONE);
                    } else {
                        defaultThumbnail.setImageResource(R.drawable.placeholder_audio);
                        AppUtils.fitImageHeight(getWindowManager(), defaultThumbnail);
                        featureThumbnail.setVisibility(View.GONE);
                        defaultThumbnail.setVisibility(View.VISIBLE);
                    }

                    descriptionTextView.setText(programme.getDescription());

                    actionLayout = rowView.findViewById(R.id.details_episode_action_RelativeLayout);
                    LayoutParams parms = actionLayout.getLayoutParams();
                    // Panel height is screen width divided by the image aspect ratio. For example,
                    // width 1080 and ratio 1.5 give 720.
                    parms.height = (int) (AppUtils.getScreenWidth(getWindowManager()) / AppUtils.getImageAspectRatio());
                    actionLayout.setLayoutParams(parms);

                    ScrollView scrollView = rowView.findViewById(R.id.details_episode_action_ScrollView);
                    scrollView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Disallow the touch request for parent scroll on touch of child view
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });


                    programInfoButtonLayout = rowView.findViewById(R.id.programInfoButtonLayout);
                    // Tapping the info button hides the button and fades the description panel in.
                    programInfoButtonLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            programInfoButtonLayout.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.VISIBLE);
                            actionLayout.startAnimation(fadeInAnimation);
                        }
                    });
                    // With accessibility enabled the panel is shown at once and gets no
                    // tap-to-close listener.
                    if (AppUtils.isAccessibilityEnabled(EpisodeListActivity.this)) {
                        programInfoButtonLayout.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Tapping the open panel fades it out and shows the info button again.
                        actionLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.getMode(EpisodeListActivity.this).equals("normal") && actionLayout.getVisibility() == View.VISIBLE) {
                                    actionLayout.startAnimation(fadeOutAnimation);
                                    actionLayout.setVisibility(View.GONE);
                                    programInfoButtonLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                } else {
                    // Simple mode shows only the programme name from the intent and the
                    // description text.
                    TextView featureEpisodeTextView = rowView.findViewById(R.id.feature_episode_description_title_TextView);
                    TextView descriptionTextView = rowView.findViewById(R.id.feature_episode_description_context_TextView);
                    featureEpisodeTextView.setText(launchIntent.getStringExtra("name"));
                    descriptionTextView.setText(programme.getDescription());
                }

            } else {
                TextView episodeNameTextView = rowView.findViewById(R.id.episode_title_TextView);
                TextView episodeDateTextView = rowView.findViewById(R.id.episode_datetime_TextView);

                // An episode with an empty title shows the programme title instead.
                if (programme.getEpisodes().get(position - 1).getTitle().isEmpty()) {
                    episodeNameTextView.setText(AppUtils.toSpannable(programme.getTitle()));
                } else {
                    episodeNameTextView.setText(AppUtils.toSpannable(programme.getEpisodes().get(position - 1).getTitle()));
                }

                // The date line shows the episode's live_time as given, without formatting.
                episodeDateTextView.setText(programme.getEpisodes().get(position - 1).getLive_time());
            }
            return rowView;
        }
    }
}
