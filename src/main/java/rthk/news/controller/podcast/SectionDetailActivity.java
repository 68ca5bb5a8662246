/*
 * onCreate reads the chosen section from the episode in NewsDataCache and closes at once if it is
 * missing; otherwise it fills the views and wires up play and download. The audio service is bound
 * in onStart and unbound in onStop. Its status messages update the singleton PlaybackState through
 * onMessage and onErrorMessage. updatePlayButton then redraws play or stop from that state.
 * playSection hands a toggle request to the service connection, and the status the service sends
 * back drives the button.
 */
package rthk.news.controller.podcast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;

import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.model.episode.EpisodeDetail;
import rthk.news.model.episode.Sections;
import rthk.news.service.AudioServiceListener;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.utility.download.DownloadFile;
import rthk.news.utility.download.DownloadManager;

/**
 * One section of an episode. SectionListActivity caches the episode detail in NewsDataCache and
 * passes the section's position as "index", with the programme and episode ids and names. The
 * section's audio plays through the audio service, opening the screen marks the episode watched,
 * and download schedules the section's audio as an "episode" item for the downloads screens.
 */
public class SectionDetailActivity extends AbsActivity implements AudioServiceListener {
    /**
     * The default shared preferences, which hold the watched-episode list.
     */
    private SharedPreferences prefs;
    private Intent intent;
    private EpisodeDetail episodeDetail;
    private Sections section;
    /**
     * The tracking path sent both with the play event and inside the stream info.
     */
    private String mediaPath;

    private TextView playText;
    private ImageView playIcon;
    private TextView downloadButton;

    /**
     * Singleton playback state; updatePlayButton compares its current stream with this section's
     * stream.
     */
    private PlaybackState player = PlaybackState.getInstance();
    /**
     * A new connection is made in each onStart and unbound in onStop.
     */
    BgAudioServiceAdapter serviceConnection = null;

    @Override
    protected String getExtraName() {
        // The programme name, or an empty string when the intent has none.
        if (getIntent().hasExtra("programmeName"))
            return getIntent().getStringExtra("programmeName");
        else
            return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        intent = getIntent();

        // The cache holds only the episode SectionListActivity loaded last; without it, or with an
        // index outside its sections, there is nothing to show.
        episodeDetail = NewsDataCache.getInstance().getEpisodeDetail();
        int index = intent.getIntExtra("index", -1);
        if (episodeDetail == null || episodeDetail.getSections() == null
                || index < 0 || index >= episodeDetail.getSections().size()) {
            finish();
            return;
        }
        section = episodeDetail.getSections().get(index);

        // Reached only with a valid section, so the action bar and views are set up only for
        // screens that stay open.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any mode other than "normal" gets its own back icon.
        if (!AppUtils.getMode(this).equals("normal")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
        }
        setContentView(R.layout.activity_section_detail);

        NetworkImageView thumbnail = findViewById(R.id.section_detail_thumbnail_ImageView);
        String imagePath = intent.getStringExtra("imagePath");
        // The thumbnail shows only in normal mode and only with an image path; otherwise it is
        // GONE.
        if (AppUtils.getMode(this).equals("normal") && !TextUtils.isEmpty(imagePath)) {
            thumbnail.setDefaultImageResId(R.drawable.placeholder_audio);
            thumbnail.setErrorImageResId(R.drawable.placeholder_audio);
            thumbnail.setImageUrl(imagePath, RequestManager.getInstance(this).getImageLoader());
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.section_detail_episode_TextView)).setText(intent.getStringExtra("episodeName"));
        ((TextView) findViewById(R.id.section_detail_datetime_TextView)).setText(episodeDetail.getLive_time());
        TextView title = findViewById(R.id.section_detail_title_TextView);
        title.setText(section.getTitle());
        AppUtils.setAccessibilityHeading(title);
        TextView description = findViewById(R.id.section_detail_description_TextView);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(this));
        description.setText(section.getDescription());

        // Same tracking path as a downloaded episode: "/media/cnca/audio_prog/<programme>/<episode>".
        mediaPath = (AppUtils.getLanguage(this).equals("zh") ? "/media/cnca/audio_prog/" : "/media/enca/audio_prog/")
                + intent.getStringExtra("programmeName") + "/" + intent.getStringExtra("episodeId");

        playText = findViewById(R.id.section_detail_play_TextView);
        playIcon = findViewById(R.id.section_detail_play_ImageView);
        View playButton = findViewById(R.id.section_detail_play_LinearLayout);
        // No stream URL hides the play button; updatePlayButton still runs below and sets the text
        // of the hidden views.
        if (getStreamUrl() == null) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSection();
                }
            });
        }
        updatePlayButton();

        downloadButton = findViewById(R.id.section_detail_download_TextView);
        downloadButton.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.action_download, this));
        if (getDownloadUrl() == null) {
            downloadButton.setVisibility(View.GONE);
        } else {
            // A section already in the download list cannot be added again.
            downloadButton.setEnabled(!DownloadManager.getInstance().itemExist(getDownloadUrl()));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadSection();
                }
            });
        }

        // The episode is marked on every successful open, whether or not its audio is played.
        markEpisodeWatched();
    }

    /**
     * Null means there is no playable stream, both when audio is absent and when its Android URL
     * is empty.
     */
    private String getStreamUrl() {
        if (section.getAudio() == null || TextUtils.isEmpty(section.getAudio().getAndroid_url()))
            return null;
        return section.getAudio().getAndroid_url();
    }

    private String getDownloadUrl() {
        if (section.getAudio() == null || section.getAudio().getDownload() == null
                || TextUtils.isEmpty(section.getAudio().getDownload().getUrl()))
            return null;
        return section.getAudio().getDownload().getUrl();
    }

    /**
     * Same list format as the watched articles: ",id," entries, looked up with the id wrapped in
     * commas.
     */
    private void markEpisodeWatched() {
        String key = getString(R.string.watched_episode_pref_key);
        String episodeId = intent.getStringExtra("episodeId");
        // Example: a stored "" and id 42 give ",42,"; then id 7 gives ",,42,7,". Both ",42," and
        // ",7," match in that string, so repeating either id adds nothing.
        if (!TextUtils.isEmpty(episodeId) && !prefs.getString(key, "").contains("," + episodeId + ",")) {
            prefs.edit().putString(key, "," + prefs.getString(key, "") + episodeId + ",").apply();
        }
    }

    private void playSection() {
        // The play event is tracked with mediaPath on every tap, including a tap that pauses.
        AppUtils.trackUserEvent("Multimedia_newsprog", "Multimedia_newsprog", mediaPath);
        // Toggles, so a tap while this section plays pauses it.
        AppUtils.togglePlayback(this, new NewsStreamInfo(getStreamUrl(), intent.getStringExtra("programmeName"),
                section.getTitle(), mediaPath, "", "episode", "progressive"), serviceConnection, true);
    }

    /**
     * Schedules the section's audio with the episode's fields. The programme image is saved as
     * the item's thumbnail, since the downloads screens read imagePath as a local file.
     */
    private void downloadSection() {
        String imagePath = intent.getStringExtra("imagePath");
        String thumbFilePath = "";
        if (!TextUtils.isEmpty(imagePath)) {
            // Example: episode 42 with an image path ending in "/img/p.jpg" gives the file name
            // 42_p.jpg in the thumbnail directory; an image path without a slash is used whole.
            String thumbFileName = intent.getStringExtra("episodeId") + "_" + imagePath.substring(imagePath.lastIndexOf("/") + 1);
            thumbFilePath = AppUtils.getThumbnailDir(this) + File.separator + thumbFileName;
            new DownloadFile(this, AppUtils.getThumbnailDir(this), thumbFileName).execute(imagePath);
        }
        // Without an image path, the item gets an empty thumbnail path.
        DownloadManager.getInstance().addDownloadItem("episode", thumbFilePath, getDownloadUrl(),
                episodeDetail.getLive_time(), "", "", "",
                intent.getStringExtra("programmeId"), intent.getStringExtra("episodeId"),
                intent.getStringExtra("programmeName"), intent.getStringExtra("episodeName"),
                "", section.getDescription());
        // Disabled after adding, in line with the itemExist check in onCreate.
        downloadButton.setEnabled(false);
    }

    /**
     * Shows stop while this section's stream is the current one and is buffering or playing.
     */
    private void updatePlayButton() {
        boolean normal = AppUtils.getMode(this).equals("normal");
        NewsStreamInfo current = player.getStreamInfo();
        // equals against a null stream URL returns false, so the button then shows play.
        if (current != null && current.getUrl().equals(getStreamUrl())
                && (player.getPlayerStatus() == PlaybackState.PlayerStatus.Buffering
                || player.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing)) {
            playText.setText(getString(R.string.title_stop));
            playIcon.setImageResource(normal ? R.drawable.ic_pause_circle_outline : R.drawable.ic_pause_white);
        } else {
            playText.setText(getString(normal ? R.string.title_play : R.string.title_play_sm));
            playIcon.setImageResource(normal ? R.drawable.ic_headphone_circle : R.drawable.ic_headphone_white);
        }
        // The content description follows the text, so it reads stop or play with the button
        // suffix.
        playText.setContentDescription(AppUtils.appendButtonSuffix(playText.getText(), this));
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Sets the shared state to idle, paused and no stream, so updatePlayButton and any later
        // reader see playback stopped.
        player.setPlayerIdle();
        player.setPaused();
        player.setStreamInfo(null);
        updatePlayButton();
        // onMessage passes a null msg when the service sends no stream; that path resets the state
        // without a toast.
        if (msg != null) {
            Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Same reading as the article screen: arg1 -1 moves to Idle, and resets when already Idle;
        // 0 is paused, any other value is playing.
        if (msg.arg1 != -1) {
            player.setPlayerPlaying();
            if (msg.arg1 == 0) {
                player.setPaused();
            } else {
                player.setPlayingStatus();
            }
        } else {
            player.setPaused();
            if (player.getPlayerStatus() == PlaybackState.PlayerStatus.Idle)
                player.reset();
            else
                player.setPlayerIdle();
        }

        // The message's obj is the stream the service now handles; without it the state is cleared
        // as on an error.
        NewsStreamInfo newStreamInfo = (NewsStreamInfo) msg.obj;
        if (newStreamInfo != null) {
            player.setStreamInfo(newStreamInfo);
            updatePlayButton();
        } else {
            onErrorMessage(null);
        }
    }

    @Override
    public void onConnected() {
        // Once bound, asks for the current status so the button matches playback already under
        // way.
        serviceConnection.requestAudioServiceStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter each time the screen starts; onStop unbinds it, and the first status
        // request goes out through onConnected.
        serviceConnection = new BgAudioServiceAdapter(this);
        serviceConnection.bindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again on every resume, since playback may have changed while the screen was away.
        if (serviceConnection != null)
            serviceConnection.requestAudioServiceStatus();
        // section stays null when onCreate closed the screen early.
        if (section != null)
            updatePlayButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceConnection != null)
            serviceConnection.unbindService();
    }
}
