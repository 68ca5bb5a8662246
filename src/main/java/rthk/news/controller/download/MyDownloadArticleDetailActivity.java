/*
 * Shows one downloaded news article from its intent extras (title, date, story, thumbnail path,
 * video path), opens the local video file in the app's video player, and lets the user delete the
 * download. Between onStart and onStop the activity stays bound to the background audio service
 * through a BgAudioServiceAdapter. Service callbacks write into the shared PlaybackState singleton
 * and rebuild the options menu, so the animated audio action view follows playback. Deleting looks
 * up the DownloadManager entry by article id, removes the files, rewrites the "downloadRecord"
 * preference as JSON and finishes with result code 1.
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
import android.widget.LinearLayout;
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

/**
 * Implements AudioServiceListener so the adapter created in onStart can deliver playback events
 * here; the View.OnClickListener part handles taps on the audio action view.
 */
public class MyDownloadArticleDetailActivity extends AbsActivity implements AudioServiceListener, View.OnClickListener
{
    private SharedPreferences preferences;
    /**
     * Cached in onCreate and read again later by the play-button listener and the delete handler,
     * so both rely on onCreate having run.
     */
    Intent intent;
    /**
     * Created once in onCreate and handed to setupAudioMenuItem on every menu rebuild, so the same
     * view is reused.
     */
    AnimatedAudioView audioView;
    private PlaybackState player = PlaybackState.getInstance();
    /**
     * Stays null until onStart; a new adapter replaces it on every start.
     */
    AudioServiceListener.BgAudioServiceAdapter serviceConnection = null;
    /**
     * Animates only while the state is Playing; Buffering or Paused stops it. Runs after each menu
     * rebuild so a freshly attached view matches the current state.
     */
    private void updateAnimation()
    {
        if(player.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing)
            audioView.startAnimation();
        else
            audioView.stopAnimation();
    }

    @Override
    public void onErrorMessage(Message message) {
        // Puts the shared state back to idle, paused and without a stream.
        player.setPlayerIdle();
        player.setPaused();
        player.setStreamInfo(null);
        // A null message is the internal call from onMessage when no stream info arrived, so that
        // reset stays silent, with no toast and no menu rebuild.
        if(message != null) {
            Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onMessage(Message message)
    {
        // arg1 carries the play state: 0 gives Buffering plus Paused, any other value except -1
        // gives Buffering plus Playing; -1 takes the else branch.
        if(message.arg1 != -1) {
            player.setPlayerBuffering();
            if (message.arg1 == 0)
                player.setPaused();
            else
                player.setPlayingStatus();
            // Only events whose ordinal is at or below COMPLETED in PlayerEvent rebuild the menu,
            // which reruns onCreateOptionsMenu and thus updateAnimation.
            if(message.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal())
                invalidateOptionsMenu();
        }
        else
        {
            // For arg1 == -1 playback is paused and the player status flips: Idle becomes Playing,
            // any other status becomes Idle.
            player.setPaused();
            if(player.getPlayerStatus() == PlaybackState.PlayerStatus.Idle)
                player.setPlayerPlaying();
            else
                player.setPlayerIdle();
        }

        // message.obj must be a NewsStreamInfo or null, otherwise the cast throws
        // ClassCastException. A null obj calls onErrorMessage(null), which overwrites the states
        // set above.
        NewsStreamInfo streamInfo = (NewsStreamInfo) message.obj;
        if(streamInfo != null) {
            player.setStreamInfo(streamInfo);
            // A SEEKED event also rebuilds the menu, even though it may fall outside the COMPLETED
            // range above.
            if(message.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal())
                invalidateOptionsMenu();
        }
        else
            onErrorMessage(null);
    }

    @Override
    public void onConnected() {
        // Asks the service for its current status as soon as binding completes, so state is
        // refreshed without waiting for a playback event.
        serviceConnection.requestAudioServiceStatus();
    }

    @Override
    protected String getExtraName()
    {
        // Any mode value other than "normal" is handled as the simple mode here and in the other
        // branches that compare getMode.
        if(AppUtils.getMode(this).equals("normal"))
        {
            return this.getString(R.string.title_news_videos);
        }

        return this.getString(R.string.title_my_download);
    }

    @Override
    public void onClick(View view) {
        // Only the audio action view opens AudioControllerActivity; clicks from any other view are
        // ignored.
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

        String thumbnailPath = intent.getStringExtra("thumbnail");

        if(AppUtils.getMode(this).equals("normal"))
        {
            this.setContentView(R.layout.activity_my_download_article);

            ImageView thumbnail = this.findViewById(R.id.downloaded_article_thumbnail_ImageView);

            // A null path shows the launcher icon. A path whose file is missing leaves the
            // layout's default image. BitmapFactory.decodeFile returns null for an unreadable
            // file, which clears the image.
            if(thumbnailPath != null)
            {
                File file = new File(thumbnailPath);

                if (file.exists())
                {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    thumbnail.setImageBitmap(myBitmap);
                }

            }
            else
            {
                thumbnail.setImageResource(R.drawable.ic_launcher);
            }
        }
        else
        {
            // The simple layout has no thumbnail and uses its own back indicator.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
            this.setContentView(R.layout.activity_my_download_article_simplemode);
        }
        // Both layouts must define these ids, otherwise findViewById returns null and the calls
        // below throw.
        final LinearLayout playButton = this.findViewById(R.id.downloaded_watch_LinearLayout);
        final TextView datetime = this.findViewById(R.id.downloaded_article_datetime_TextView);
        TextView title = this.findViewById(R.id.downloaded_article_title_TextView);
        TextView story = this.findViewById(R.id.downloaded_article_content_TextView);
        story.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(this));
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "video" extra is read at click time; if it is missing, new File(null) throws
                // NullPointerException.
                File file = new File(intent.getStringExtra("video"));
                if(file.exists())
                {
                    AppUtils.startVideoPlayer(MyDownloadArticleDetailActivity.this, intent.getStringExtra("video"), intent.getStringExtra("title"), true,"",null);
                }
                else
                {
                    Toast.makeText(MyDownloadArticleDetailActivity.this, MyDownloadArticleDetailActivity.this.getString(R.string.title_no_file), Toast.LENGTH_SHORT).show();
                }
            }
        });

        datetime.setText(intent.getStringExtra("datetime"));
        title.setText(intent.getStringExtra("title"));
        story.setText(intent.getStringExtra("story"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(AppUtils.getMode(this).equals("normal"))
        {
            getMenuInflater().inflate(R.menu.menu_follow_up_article, menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.menu_follow_up_article_simplemode, menu);
        }
        // findItem returns null when the inflated menu has no delete entry, hence the check below.
        MenuItem delete_article = menu.findItem(R.id.action_delete);
        if(delete_article != null)
        {
            MenuItemCompat.setContentDescription(delete_article, AppUtils.getTextWithButtonSuffix(R.string.title_delete_this_item,this));
        }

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

            // Stays 0 when no entry's articleId matches; when several match, the last key in
            // iteration order wins.
            int downloadItemId = 0;

            for (Integer key : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
                if(DownloadManager.getInstance().getDownloadItem(key).articleId.equals(intent.getStringExtra("articleid")))
                    downloadItemId = key;
            }

            DownloadManager.getInstance().removeDownloadItem(downloadItemId);

            // The thumbnail is removed only when a path was passed and the file exists; the
            // boolean returned by delete is ignored.
            String thumbnailPath = intent.getStringExtra("thumbnail");
            if(thumbnailPath != null)
            {
                File file1 = new File(thumbnailPath);
                if(file1.exists())
                {
                    file1.delete();
                }
            }

            File file2 = new File(intent.getStringExtra("video"));
            if(file2.exists())
            {
                file2.delete();
            }

            // Persist the remaining download records
            List downloadItemList = new ArrayList<>();
            // Rebuilds the whole list from the entries left after removal, so the stored JSON
            // mirrors DownloadManager's current map.
            for (Integer key : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
                downloadItemList.add(DownloadManager.getInstance().getDownloadItem(key));
            }

            String downloadItemJson = gson.toJson(downloadItemList);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("downloadRecord", downloadItemJson);
            // commit writes synchronously, so the record is saved before finish returns control to
            // the caller.
            editor.commit();

            // Result code 1 tells the launching screen an article download was removed; the
            // episode screen uses 2.
            setResult(1);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the audio state each time the screen returns to the foreground; the adapter
        // exists by then because onStart runs first.
        if(serviceConnection != null)
            serviceConnection.requestAudioServiceStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        serviceConnection = new AudioServiceListener.BgAudioServiceAdapter(this);

        if(serviceConnection != null)
            serviceConnection.bindService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding here pairs with bindService in onStart, so each visible period holds exactly
        // one binding.
        if(serviceConnection != null)
            serviceConnection.unbindService();
    }
}
