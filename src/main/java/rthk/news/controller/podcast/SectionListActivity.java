/*
 * Shows one podcast episode as a list made of a header row (title, time and image thumbnails)
 * followed by one row per section. The data comes as JSON from the episode detail URL. onCreate
 * either shows a retry screen when offline, or builds the list and calls loadEpisodeDetail. The
 * response fills episodeDetail, caches it, installs a SectionAdapter and rebuilds the options menu
 * so the share item can become enabled. Tapping a section opens SectionDetailActivity, and tapping
 * a thumbnail opens the full-screen gallery. Audio service messages update the shared
 * PlaybackState singleton, and the menu's animated audio icon reflects it while the service is
 * bound between onStart and onStop.
 */
package rthk.news.controller.podcast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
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
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

import rthk.news.ApiUrls;
import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.gallery.FullScreenImageActivity;
import rthk.news.model.episode.EpisodeDetail;
import rthk.news.model.episode.Sections;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class SectionListActivity extends AbsActivity implements
        AudioServiceListener, View.OnClickListener {
    private ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * Stays null until a response parses; onCreateOptionsMenu relies on that to keep the share
     * item disabled.
     */
    private EpisodeDetail episodeDetail = null;
    private ListView listView;
    /**
     * The launching intent, set only on the online path of onCreate; row clicks, sharing and the
     * header row read its extras later.
     */
    private Intent episodeIntent;

    private String programmeName, episodeId;
    private ShareActionProvider shareActionProvider;
    /**
     * Built only when share is selected, so the provider is handed null until then.
     */
    private Intent shareIntent;

    /**
     * Process-wide playback state shared with the audio screens; this activity both writes it from
     * service messages and reads it for the icon animation.
     */
    private PlaybackState audioPlayer = PlaybackState.getInstance();
    /**
     * Replaced with a new adapter on every onStart and unbound in onStop.
     */
    BgAudioServiceAdapter audioServiceBinder = null;
    /**
     * Created only on the online path of onCreate and placed into the menu by setupAudioMenuItem.
     */
    AnimatedAudioView audioView;

    /**
     * Builds two parallel lists in image order, so entry i of galleryList and captionList describe
     * the same image; index selects which one the gallery opens on.
     */
    private void openGallery(EpisodeDetail episodeDetail, int index) {
        ArrayList<String> galleryList = new ArrayList<>();
        ArrayList<String> captionList = new ArrayList<>();

        for (int i = 0; i < episodeDetail.getImages().size(); i++) {
            galleryList.add(episodeDetail.getImages().get(i).getLarge());
            captionList.add(episodeDetail.getImages().get(i).getCaption());
        }
        Intent intent = new Intent(this, FullScreenImageActivity.class);
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("galleryList", galleryList);
        intent.putStringArrayListExtra("captionList", captionList);
        startActivity(intent);
    }

    /**
     * Only the Playing status animates the icon; every other status stops it.
     */
    private void updateAudioView() {
        if (audioPlayer.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
            audioView.startAnimation();
        } else {
            audioView.stopAnimation();
        }
    }

    /**
     * Resets the shared state to idle, paused and without a stream. The toast and menu refresh
     * happen only for a real message, so the internal call from onMessage with null resets
     * silently.
     */
    @Override
    public void onErrorMessage(Message msg) {
        audioPlayer.setPlayerIdle();
        audioPlayer.setPaused();
        audioPlayer.setStreamInfo(null);
        if (msg != null) {
            Toast.makeText(this,
                    getResources().getString(R.string.message_audio_error),
                    Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();

        }
    }

    /**
     * arg1 selects the case. With 0 the player is marked playing but paused, with any other non -1
     * value it is marked playing, and with -1 it is paused and flips between Idle and Buffering.
     * For example, arg1 = 1 with what = COMPLETED's ordinal marks the player playing and refreshes
     * the menu.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg.arg1 != -1) {
            audioPlayer.setPlayerPlaying();

            if (msg.arg1 == 0) {
                audioPlayer.setPaused();
            } else {
                audioPlayer.setPlayingStatus();
            }

            // Events declared at or before COMPLETED in PlayerEvent refresh the menu, so this test
            // depends on the enum's declaration order.
            if (msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()) {
                invalidateOptionsMenu();
            }
        } else {
            audioPlayer.setPaused();
            // Idle becomes Buffering, and any other player status becomes Idle.
            if (audioPlayer.getPlayerStatus() == PlaybackState.PlayerStatus.Idle)
                audioPlayer.setPlayerBuffering();
            else
                audioPlayer.setPlayerIdle();
        }

        // A message without stream info is routed to onErrorMessage(null), which overrides the
        // status set above with idle and paused.
        NewsStreamInfo newStreamInfo = (NewsStreamInfo) msg.obj;
        if (newStreamInfo != null) {
            audioPlayer.setStreamInfo(newStreamInfo);
        } else {
            onErrorMessage(null);
        }

        // SEEKED gets its own menu refresh because it is not covered by the ordinal test above.
        if (msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal())
            invalidateOptionsMenu();
    }

    /**
     * Once bound, the service is asked for its current status, and its answer comes back through
     * onMessage.
     */
    @Override
    public void onConnected() {
        audioServiceBinder.requestAudioServiceStatus();
    }

    /**
     * Falls back to an empty string when the launching intent has no programme name.
     */
    @Override
    protected String getExtraName() {
        if (getIntent().hasExtra("programmeName"))
            return getIntent().getStringExtra("programmeName");
        else
            return "";
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Only the animated audio menu view is handled; it opens the audio controller screen.
        if (i == R.id.action_animattedaudio) {
            Intent intent = new Intent();
            intent.setClass(this, AudioControllerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Offline: shows a retry layout and skips the request setup, so episodeIntent, listView
        // and requestQueue stay unset.
        if (!AppUtils.isNetworkAvailable(this)) {
            overridePendingTransition(R.anim.hold, R.anim.hold);
            setContentView(R.layout.layout_nonetwork);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Any mode other than "normal" uses the simple-mode back arrow.
            if (!AppUtils.getMode(this).equals("normal")) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
            }
            getSupportActionBar().setTitle("");

            TextView reloadTextView = findViewById(R.id.network_try_again_TextView);
            reloadTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarts this screen with the same intent so its extras survive; finish()
                    // first keeps the offline copy off the back stack.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });

        } else {
            PreferenceManager.getDefaultSharedPreferences(this);
            AppUtils.getLanguage(this);

            episodeIntent = getIntent();
            programmeName = episodeIntent.getStringExtra("programmeName");
            episodeId = episodeIntent.getStringExtra("episodeId");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (!AppUtils.getMode(this).equals("normal")) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
            }

            // Audio View
            audioView = new AnimatedAudioView(this);

            // The layout differs by mode, but both must provide the progress bar and list ids
            // looked up below.
            if (AppUtils.getMode(this).equals("normal")) {
                setContentView(R.layout.activity_section_list);
            } else {
                setContentView(R.layout.activity_section_list_simplemode);
            }

            progressBar = findViewById(R.id.detail_episode_ProgressBar);
            // Stays visible until the request either succeeds or fails.
            progressBar.setVisibility(View.VISIBLE);

            listView = findViewById(R.id.detail_episode_ListView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Position 0 is the header row and opens nothing. Sections start at position
                    // 1, so the index sent is position - 1; position 3, for example, opens index
                    // 2, the third section.
                    if (position > 0) {
                        SectionAdapter sa = (SectionAdapter) listView.getAdapter();
                        Sections sections = sa.getItem(position);
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(),
                                SectionDetailActivity.class);
                        intent.putExtra("index", position - 1);
                        intent.putExtra("imagePath",
                                episodeIntent.getStringExtra("imagePath"));
                        intent.putExtra("programmeId",
                                episodeIntent.getStringExtra("programmeId"));
                        intent.putExtra("episodeId", episodeId);
                        intent.putExtra("programmeName", programmeName);
                        intent.putExtra("episodeName",
                                episodeIntent.getStringExtra("episodeName"));
                        intent.putExtra("sectionName", sections.getTitle());
                        startActivity(intent);
                    }
                }
            });

            // The queue and episodeIntent must be set before loadEpisodeDetail, which uses both.
            requestQueue = RequestManager.getInstance(this).getRequestQueue();
            loadEpisodeDetail();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This branch matches the no-network layout chosen in onCreate, where audioView is never
        // created, also after the network returns.
        if (!AppUtils.isNetworkAvailable(this) || audioView == null) {
            // Any menu created while offline gets the no-network menu.
            getMenuInflater().inflate(R.menu.menu_no_network, menu);
        } else {
            if (AppUtils.getMode(this).equals("normal")) {
                getMenuInflater().inflate(R.menu.menu_section_list, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_section_list_simplemode, menu);
            }

            // Audio Animation List
            AppUtils.setupAudioMenuItem(audioView, this, menu);
            // Brings the new icon's animation in line with the current playback status.
            updateAudioView();

            MenuItem item = menu.findItem(R.id.action_share);

            MenuItemCompat.setContentDescription(item, AppUtils.getTextWithButtonSuffix(R.string.action_share, this));

            // shareIntent is null until share has been selected once.
            shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            if (shareActionProvider != null) {
                shareActionProvider.setShareIntent(shareIntent);
            }

            // Sharing is enabled only after the episode has loaded with a non-empty share URL;
            // loading triggers a fresh call through invalidateOptionsMenu.
            if (episodeDetail != null && !episodeDetail.getShareUrl().isEmpty()) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_share) {
            String title = episodeIntent.getStringExtra("episodeName");

            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // The text is "programme - episode" on the first line with the share URL below. This
            // is reachable only while the item is enabled, so episodeDetail is loaded here.
            shareIntent.putExtra(Intent.EXTRA_TEXT, programmeName + " - " + title + "\n"
                    + episodeDetail.getShareUrl());

            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.title_action_share)));

            // Tracking runs only when both the programme name and the episode id are non-empty;
            // the path uses cnca for "zh" and enca for any other language.
            if (programmeName != null && !programmeName.equals("")
                    && episodeId != null && !episodeId.equals("")) {

                String language = AppUtils.getLanguage(this);

                if (language.equals("zh")) {
                    AppUtils.trackUserEvent("Share", "Share", "/share/cnca/audio_prog/"
                            + programmeName + "/" + episodeId);
                } else {
                    AppUtils.trackUserEvent("Share", "Share", "/share/enca/audio_prog/"
                            + programmeName + "/" + episodeId);
                }

            }
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records a page view on every resume, using the same non-empty guard and language split
        // as sharing.
        if (programmeName != null && !programmeName.equals("") && episodeId != null
                && !episodeId.equals("")) {

            String language = AppUtils.getLanguage(this);

            if (language.equals("zh")) {
                AppUtils.trackUserEvent("Newsprogramme", "Newsprogramme", "/page/cnca/" + programmeName + "/" + episodeId);
            } else {
                AppUtils.trackUserEvent("Newsprogramme", "Newsprogramme", "/page/enca/" + programmeName + "/" + episodeId);
            }
        }

        // Re-queries playback status on resume, so a change made on another screen shows up here.
        if (audioServiceBinder != null)
            audioServiceBinder.requestAudioServiceStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh adapter is created per start and paired with the unbind in onStop.
        audioServiceBinder = new BgAudioServiceAdapter(
                this);
        if (audioServiceBinder != null)
            audioServiceBinder.bindService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioServiceBinder != null)
            audioServiceBinder.unbindService();
    }

    /**
     * Formats the episode detail URL template with the episode id from the launching intent and
     * queues a GET request on the shared queue.
     */
    public void loadEpisodeDetail() {
        String episodeId = episodeIntent.getStringExtra("episodeId");
        String url = String.format(ApiUrls.getEpisodeDetailUrl(this), episodeId);

        TextRequest textRequest = new TextRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any exception while parsing or building the adapter shows the connection
                        // toast, and the progress bar is hidden in either outcome.
                        try {
                            Gson gson = new Gson();
                            episodeDetail = gson
                                    .fromJson(response, EpisodeDetail.class);
                            // Cached so other screens can read the loaded episode.
                            NewsDataCache.getInstance().setEpisodeDetail(episodeDetail);
                            // Rebuilds the menu so the share item's enabled state is checked
                            // against the new data.
                            invalidateOptionsMenu();
                            listView.setAdapter(new SectionAdapter(
                                    episodeDetail));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(SectionListActivity.this,
                                    getString(R.string.title_cannot_connect_server),
                                    Toast.LENGTH_SHORT).show();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SectionListActivity.this,
                        getString(R.string.title_cannot_connect_server),
                        Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(textRequest);
    }

    /**
     * Row 0 is the header and rows 1..n map to sections 0..n-1, so 3 sections give 4 rows.
     */
    public class SectionAdapter extends BaseAdapter {
        EpisodeDetail episodeDetail;

        public SectionAdapter(EpisodeDetail episodeDetail) {
            this.episodeDetail = episodeDetail;
        }

        @Override
        public int getCount() {
            return episodeDetail.getSections().size() + 1;
        }

        @Override
        public Sections getItem(int position) {
            // The header has no item; the click listener skips position 0, so this null is never
            // dereferenced there.
            if (position == 0)
                return null;
            return episodeDetail.getSections().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycling works because there are two view types and each row's type selects its layout,
         * so a reused view always matches its row kind. Mode is checked again on each inflate and
         * bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                if (getItemViewType(position) == 0) {
                    LayoutInflater inflater = getLayoutInflater();
                    if (AppUtils.getMode(SectionListActivity.this).equals("normal")) {
                        view = inflater.inflate(R.layout.listitem_section_feature, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.listitem_section_feature_simplemode, parent, false);
                    }
                } else {
                    LayoutInflater inflater = getLayoutInflater();

                    if (AppUtils.getMode(SectionListActivity.this).equals("normal")) {
                        view = inflater.inflate(R.layout.listitem_section, parent, false);
                    } else {
                        view = inflater.inflate(R.layout.listitem_section_simplemode, parent, false);
                    }
                }
            }

            if (getItemViewType(position) == 0) {
                // Breadcrumbs exist only in the simple-mode header layout.
                if (!AppUtils.getMode(SectionListActivity.this).equals("normal")) {
                    TextView homeBreadcrumbTextView = view.findViewById(R.id.feature_section_navigation_breadcrumb_TextView);
                    TextView programmeBreadcrumbTextView = view.findViewById(R.id.feature_section_navigation_breadcrumb_TextView2);
                    homeBreadcrumbTextView.setText(getString(R.string.title_home_page));
                    programmeBreadcrumbTextView.setText(episodeIntent.getStringExtra("programmeName"));
                }

                TextView titleTextView = view.findViewById(R.id.feature_section_title_TextView);
                TextView descriptionTextView = view.findViewById(R.id.feature_section_description_TextView);
                TextView datetimeTextView = view.findViewById(R.id.feature_section_datetime_TextView);

                LinearLayout episodeLinearLayout = view.findViewById(R.id.episode_LinearLayout);
                LinearLayout episodeGalleryLinearLayout = view.findViewById(R.id.episode_gallery_LinearLayout);

                // An empty episode title falls back to the programme name from the intent.
                if (episodeDetail.getTitle().isEmpty()) {
                    titleTextView.setText(episodeIntent.getStringExtra("programmeName"));
                } else {
                    titleTextView.setText(episodeDetail.getTitle());
                }

                // The description is always cleared and hidden.
                descriptionTextView.setText("");
                descriptionTextView.setVisibility(View.GONE);

                datetimeTextView.setText(episodeDetail.getLive_time());

                // The header row does nothing when tapped, so accessibility services are told it
                // has no click action.
                ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    }
                });

                // Thumbnails are shown only in normal mode.
                if (AppUtils.getMode(SectionListActivity.this).equals("normal")) {
                    // Clears thumbnails left over from a recycled header so they are not added
                    // twice.
                    episodeGalleryLinearLayout.removeAllViews();
                    if (episodeDetail.getImages().size() != 0) {

                        for (int index = 0; index < episodeDetail.getImages().size(); index++) {
                            NetworkImageView imageView = new NetworkImageView(
                                    SectionListActivity.this);
                            if (episodeDetail == null
                                    || episodeDetail.getImages() == null) {
                                imageView
                                        .setImageResource(R.drawable.ic_launcher);
                            } else {
                                imageView
                                        .setImageUrl(episodeDetail.getImages().get(index).getSmall(),
                                                RequestManager
                                                        .getInstance(
                                                                SectionListActivity.this)
                                                        .getImageLoader());
                            }
                            imageView
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);

                            imageView.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_view_image, view.getContext()));

                            // Each thumbnail is a 72dp square.
                            int height = AppUtils.dpToPx(getResources(), 72);
                            int width = AppUtils.dpToPx(getResources(), 72);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    width, height);
                            // Every thumbnail except the first gets a 4dp left gap; 3 images give
                            // margins of 0, 4 and 4 dp.
                            if (index > 0 && index <= episodeDetail.getImages().size() - 1) {

                                layoutParams.setMargins(
                                        AppUtils.dpToPx(getResources(),
                                                4), 0, 0, 0);
                            }

                            imageView.setLayoutParams(layoutParams);
                            episodeGalleryLinearLayout.addView(imageView);

                            // A final copy is needed so the click listener opens the gallery at
                            // this thumbnail.
                            final int imageIndex = index;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openGallery(episodeDetail, imageIndex);
                                }

                            });
                        }
                        // The container is made visible only when at least one image exists.
                        episodeLinearLayout.setVisibility(View.VISIBLE);

                    }
                }
            } else {
                TextView titleTextView = view
                        .findViewById(R.id.section_title_TextView);
                if (AppUtils.getMode(SectionListActivity.this).equals("normal")) {
                    titleTextView.setText(getItem(position).getTitle());
                } else {
                    // Simple mode passes the title through toSpannable before showing it.
                    titleTextView.setText(AppUtils.toSpannable(getItem(position).getTitle()));
                }
                // The spoken label reuses the text shown, with the button suffix added.
                view.setContentDescription(AppUtils.appendButtonSuffix(titleTextView.getText(), SectionListActivity.this));
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Type 0 is the header at position 0, and every other position is a section row of type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }
    }

}
