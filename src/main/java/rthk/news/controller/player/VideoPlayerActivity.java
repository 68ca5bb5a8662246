/*
 * onCreate turns the intent's bundle into a MediaInfo, sets the title and gives the URL to a
 * VideoView with a media controller. startPosition carries the play position through the
 * lifecycle. onPause records it, onSaveInstanceState keeps it, onCreate restores it, and
 * onPrepared and onResume seek to it. For a live stream every one of these steps is skipped, so
 * live playback never resumes from an old position.
 */
package rthk.news.controller.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.util.MediaInfoUtils;

/**
 * Plays what AppUtils.startVideoPlayer hands over: the "mediainfo" bundle (the stream URL, or a
 * file path when "local_file" is true) with its title. A non-empty "liveid" marks a live stream,
 * which always starts at the live edge instead of a kept position.
 */
public class VideoPlayerActivity extends AbsActivity {

    private static final String STATE_POSITION = "position";

    VideoView videoView;
    View loadingView;
    String liveId;
    boolean isLocalFile;
    /**
     * In milliseconds; 0 means playback starts where the stream begins.
     */
    int startPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        MediaInfo mediaInfo = MediaInfoUtils.toMediaInfo(getIntent().getBundleExtra("mediainfo"));
        liveId = getIntent().getStringExtra("liveid");
        isLocalFile = getIntent().getBooleanExtra("local_file", false);

        String title = "";
        // A missing MediaInfo, metadata or title leaves the title empty.
        MediaMetadata metadata = mediaInfo == null ? null : mediaInfo.getMetadata();
        if (metadata != null && metadata.getString(MediaMetadata.KEY_TITLE) != null) {
            title = metadata.getString(MediaMetadata.KEY_TITLE);
        }
        setActionBarTitle(title);

        loadingView = findViewById(R.id.videoPlayerLoading);
        videoView = findViewById(R.id.videoPlayerView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        // isLive reads liveId, so this check must come after the intent extras are read.
        if (savedInstanceState != null && !isLive()) {
            startPosition = savedInstanceState.getInt(STATE_POSITION, 0);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                // Only a positive position is sought; 0, and therefore every live stream, starts
                // as prepared.
                if (startPosition > 0) {
                    videoView.seekTo(startPosition);
                }
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingView.setVisibility(View.GONE);
                // false lets the VideoView show its own "can't play" message.
                return false;
            }
        });

        String url = mediaInfo == null ? null : mediaInfo.getContentId();
        // With no URL the screen closes before any video source is set.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // A local file is passed as a path; anything else is parsed as a URI.
        if (isLocalFile) {
            videoView.setVideoPath(url);
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    boolean isLive() {
        return !TextUtils.isEmpty(liveId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && !isLive()) {
            // Recorded here so both onResume and onSaveInstanceState see the position reached.
            startPosition = videoView.getCurrentPosition();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return, seeks again to the position recorded in onPause.
        if (videoView != null && startPosition > 0 && !isLive()) {
            videoView.seekTo(startPosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // For a live stream this stores 0, because startPosition is never set for live, and
        // onCreate ignores the value anyway.
        outState.putInt(STATE_POSITION, startPosition);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stops playback before the activity goes away.
            videoView.stopPlayback();
        }
        super.onDestroy();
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
