/*
 * Runs audio playback in an Android service that clients drive by sending numbered Messages to its
 * Messenger. MessageHandler turns each code from 0 to 10 into MediaPlayer, media-session and
 * notification changes, and it answers with a Message whose what is a PlayerEvent ordinal, arg1
 * the playing flag and arg2 the position. Audio-focus changes, media-session transport callbacks,
 * notification actions and system broadcasts post those same codes to the service's own messenger,
 * so their requests are queued with client requests and handled one at a time. The shared state is
 * the current StreamInfo, the prepared, pausedByFocus and networkAvailable flags, resumePosition,
 * and two listener lists: one for lifecycle events and one for the progress ticks that
 * progressUpdater sends every 100 ms. An item must be loaded with code 2 before pause, resume or
 * seek make sense; onPrepared then starts playback, shows the notification and begins progress
 * polling.
 */
package rthk.news.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import rthk.news.NewsStreamInfo;
import rthk.news.R;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.util.AppUtils;

/**
 * Framework for the background audio streaming from a specific URL.
 * Methods should be called through a Messenger service connection.
*/
public class BackgroundAudioService
        extends Service
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {


    /**
     * Replies carry an event as its ordinal in Message.what, so clients decode by position:
     * EXCEPTION is 0, OK is 1, PREPARED is 2 and so on up to PREPARING at 7. Inserting or
     * reordering constants changes the values every client reads.
     */
    public enum PlayerEvent {
        EXCEPTION,
        OK,
        PREPARED,
        COMPLETED,
        BUFFER_UPDATED,
        TIME_UPDATED,
        SEEKED,
        PREPARING
    }


    /**
     * Describes the item to play. It is Serializable so a client can put it in the request Bundle
     * under the key "info" that code 2 reads; the service returns the same object as Message.obj
     * in its replies.
     */
    public static class StreamInfo implements Serializable {

        protected String url;
        protected String title;
        /**
         * Compared against "streaming" by pause, resume and onPrepared. Streaming items are reset
         * and prepared again from the URL instead of being paused in place, and they are never
         * seeked to a saved position.
         */
        protected String type;

        /**
         * Filled from MediaPlayer.getDuration() in onPrepared, so it has a value only in messages
         * sent after preparation.
         */
        public int duration;

        public StreamInfo(String url, String title, String type) {
            this.url = url;
            this.title = title;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns an empty string instead of null, so setDataSource in codes 2, 4 and 9 and
         * URLUtil.isNetworkUrl in the progress poll never get null from here.
         */
        public String getUrl() {
            return this.url == null ? "" : this.url;
        }
    }


    /**
     * Dispatches client and internal commands by Message.what. It is created together with the
     * service, so every command, including the ones the service posts to itself, runs one after
     * another on that thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                {
                    // Service Client instances register to be notified of media player events:
                    // receive data back to client on prepared, completed, exception
                    try {
                        if (msg.replyTo != null) {
                            // Vector.add does not check for duplicates, so a Messenger registered
                            // twice gets each event twice and needs two removals. A message
                            // without replyTo is ignored and gets no answer.
                            listeners.add(msg.replyTo);
                            msg.replyTo.send(buildOkMessage());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 1:
                {
                    // Remove a Messenger instance from the event notification list
                    try {
                        if (msg.replyTo != null) {
                            // remove deletes only the first matching entry and does nothing if the
                            // Messenger was never registered. The OK reply is sent in either case.
                            listeners.remove(msg.replyTo);
                            msg.replyTo.send(buildOkMessage());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 2:
                {
                    // Start playing a new stream
                    try {
                        // If focus is not granted, the request is dropped: the player does not
                        // change and no reply is sent, so the client keeps its previous state.
                        int result = audioManager.requestAudioFocus(BackgroundAudioService.this,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            // Set the MediaSession to active
                            mediaSession.setActive(true);
                            // The session is marked as playing before preparation finishes, so
                            // media buttons and the lock screen act on it at once. Playback itself
                            // only begins in onPrepared.
                            PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                                    .setState(PlaybackStateCompat.STATE_PLAYING,
                                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                                            1)
                                    .setActions(
                                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                                    PlaybackStateCompat.ACTION_PLAY |
                                                    PlaybackStateCompat.ACTION_PAUSE |
                                                    PlaybackStateCompat.ACTION_STOP)
                                    .build();
                            mediaSession.setPlaybackState(playback);

                            // Get info from message to start the new background audio streams
                            streamInfo = (StreamInfo) msg.getData().getSerializable("info");
                            // reset returns the player to the idle state, which setDataSource
                            // requires whatever state the previous item left it in.
                            mediaPlayer.reset();
                            // A new item starts from its beginning, whatever an earlier one saved.
                            resumePosition = -1;
                            mediaPlayer.setDataSource(streamInfo.getUrl());
                            mediaPlayer.prepareAsync();
                            // Clearing prepared after prepareAsync is enough because MediaPlayer
                            // delivers onPrepared through the looper of the thread that created
                            // it, the same thread this handler runs on, so the callback cannot
                            // fire before this message returns. Until then buildMessage reports
                            // arg1 = -1.
                            prepared = false;
                            if (msg.replyTo != null) {
                                // Only the requester hears PREPARING here; every registered
                                // listener hears PREPARED later from onPrepared.
                                msg.replyTo.send(buildMessage(PlayerEvent.PREPARING));
                            }
                        }
                    } catch (Exception e) {
                        // On a bad URL or a missing "info" extra the player is reset, or rebuilt
                        // if none exists. streamInfo is cleared so later pause and resume treat
                        // the service as idle, and the requester still gets an OK reply that
                        // describes that state.
                        e.printStackTrace();
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        } else {
                            initPlayer();
                        }
                        streamInfo = null;
                        try {
                            if (msg.replyTo != null) {
                                msg.replyTo.send(buildOkMessage());
                            }
                        } catch (RemoteException re) {
                            re.printStackTrace();
                        }
                    }
                    break;}

                case 3: {
                    // Pause: a stream is reset and has to be restarted on resume,
                    // other media are paused in place
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        try {
                            // Example: a live stream three minutes in is reset rather than paused,
                            // so resume (code 4) loads it again from the URL and listeners hear
                            // PREPARING. A non-streaming item is paused and later continues at
                            // three minutes through start().
                            if (streamInfo != null && streamInfo.type.equals("streaming")) {
                                // streaming
                                resumePosition = -1;
                                mediaPlayer.reset();
                                prepared = false;
                            } else {
                                mediaPlayer.pause();
                            }
                            // The paused state offers play, play/pause and stop but drops
                            // ACTION_PAUSE, since nothing is playing.
                            PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                                    .setState(PlaybackStateCompat.STATE_PAUSED,
                                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                                            0)
                                    .setActions(
                                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                                    PlaybackStateCompat.ACTION_STOP |
                                                    PlaybackStateCompat.ACTION_PLAY)
                                    .build();
                            mediaSession.setPlaybackState(playback);

                            if (msg.replyTo != null) {
                                msg.replyTo.send(buildOkMessage());
                            }

                            // Polling stops, so time listeners get no TIME_UPDATED ticks while
                            // paused; code 4 starts it again.
                            progressHandler.removeCallbacks(progressUpdater);
                            // remove the playing notification and show pause instead
                            if (streamInfo instanceof NewsStreamInfo) {
                                // The notification is rebuilt now that the player is not playing,
                                // which swaps its action to resume. Only NewsStreamInfo items get
                                // this, because showNotification casts to that type.
                                showNotification(streamInfo);
                                for (Messenger m : listeners) {
                                    try {
                                        m.send(buildOkMessage());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (msg.replyTo != null) {
                                msg.replyTo.send(
                                        Message.obtain(null, PlayerEvent.EXCEPTION.ordinal(),
                                                "I am not playing, can't pause"));
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case 4: {
                    // Continue play again after pause, if not working, try call Message.what = 2
                    // When resuming play, the current setup allows both resume and stream restart to take place
                    // A stream restart will send out preparing to all listeners
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        try {
                            int result = audioManager.requestAudioFocus(BackgroundAudioService.this,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            // Without focus the resume does nothing and no reply is sent, so the
                            // client keeps showing the paused state.
                            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                // Playing again, so a later gain of focus has no pause to undo.
                                pausedByFocus = false;

                                // Set the MediaSession to active
                                mediaSession.setActive(true);
                                // Streaming items were reset by code 3, so start() cannot continue
                                // them. They are prepared again from the URL and onPrepared starts
                                // them, while other types continue from where the pause left them.
                                boolean restart = (streamInfo != null && streamInfo.type.equals("streaming"));

                                if(restart) {
                                    // direct reload the stream, do not seek to resumePosition
                                    mediaPlayer.reset();
                                    if (streamInfo != null) {
                                        mediaPlayer.setDataSource(streamInfo.getUrl());
                                        mediaPlayer.prepareAsync();
                                        prepared = false;
                                    } else {
                                        throw new Exception("Stream obj null");
                                    }
                                } else {
                                    mediaPlayer.start();
                                }

                                PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                                        .setState(PlaybackStateCompat.STATE_PLAYING,
                                                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                                                1)
                                        .setActions(
                                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                                        PlaybackStateCompat.ACTION_PLAY |
                                                        PlaybackStateCompat.ACTION_PAUSE |
                                                        PlaybackStateCompat.ACTION_STOP)
                                        .build();
                                mediaSession.setPlaybackState(playback);

                                // Polling resumes after 500 ms and then repeats every 100 ms
                                // inside progressUpdater.
                                progressHandler.postDelayed(progressUpdater, 500);

                                if (streamInfo instanceof NewsStreamInfo) {
                                    showNotification(streamInfo);
                                    for (Messenger m : listeners) {
                                        try {
                                            // Listeners hear PREPARING when a stream is reloading,
                                            // so they can show a loading state until PREPARED
                                            // arrives, and OK when playback simply continued.
                                            m.send(restart ? buildMessage(PlayerEvent.PREPARING): buildOkMessage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (msg.replyTo != null) {
                                msg.replyTo.send(
                                        Message.obtain(null, PlayerEvent.EXCEPTION.ordinal(),
                                                "I am playing, can't resume"));
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case 5: {
                    // Add media player progress callback
                    try {
                        if (msg.replyTo != null) {
                            // Time listeners get only the TIME_UPDATED ticks from progressUpdater,
                            // not lifecycle events; a client that wants both must register with
                            // codes 0 and 5.
                            timeListeners.add(msg.replyTo);
                            msg.replyTo.send(buildOkMessage());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 6: {
                    // Remove player progress callback
                    try {
                        if (msg.replyTo != null) {
                            timeListeners.remove(msg.replyTo);
                            msg.replyTo.send(buildOkMessage());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 7: {
                    // seek to new position
                    try{
                        // msg.arg1 is the target position in milliseconds. Seeking a paused item
                        // also starts it, so code 7 acts as seek-and-play. Example: arg1 = 90000
                        // on a paused item seeks to 1:30, restarts polling and plays.
                        mediaPlayer.seekTo(msg.arg1);
                        if (!mediaPlayer.isPlaying()) {
                            // Removing before posting leaves one pending progressUpdater, so the
                            // ticks do not double up.
                            progressHandler.removeCallbacks(progressUpdater);
                            progressHandler.postDelayed(progressUpdater, 500);
                            mediaPlayer.start();
                        }

                        if (msg.replyTo != null) {
                            msg.replyTo.send(buildMessage(PlayerEvent.SEEKED));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 8: {
                    // Stop playing: go to the idle state
                    try {
                        // Stop goes further than pause: the session goes inactive, the player
                        // returns to idle for every type, and the foreground notification is
                        // removed, while streamInfo is kept.
                        mediaSession.setActive(false);
                        PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                                .setState(PlaybackStateCompat.STATE_STOPPED,
                                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                                        0)
                                .setActions(
                                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                                PlaybackStateCompat.ACTION_PLAY)
                                .build();
                        mediaSession.setPlaybackState(playback);

                        mediaPlayer.reset();
                        prepared = false;
                        // pausedByFocus is cleared so a later focus gain does not restart what was
                        // stopped.
                        pausedByFocus = false;
                        hideNotification();

                        if (msg.replyTo != null) {
                            // this is for reset the UIs state to default
                            msg.replyTo.send(buildOkMessage());
                        }

                        // Other listeners are told only for NewsStreamInfo items, as in pause and
                        // resume.
                        if (streamInfo instanceof NewsStreamInfo) {
                            for (Messenger m : listeners) {
                                try {
                                    m.send(buildOkMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        progressHandler.removeCallbacks(progressUpdater);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 9: {
                    // An internal retry of the playback once the network is back
                    try {
                        int result = audioManager.requestAudioFocus(BackgroundAudioService.this,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            // Set the MediaSession to active
                            mediaSession.setActive(true);
                            // direct reload the stream, do not seek to resumePosition
                            mediaPlayer.reset();
                            // Sent only by retryPlayback after the offline pause saved a position,
                            // so onPrepared seeks back to it for non-streaming items. No reply is
                            // sent because no client made the request.
                            mediaPlayer.setDataSource(streamInfo.getUrl());
                            mediaPlayer.prepareAsync();
                            prepared = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mediaPlayer != null) {
                            mediaPlayer.reset();
                        }
                    }
                    break;}


                case 10: {
                    // check if services is running
                    // return ok
                    try {
                        // Any reply shows that the service is alive; the OK message also carries
                        // the current item and playing state.
                        msg.replyTo.send(buildOkMessage());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Set when a transient focus loss paused playback, so the next AUDIOFOCUS_GAIN resumes it. It
     * is cleared by stop, by a permanent loss, by resume and by the gain itself.
     */
    Boolean pausedByFocus = false;
    /**
     * True between onPrepared and the next reset. buildMessage, the focus handler and the progress
     * poll read it to tell a playable player from an idle or preparing one.
     */
    Boolean prepared = false;
    /**
     * Refreshed only in onStartCommand, which runs for each start intent and each forwarded
     * broadcast. progressUpdater reads it to pause network playback when the connection drops.
     */
    Boolean networkAvailable = true;

    /**
     * Playback position in milliseconds saved when the network dropped, or -1 for none.
     * retryPlayback retries only when it is set, and onPrepared uses it up.
     */
    int resumePosition = -1;

    /**
     * The current item; null means nothing is loaded. The session's onPlay resumes only while it
     * is set.
     */
    private StreamInfo streamInfo = null;

    private MediaPlayer mediaPlayer = null;
    private MediaSessionCompat mediaSession;
    AudioManager audioManager;

    /**
     * Vector gives synchronized add and remove. timeListeners get the progress ticks, and
     * listeners get lifecycle and state events.
     */
    private List<Messenger> timeListeners = new Vector<>();
    private List<Messenger> listeners = new Vector<>();

    /**
     * Cleared by hideNotification, so a thumbnail that finishes loading afterwards does not bring
     * the notification back.
     */
    private boolean notificationActive;

    MessageHandler messageHandler = new MessageHandler();
    /**
     * The same Messenger is returned from onBind and is used by the service to post commands to
     * itself, so outside and internal requests share one queue.
     */
    Messenger messenger = new Messenger(messageHandler);


    // plug UI progress callback to the media player
    Handler progressHandler = new Handler();
    /**
     * Normally sends TIME_UPDATED to the time listeners and posts itself again 100 ms later. When
     * networkAvailable is false and the item comes from the network, it instead pauses, saves the
     * position and stops polling.
     */
    Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (!networkAvailable &&
                        (streamInfo == null || URLUtil.isNetworkUrl(streamInfo.getUrl()))) {
                    // This branch never posts the runnable again, so polling stops until code 4,
                    // code 7 or onPrepared posts it, even when nothing needed pausing.
                    if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Saving the position and the current time lets retryPlayback continue
                        // from this point if the connection returns within ten minutes.
                        resumePosition = mediaPlayer.getCurrentPosition();
                        PreferenceManager.getDefaultSharedPreferences(BackgroundAudioService.this)
                                .edit().putLong("property_last_retry", System.currentTimeMillis()).apply();
                        // Listeners get OK with arg1 = 0, so they can show playback as paused.
                        for (Messenger m : listeners) {
                            try {
                                m.send(buildOkMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    for (Messenger m : timeListeners) {
                        try {
                            m.send(buildMessage(PlayerEvent.TIME_UPDATED));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Posting again only here keeps the ticks going until removeCallbacks or the
                    // offline branch ends them.
                    progressHandler.postDelayed(this, 100);
                }
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
        hideNotification();
    }

    private void hideNotification() {
        notificationActive = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 1001 used before Android O; stopForeground(true) also
        // removes whichever notification the service is in the foreground with, including id 2
        // used from Android O on.
        notificationManager.cancel(1001);
        stopForeground(true);
    }

    /**
     * Builds a PendingIntent that delivers the action string to onStartCommand, which maps
     * "pause", "resume" and "reset" to handler codes 3, 4 and 8.
     */
    private PendingIntent buildActionIntent(String action) {

        Intent intent = new Intent(this, BackgroundAudioService.class);
        intent.setAction(action);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Using uptimeMillis as the request code gives each call its own PendingIntent instead
            // of reusing one with the same code. FLAG_IMMUTABLE is passed only from Android M,
            // where the flag exists.
            pendingIntent = PendingIntent.getService(this,
                    (int) SystemClock.uptimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(this,
                    (int) SystemClock.uptimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Acts only when the network is up and the offline pause saved a position, and it posts code 9
     * only if that pause was less than 600,000 ms ago. Example: paused offline at time T and
     * connected again at T plus 4 minutes gives a diff of 240,000, so playback is prepared again
     * and onPrepared seeks to the saved spot; at T plus 11 minutes the diff is 660,000 and nothing
     * happens. With no stored time, the default -1 makes diff the current time plus one, far above
     * the limit.
     */
    private void retryPlayback(SharedPreferences preferences) {

        if(networkAvailable && resumePosition != -1) {
            long lastPlayTime = preferences.getLong("property_last_retry", -1);
            long diff = System.currentTimeMillis() - lastPlayTime;
            if (diff != -1 && diff < 600 * 1000) { // 10 minutes offline

                // retry the playing
                try {
                    messenger.send(Message.obtain(null, 9));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the playback notification for a NewsStreamInfo item. If the item has no thumbnail, it
     * starts loading one and draws the notification again once the bitmap arrives; on Android O
     * and later it hands the work to showChannelNotification.
     */
    private void showNotification(StreamInfo info) {

        AppUtils.log("BackgroundAudioService", "showNotification: " + streamInfo.getUrl());

        if (info == null) {
            AppUtils.log("BackgroundAudioService", "showNotification: stream info is null");
            return;
        }
        notificationActive = true;

        // lockscreen view
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        NewsStreamInfo newsInfo = (NewsStreamInfo) info;
        // The thumbnail is loaded asynchronously into a Picasso Target, scaled and cropped to the
        // large-icon size. On success the bitmap is stored on the item and, if the notification is
        // still active, showNotification runs again and finds the thumbnail, so the load is not
        // repeated. Until then the launcher icon is used.
        if (newsInfo.getThumbnail() == null) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    AppUtils.log("BackgroundAudioService", "onBitmapLoaded");
                    newsInfo.setThumbnail(bitmap);
                    newsInfo.attachListener(null);
                    if (notificationActive) {
                        showNotification(info);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    AppUtils.log("BackgroundAudioService", "onBitmapFailed");
                    newsInfo.attachListener(null);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };

            newsInfo.attachListener(target);
            RequestCreator creator = Picasso.with(this)
                    .load(newsInfo.getThumbnailUrl());
            // RGB_565 uses half the memory of ARGB_8888, which is enough for an icon with no
            // transparency.
            creator.config(Bitmap.Config.RGB_565);
            creator.placeholder(R.drawable.ic_launcher);
            creator.resizeDimen(R.dimen.notification_large_icon_size, R.dimen.notification_large_icon_size);
            creator.centerCrop();
            creator.into(target);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(newsInfo);
        } else {
            //set thumbnail and metadata
            builder.setTicker(newsInfo.getContentType().equals("radio") ?
                    newsInfo.getCategoryTitle() : newsInfo.getTitle());
            builder.setContentTitle(newsInfo.getContentType().equals("radio") ?
                    newsInfo.getCategoryTitle() : newsInfo.getTitle());
            builder.setLargeIcon(newsInfo.getThumbnail() != null ? newsInfo.getThumbnail() :
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));

            // on tap opens the audio player activity
            Intent intent = new Intent(this, AudioControllerActivity.class);

            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this,
                        (int) SystemClock.uptimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this,
                        (int) SystemClock.uptimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
            // Index 0 is the single play or pause action added below, so it stays visible in the
            // compact and lock-screen layout.
            style.setShowActionsInCompactView(0);

            builder.setStyle(style);
            // The action reflects the player's state when the notification is built, so pause and
            // resume rebuild the notification to swap it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                builder.addAction(R.drawable.ic_pause_white_24dp,
                        getResources().getString(R.string.notification__pause),
                        buildActionIntent("pause"));
            } else if (mediaPlayer != null) {
                builder.addAction(R.drawable.ic_play_arrow_white_24dp,
                        getResources().getString(R.string.notification__play),
                        buildActionIntent("resume"));
            }

            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_TRANSPORT);
            // Ongoing only while playing: a paused notification can be swiped away, which fires
            // the "reset" delete intent and stops playback through code 8.
            builder.setOngoing(mediaPlayer != null && mediaPlayer.isPlaying());
            builder.setWhen(0);
            builder.setShowWhen(false);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(Color.parseColor("#C60000"));
            builder.setDeleteIntent(buildActionIntent("reset"));
            builder.setContentIntent(pendingIntent);

            // Id 1001 matches the one hideNotification cancels.
            startForeground(1001, builder.build());
        }
    }

    /**
     * Android O path. The notification goes through a channel with no sound or vibration, so the
     * updates on pause and resume stay silent.
     */
    private void showChannelNotification(NewsStreamInfo info) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "com.rthk.news";
        String channelName = "Background audio";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Creating a channel that already exists with the same id does not duplicate it, so this
        // runs on every update.
        notificationManager.createNotificationChannel(notificationChannel);

        Intent intent = new Intent(this, AudioControllerActivity.class);

        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setShowActionsInCompactView(0);

        notificationBuilder.setStyle(style);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            notificationBuilder.addAction(R.drawable.ic_pause_white_24dp,
                    getResources().getString(R.string.notification__pause),
                    buildActionIntent("pause"));
        } else if (mediaPlayer != null) {
            notificationBuilder.addAction(R.drawable.ic_play_arrow_white_24dp,
                    getResources().getString(R.string.notification__play),
                    buildActionIntent("resume"));
        }
        // Unlike the path before Android O, this notification is always ongoing and has no delete
        // intent, so it cannot be swiped away and stopping must come from a control.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setColor(Color.parseColor("#C60000"));
        notificationBuilder.setTicker(info.getContentType().equals("radio") ?
                info.getCategoryTitle() : info.getTitle());
        notificationBuilder.setContentTitle(info.getContentType().equals("radio") ?
                info.getCategoryTitle() : info.getTitle());
        notificationBuilder.setLargeIcon(info.getThumbnail() != null ? info.getThumbnail() :
                BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        notificationBuilder.setContentIntent(pendingIntent);
        // Foreground id 2 differs from 1001; hideNotification relies on stopForeground(true) to
        // remove it.
        startForeground(2, notificationBuilder.build());
    }

    public Message buildOkMessage()
    {
        return buildMessage(PlayerEvent.OK);
    }

    /**
     * Encodes the service state into a reply. what is the event ordinal; arg1 is 1 when playing, 0
     * when not and -1 before preparation; arg2 is the position in milliseconds; obj is the current
     * StreamInfo. Example: prepared and playing at 42 s gives arg1 = 1 and arg2 = 42000, while
     * preparing gives arg1 = -1 and arg2 = 0.
     */
    public Message buildMessage(PlayerEvent event)
    {
        // Before onPrepared the player may be idle or preparing, so it is not asked for its state
        // at all.
        if (!prepared) {
            // return right away
            return Message.obtain(null, event.ordinal(), -1, 0, streamInfo);
        }

        boolean isPlaying =
                mediaPlayer != null && mediaPlayer.isPlaying() && streamInfo != null;
        int position;
        if (mediaPlayer != null && streamInfo != null) {
            position = mediaPlayer.getCurrentPosition();
        } else {
            position = 0;
        }

        return Message.obtain(null, event.ordinal(),
                isPlaying ? 1 : 0, position, streamInfo);
    }

    // Playback focus handing
    @Override
    public void onAudioFocusChange(int focusState) {
        // Handles focus changes for the requests made by codes 2, 4 and 9. Pauses are posted as
        // code 3 and resumes as code 4, so they follow the same path as client requests.
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:

                // We have audio focus now, resume play
                if (mediaPlayer != null) {
                    // Full volume undoes a duck from AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    // Only a pause caused by a transient loss is undone; after a user pause
                    // pausedByFocus is false, so gaining focus does not start playback.
                    if (pausedByFocus && streamInfo != null) {
                        pausedByFocus = false;
                        // When resuming play, the current setup allows both resume and stream restart to take place
                        // A stream restart will send out preparing to all listeners
                        try {
                            messenger.send(Message.obtain(null, 4)); // MessageHandler.what = 4
                        } catch (RemoteException e) {
                        }
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // low focus, reduce volume
                if (mediaPlayer != null && mediaPlayer.isPlaying() && prepared && streamInfo != null) {
                    // Lowers the volume to 10 % instead of pausing; the next gain sets it back to
                    // 1.0.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss clears pausedByFocus, also after a transient loss, so regaining
                // focus later does not resume by itself.
                pausedByFocus = false;
                // pause
                if(mediaPlayer != null && mediaPlayer.isPlaying() && prepared && streamInfo != null) {

                    try {
                        messenger.send(Message.obtain(null, 3)); // MessageHandler.what = 3
                    } catch (RemoteException e) {
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // pause
                if(mediaPlayer != null && mediaPlayer.isPlaying() && prepared && streamInfo != null) {
                    try {
                        messenger.send(Message.obtain(null, 3)); // MessageHandler.what = 3
                    } catch (RemoteException e) {
                    }
                    // Set only when something was playing, so a transient loss while paused does
                    // not start playback when focus returns.
                    pausedByFocus = true;
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this binder, and each Message they send lands in
        // MessageHandler.
        return messenger.getBinder();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // this should trigger for just streaming
        for (Messenger m : listeners) {
            try {
                // stream should display the progress at the ui side
                m.send(buildMessage(PlayerEvent.BUFFER_UPDATED));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        progressHandler.removeCallbacks(progressUpdater);
        mediaSession.setActive(false);
        // At the end of the media, polling stops and the saved position is cleared, so a later
        // retry does not seek into finished content.
        resumePosition = -1;

        PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_STOPPED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        0)
                .setActions(PlaybackStateCompat.ACTION_PLAY)
                .build();
        // Only ACTION_PLAY is offered after completion.
        mediaSession.setPlaybackState(playback);

        hideNotification();
        // buildMessage still sees prepared as true, so COMPLETED carries the final position.
        for (Messenger m : listeners) {
            try {
                m.send(buildMessage(PlayerEvent.COMPLETED));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // The player must exist before any command arrives, and the session before the receiver is
        // registered, since a broadcast to the receiver runs onStartCommand, which passes intents
        // to mediaSession.
        initPlayer();
        resumePosition = -1;
        mediaSession = new MediaSessionCompat(this, BackgroundAudioService.class.getSimpleName());

        // These flags ask for media buttons and transport controls to be routed to
        // MediaControlCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS|
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaControlCallback());
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // onDestroy unregisters this receiver.
        registerReceiver(systemReceiver, filter);
    }

    /**
     * Hands unplugged headphones and network changes to onStartCommand, which pauses on noisy
     * audio and checks the network for the mobile-data guard and the retry.
     */
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing the broadcast straight to onStartCommand reuses its network checks. A
            // connectivity broadcast matches none of the action strings there, while
            // AUDIO_BECOMING_NOISY maps to a pause.
            onStartCommand(intent, 0, 0);
        }
    };

    /**
     * Turns media-session transport controls into handler codes: play becomes 4, stop becomes 8
     * and pause becomes 3.
     */
    class MediaControlCallback extends MediaSessionCompat.Callback{

        @Override
        public void onPlay() {
            super.onPlay();
            try {
                // Play is ignored when no item is loaded, since resume needs an item to restart or
                // continue.
                if(streamInfo != null) {
                    messenger.send(Message.obtain(null, 4)); // MessageHandler.what = 4
                }
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            try {
                messenger.send(Message.obtain(null, 8)); // MessageHandler.what = 8
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                messenger.send(Message.obtain(null, 3)); // MessageHandler.what = 3
            } catch (RemoteException e) {
            }
        }
    }


    // tear down
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null after release lets later checks see that no player exists.
            mediaPlayer = null;
            streamInfo = null;
        }

        // Focus is given up, then the session is released and the receiver registered in onCreate
        // is unregistered.
        audioManager.abandonAudioFocus(this);
        hideNotification();
        mediaSession.release();
        unregisterReceiver(systemReceiver);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Reset returns the player to idle after an error. Listeners then get EXCEPTION with
        // MediaPlayer's what and extra codes in arg1 and arg2 and the failed item as obj, before
        // streamInfo is cleared.
        mp.reset();
        for (Messenger m : listeners) {
            try {
                m.send(Message.obtain(null, PlayerEvent.EXCEPTION.ordinal(), what, extra, streamInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        streamInfo = null;
        hideNotification();
        mediaSession.setActive(false);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        streamInfo = null;
        for (Messenger m : listeners) {
            try {
                streamInfo.duration = mp.getDuration();
                m.send(Message.obtain(null, PlayerEvent.EXCEPTION.ordinal(), what, extra, streamInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    // Called when the player has finished preparing,
    // seeks to the resumePosition unless the media is a stream
    // The resumePosition is -1 if the stream is loaded fresh
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Set first, so buildMessage in the messages below reports the real player state.
        prepared = true;

        // Example: an item saved at 125000 ms by the offline pause and prepared again by code 9
        // seeks there, and the value goes back to -1. Streaming items skip the seek.
        if (resumePosition != -1 && streamInfo != null && !streamInfo.getType().equals("streaming")) {
            mp.seekTo(resumePosition);
            resumePosition = -1;
        }

        mp.start();

        // Shown after start(), so the notification's action is pause.
        showNotification(streamInfo);
        progressHandler.postDelayed(progressUpdater, 500);


        for (Messenger m : listeners) {
            try {
                streamInfo.duration = mp.getDuration();
                m.send(buildMessage(PlayerEvent.PREPARED));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Invoked when the service's startService is called
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
        // isConnectedOrConnecting counts a network that is still coming up as available.
        networkAvailable= info != null && info.isConnectedOrConnecting();
        NetworkInfo wifiInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean onWifi = wifiInfo != null && wifiInfo.isConnected();
        String action = intent.getAction();

        // Mobile-data guard: on a connection that is not Wi-Fi, with the "usemobiledata"
        // preference unset or false, playback is paused and a toast asks about mobile data.
        // Example: Wi-Fi drops and the device moves to cellular; the connectivity broadcast
        // arrives and playback pauses in place.
        if (networkAvailable && !onWifi &&
                !preferences.getBoolean("usemobiledata", false)) {

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                try {
                    // This pauses the player directly rather than through code 3, so even a
                    // streaming item is paused in place and the media session state is not changed
                    // here.
                    mediaPlayer.pause();
                    progressHandler.removeCallbacks(progressUpdater);

                    for (Messenger m : listeners) {
                        try {
                            m.send(buildOkMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(BackgroundAudioService.this,
                        getString(R.string.dialog_title_use_mobile_data),
                        Toast.LENGTH_LONG).show();
            }

        } else if (networkAvailable) {
            // When the device is on Wi-Fi, or mobile data is allowed, a pending offline pause is
            // retried.
            retryPlayback(preferences);
        }

        // handled the play event
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        // Actions are first mapped to local command numbers and then to handler codes: "resume"
        // goes to 4, "reset" from the notification's delete intent to 8, "pause" to 3, and
        // unplugged headphones to 3 only if something is playing.
        int command = -1;
        if (action != null) {
            switch (action) {
                case "reset":
                    command = 1;
                    break;
                case "pause":
                    command = 2;
                    break;
                // This string matches AudioManager.ACTION_AUDIO_BECOMING_NOISY, which onCreate
                // registers for.
                case "android.media.AUDIO_BECOMING_NOISY":
                    // Plug, unplug head phone
                    command = 3;
                    break;
                case "resume":
                    command = 0;
                    break;
                default:
                    command = -1;
                    break;
            }
        }

        if (command != -1) {
            try {
                switch (command) {
                    case 0:
                        // resume play
                        messenger.send(Message.obtain(null, 4)); // MessageHandler.what = 4
                        break;
                    case 1:
                        // Local button activated
                        messenger.send(Message.obtain(null, 8));  // MessageHandler.what = 8
                        break;
                    case 2:
                        messenger.send(Message.obtain(null, 3)); // MessageHandler.what = 3
                        break;
                    case 3:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            messenger.send(Message.obtain(null, 3)); // MessageHandler.what = 3
                        }
                        break;
                }
            } catch (RemoteException e) {
            }
        }

        // START_NOT_STICKY means that if the system kills the service, it is not recreated unless
        // new start requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // release the player once no client listens any more
        if (listeners.size() == 0) {
            // The player is released only when no lifecycle listener is still registered; stopSelf
            // and hideNotification run in every case.
            resumePosition = -1;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                streamInfo = null;
            }
        }
        stopSelf();
        hideNotification();
        return super.onUnbind(intent);
    }
}
