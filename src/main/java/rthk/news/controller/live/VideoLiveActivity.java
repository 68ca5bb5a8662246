/*
 * onCreate binds the views and button listeners, then load fetches the live feed for the current
 * language with Volley. A parsed response goes to show, which stores it in detail and fills the
 * screen. play and share both work from that stored detail and do nothing before it arrives.
 * isOnAir decides both the status text and whether playing is allowed.
 */
package rthk.news.controller.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import rthk.news.ApiUrls;
import rthk.news.R;
import rthk.news.callback.ActionCallback;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.model.videolive.VideoLiveDetail;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

/**
 * The live video channel, opened from a live tile or a "live" push with "liveId". The live feed
 * of the current language is one VideoLiveDetail; it is shown with its on-air state, and its
 * stream plays in the video player. Opened from a push, the screen closes when nothing can be
 * shown.
 */
public class VideoLiveActivity extends AbsActivity {

    /**
     * Read from the intent and used only as a fallback for the player's live id.
     */
    String liveId;
    /**
     * True when opened from a push; load failures then close the screen instead of leaving it
     * empty.
     */
    boolean fromPush = false;
    /**
     * Null until load succeeds; play (through isOnAir) and share both check for it.
     */
    VideoLiveDetail detail;

    View contentView, loadingView;
    NetworkImageView thumbnailView;
    TextView statusView, titleView, descriptionView, hintsView;
    Button playButton, shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        liveId = getIntent().getStringExtra("liveId");
        fromPush = getIntent().getBooleanExtra("isPush", false);

        contentView = findViewById(R.id.videoLiveContent);
        loadingView = findViewById(R.id.videoLiveLoading);
        thumbnailView = findViewById(R.id.videoLiveThumbnail);
        statusView = findViewById(R.id.videoLiveStatus);
        titleView = findViewById(R.id.videoLiveTitle);
        descriptionView = findViewById(R.id.videoLiveDescription);
        hintsView = findViewById(R.id.videoLiveHints);
        playButton = findViewById(R.id.videoLivePlay);
        shareButton = findViewById(R.id.videoLiveShare);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        load();
    }

    void load() {
        // The loading view stays up until one of the two listeners runs.
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getVideoLiveUrl(this, AppUtils.getLanguage(this));
        TextRequest request = new TextRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingView.setVisibility(View.GONE);
                        VideoLiveDetail found = null;
                        // Malformed JSON throws and is caught, and Gson returns null for an empty
                        // body, so both cases end in the no-live toast.
                        try {
                            found = new Gson().fromJson(response, VideoLiveDetail.class);
                        } catch (Exception e) {
                            AppUtils.log("VideoLiveActivity", "parse error " + e);
                        }
                        if (found == null) {
                            Toast.makeText(VideoLiveActivity.this, AppUtils.getLocalizedText(R.string.video_live__no_live, VideoLiveActivity.this), Toast.LENGTH_SHORT).show();
                            if (fromPush) {
                                finish();
                            }
                            return;
                        }
                        show(found);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(VideoLiveActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
                        if (fromPush) {
                            finish();
                        }
                    }
                });
        // Not cached, so each opening fetches the current on-air state.
        request.setShouldCache(false);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    void show(VideoLiveDetail detail) {
        this.detail = detail;
        contentView.setVisibility(View.VISIBLE);
        setActionBarTitle(detail.getTitle());
        // The text views get nonNull copies, so a missing field shows as empty text.
        titleView.setText(AppUtils.toLocalizedSpannable(nonNull(detail.getTitle())));
        descriptionView.setText(AppUtils.toLocalizedSpannable(nonNull(detail.getDescription())));
        hintsView.setText(AppUtils.toLocalizedSpannable(nonNull(detail.getHints())));
        // Missing or empty hints hide the view instead of leaving a blank gap.
        hintsView.setVisibility(TextUtils.isEmpty(detail.getHints()) ? View.GONE : View.VISIBLE);
        // Without a thumbnail URL, the image view keeps whatever its layout shows.
        if (!TextUtils.isEmpty(detail.getThumbnail())) {
            thumbnailView.setImageUrl(detail.getThumbnail(), RequestManager.getInstance(this).getImageLoader());
        }

        boolean onAir = isOnAir();
        statusView.setText(AppUtils.getLocalizedText(onAir ? R.string.live : R.string.video_live__no_live, this));
        // Disabled while off air; play still checks isOnAir itself when tapped.
        playButton.setEnabled(onAir);
        playButton.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.video_playback__play, this));
        // The share button shows only when there is a share URL, the same condition share checks.
        shareButton.setVisibility(TextUtils.isEmpty(detail.getShare_url()) ? View.GONE : View.VISIBLE);
        shareButton.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.action_share, this));
    }

    /**
     * A channel plays only while it is on air ("1", as the dashboard checks) and has a stream.
     */
    boolean isOnAir() {
        return detail != null && "1".equals(detail.getOn_air())
                && !TextUtils.isEmpty(detail.getStream_url());
    }

    void play() {
        if (!isOnAir()) {
            return;
        }
        // d and id are final copies because the anonymous callback below must capture final
        // values.
        final VideoLiveDetail d = detail;
        // The player treats a non-empty live id as a live stream.
        final String id = TextUtils.isEmpty(d.getId()) ? liveId : d.getId();
        // On Wi-Fi the player starts at once; otherwise ensureMobileDataAllowed decides whether
        // the same call runs.
        if (AppUtils.isWifiConnected(this)) {
            AppUtils.startVideoPlayer(this, d.getStream_url(), d.getTitle(), false, id, d.getThumbnail());
        } else {
            AppUtils.ensureMobileDataAllowed(this, new ActionCallback() {
                @Override
                public void onAction() {
                    AppUtils.startVideoPlayer(VideoLiveActivity.this, d.getStream_url(), d.getTitle(), false, id, d.getThumbnail());
                }
            });
        }
    }

    void share() {
        if (detail == null || TextUtils.isEmpty(detail.getShare_url())) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the title, a line break, then the URL; a missing title leaves only
        // the line break and the URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, nonNull(detail.getTitle()) + "\n" + detail.getShare_url());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.title_action_share)));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
