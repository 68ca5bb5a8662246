/*
 * Shows one downloaded programme episode from its intent extras and plays its local audio file
 * through the background audio service, with a play button whose label and icon follow playback.
 * Service callbacks (onMessage, onErrorMessage) update the shared PlaybackState singleton, then
 * refresh the button through updatePlayButton and the audio action view through a menu rebuild. A
 * tap on the thumbnail area builds a NewsStreamInfo for the file and hands it to togglePlayback
 * over the connection bound in onStart. Deleting removes the DownloadManager entry named by the
 * "itemid" extra, saves the remaining records as JSON under "downloadRecord" and finishes with
 * result code 2.
 */
package rthk.news.controller.download;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.utility.download.DownloadManager;

public class MyDownloadEpisodeDetailActivity extends AbsActivity implements AudioServiceListener, View.OnClickListener
{
    private SharedPreferences preferences;

    Intent intent;
    /**
     * playText and playIcon are bound in onCreate; updatePlayButton writes both, so it must not
     * run before onCreate.
     */
    private TextView playText;
    private ImageView playIcon;
    AnimatedAudioView audioView;

    private PlaybackState player = PlaybackState.getInstance();
    /**
     * Null until onStart creates the adapter; the play button passes it to togglePlayback, and
     * clicks can only arrive after onStart.
     */
    AudioServiceListener.BgAudioServiceAdapter serviceConnection = null;

    /**
     * Shows the stop label and pause icon when the local file exists, its path equals the current
     * stream URL, and the player is buffering or playing; otherwise it shows the play label. If
     * the file is missing, the button is left unchanged.
     */
    private void updatePlayButton()
    {
        try {
            final File localFile = new File(intent.getStringExtra("audio"));
            if(localFile.exists())
            {
                // After onErrorMessage the stream info is null, so getUrl throws
                // NullPointerException and the catch below shows the play state. A missing "audio"
                // extra throws earlier, in new File(null).
                if(intent.getStringExtra("audio").equals(player.getStreamInfo().getUrl()) &&
                        (player.getPlayerStatus() == PlaybackState.PlayerStatus.Buffering ||
                                player.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing))
                {
                    playText.setText(getString(R.string.title_stop));
                    // Normal mode uses outlined icons. Simple mode uses white icons and, for the
                    // play state, the shorter title_play_sm text.
                    if(AppUtils.getMode(this).equals("normal"))
                    {
                        playIcon.setImageResource(R.drawable.ic_pause_circle_outline);
                    }
                    else
                    {
                        playIcon.setImageResource(R.drawable.ic_pause_white);
                    }
                }
                else
                {
                    if(AppUtils.getMode(this).equals("normal"))
                    {
                        playText.setText(getString(R.string.title_play));
                        playIcon.setImageResource(R.drawable.ic_headphone_circle);
                    }
                    else
                    {
                        playText.setText(getString(R.string.title_play_sm));
                        playIcon.setImageResource(R.drawable.ic_headphone_white);
                    }
                }
                // The accessibility description is rebuilt from the new label each time, with the
                // button suffix appended.
                playText.setContentDescription(AppUtils.appendButtonSuffix(playText.getText(),this));
            }
        } catch (Exception e) {
            // Any failure while checking the state falls back to showing play.
            if(AppUtils.getMode(this).equals("normal"))
            {
                playText.setText(getString(R.string.title_play));
                playIcon.setImageResource(R.drawable.ic_headphone_circle);
            }
            else
            {
                playText.setText(getString(R.string.title_play_sm));
                playIcon.setImageResource(R.drawable.ic_headphone_white);
            }
            playText.setContentDescription(AppUtils.appendButtonSuffix(playText.getText(),this));
        }
    }

    private void updateAnimation()
    {
        // Animates only while the state is Playing.
        if(player.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing)
            audioView.startAnimation();
        else
            audioView.stopAnimation();
    }
    @Override
    public void onErrorMessage(Message message) {
        player.setPlayerIdle();
        player.setPaused();
        player.setStreamInfo(null);
        // The stream info was just cleared, so this refresh always lands in the play state through
        // the catch branch.
        updatePlayButton();
        if(message != null) {
            Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onMessage(Message message)
    {
        // Unlike the article screen, a regular event sets the player status to Playing, not
        // Buffering. arg1 == 0 pauses, any other value marks playing, and the button is refreshed
        // in both cases.
        if(message.arg1 != -1) {
            player.setPlayerPlaying();
            if (message.arg1 == 0)
            {
                player.setPaused();
                updatePlayButton();
            }
            else
            {
                player.setPlayingStatus();
                updatePlayButton();
            }
            if(message.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal())
                invalidateOptionsMenu();
        }
        else
        {
            player.setPaused();
            // For arg1 == -1 the status flips between Idle and Playing; the button is refreshed
            // only on the Idle-to-Playing flip.
            if(player.getPlayerStatus() == PlaybackState.PlayerStatus.Idle)
            {
                player.setPlayerPlaying();
                updatePlayButton();
            }
            else
                player.setPlayerIdle();
        }

        // The new stream info is stored after updatePlayButton has already run, so the refreshes
        // above compare against the previous stream. A null obj calls onErrorMessage(null), which
        // resets quietly.
        NewsStreamInfo streamInfo = (NewsStreamInfo) message.obj;
        if(streamInfo != null) {
            player.setStreamInfo(streamInfo);
        }
        else
            onErrorMessage(null);
    }

    @Override
    public void onConnected() {
        serviceConnection.requestAudioServiceStatus();
    }

    @Override
    protected String getExtraName()
    {
        if(AppUtils.getMode(this).equals("normal"))
        {
            // In normal mode the title is the programme name when that extra exists, otherwise the
            // generic programmes title; other modes show My download.
            if(this.getIntent().hasExtra("programName"))
                return this.getIntent().getStringExtra("programName");
            else
                return this.getString(R.string.title_programmes);
        }

        return this.getString(R.string.title_my_download);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()== R.id.action_animattedaudio){
            Intent intent = new Intent();
            intent.setClass(this, AudioControllerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        intent = getIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        audioView=new AnimatedAudioView(this);

        if(AppUtils.getMode(this).equals("normal"))
        {
            this.setContentView(R.layout.activity_my_download_episode);
            ImageView thumbnail = this.findViewById(R.id.downloaded_section_thumbnail_ImageView);

            // In normal mode the "thumbnail" extra is required, since new File(null) throws. A
            // missing file shows placeholder_audio.
            File file = new File(intent.getStringExtra("thumbnail"));
            if (file.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                thumbnail.setImageBitmap(myBitmap);
            }
            else
            {
                thumbnail.setImageResource(R.drawable.placeholder_audio);
            }
        }
        else
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
            this.setContentView(R.layout.activity_my_download_episode_simplemode);
        }

        TextView datetime = this.findViewById(R.id.downloaded_section_datetime_TextView);
        TextView title = this.findViewById(R.id.downloaded_section_title_TextView);
        // The thumbnail container doubles as the play button in both layouts.
        final RelativeLayout playButton = this.findViewById(R.id.downloaded_section_thumbnail_RelativeLayout);
        playText = this.findViewById(R.id.downloaded_section_play_TextView);
        playIcon = this.findViewById(R.id.downloaded_section_play_ImageView);

        TextView story = this.findViewById(R.id.downloaded_section_content_TextView);
        story.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(this));
        datetime.setText(intent.getStringExtra("datetime"));
        title.setText(intent.getStringExtra("title"));

        // Chooses the media path by language. For example, programName "abc" and episodeId "123"
        // with language "zh" give "/media/cnca/audio_prog/abc/123"; any other language uses
        // "enca". A missing extra is concatenated as the text "null".
        final String mediaPath = AppUtils.getLanguage(this).equals("zh") ? "/media/cnca/audio_prog/" + intent.getStringExtra("programName") + "/" + intent.getStringExtra("episodeId") : "/media/enca/audio_prog/" + intent.getStringExtra("programName") + "/" + intent.getStringExtra("episodeId");

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(intent.getStringExtra("audio"));

                // The event is tracked only when both programName and episodeId are present and
                // non-empty; playback goes ahead either way.
                if(intent.hasExtra("programName") && !intent.getStringExtra("programName").equals("") &&
                        intent.hasExtra("episodeId") && !intent.getStringExtra("episodeId").equals("")) {
                    AppUtils.trackUserEvent("Multimedia_newsprog", "Multimedia_newsprog", mediaPath);
                }

                if(file.exists()) {
                    // Wraps the local file path, programme name, title and media path into a
                    // stream description for togglePlayback, with the bound connection captured
                    // from onStart.
                    NewsStreamInfo streamInfo = new NewsStreamInfo(file.getPath(), intent.getStringExtra("programName"), intent.getStringExtra("title"), mediaPath, "", "episode","progressive");
                    AppUtils.togglePlayback(MyDownloadEpisodeDetailActivity.this,streamInfo, serviceConnection,false);

                }
                else
                {
                    Toast.makeText(MyDownloadEpisodeDetailActivity.this, MyDownloadEpisodeDetailActivity.this.getString(R.string.title_no_file),Toast.LENGTH_LONG).show();
                }
            }
        });

        story.setText(intent.getStringExtra("story"));

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(AppUtils.getMode(this).equals("normal"))
        {
            getMenuInflater().inflate(R.menu.menu_follow_up_episode, menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.menu_follow_up_episode_simplemode, menu);
        }
        // findItem returns null when the inflated menu lacks a delete entry, hence the check.
        MenuItem delete_episode = menu.findItem(R.id.action_delete);
        if(delete_episode != null)
        {
            MenuItemCompat.setContentDescription(delete_episode,AppUtils.getTextWithButtonSuffix(R.string.title_delete_this_item,this));
        }
        // Attaches the shared audioView to the new menu, then syncs its animation with the current
        // state.
        AppUtils.setupAudioMenuItem(audioView, this, menu);
        updateAnimation();
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if(id == R.id.action_delete) {
            Gson gson = new Gson();

            // Deletion goes by the "itemid" extra, defaulting to 0. removeDownloadItem also
            // deletes the item's audio and thumbnail files.
            int downloadItemId = intent.getIntExtra("itemid",0) ;
            DownloadManager.getInstance().removeDownloadItem(downloadItemId);

            // Persist the remaining download records
            List downloadItemList = new ArrayList<>();
            // Gathers every entry left after removal so the saved JSON matches DownloadManager's
            // map.
            for (Integer key : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
                downloadItemList.add(DownloadManager.getInstance().getDownloadItem(key));
            }

            String downloadItemJson = gson.toJson(downloadItemList);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("downloadRecord", downloadItemJson);
            // commit writes synchronously, so the record is saved before the activity finishes.
            editor.commit();

            // Result code 2 marks a deleted episode for the launching screen, as opposed to 1 for
            // articles.
            setResult(2);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes playback state on each return to the foreground, which in turn drives the play
        // button.
        if(serviceConnection != null)
            serviceConnection.requestAudioServiceStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new adapter is bound on every start and released in onStop, keeping exactly one
        // binding while the screen is visible.
        serviceConnection = new AudioServiceListener.BgAudioServiceAdapter(this);

        if(serviceConnection != null)
            serviceConnection.bindService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(serviceConnection != null)
            serviceConnection.unbindService();
    }
}
