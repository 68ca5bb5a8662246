/*
 * Shows a player screen for either one audio item or a live radio channel, and drives playback
 * through a background audio service that is bound in onStart and unbound in onStop. For a radio
 * channel, onCreate reads the channel id and three feed URLs from the intent. startLoading then
 * fetches the stream list, the live programme feed and the schedule with Volley and parses each
 * XML reply with Simple XML, while a background task waits on a latch of three counts before
 * playing the chosen stream URL. Playback state lives in the shared PlaybackState singleton:
 * onMessage updates it from service messages, and updatePlaybackState reads it to decide whether
 * to reload everything or only redisplay. While the screen is resumed a handler reloads the live
 * and schedule feeds every five minutes, and onErrorMessage moves to a stream URL not yet tried
 * when playback fails.
 */
package rthk.news.controller.audio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.model.live.LiveItem;
import rthk.news.model.live.LiveRSS;
import rthk.news.model.radio.RadioDevice;
import rthk.news.model.radio.RadioItem;
import rthk.news.model.radio.RadioItems;
import rthk.news.model.radio.RadioStream;
import rthk.news.model.schedule.ScheduleProgram;
import rthk.news.model.schedule.ScheduleRSS;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class AudioControllerActivity extends AbsActivity implements AudioServiceListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static String logTag = "AudioControllerActivity";

    /**
     * Taken from the "isRadio" intent extra in onCreate; it picks between the live radio layout
     * and the seekable single-item layout throughout the class.
     */
    boolean isRadio = false;
    TextView nextTimeTextView;
    String channelId = "";
    String channelName = "";
    String radioApiUrl = "";
    String liveApiUrl = "";
    String scheduleApiUrl = "";
    String radioIcon;
    /**
     * Stream URL chosen by loadRadioItems or onErrorMessage; an empty value makes onClick restart
     * the whole loading sequence instead of playing.
     */
    String liveUrl = "";
    /**
     * Set by resumeStream so that onMessage stops calling resumeStream again on every later
     * progress message for the same radio stream.
     */
    boolean liveStarted = false;

    RadioItems radioItems;
    RadioItem currentRadioItem;
    LiveItem currentLiveItem;
    /**
     * URLs already handed to playLiveStream for this channel; onErrorMessage compares it with the
     * current item's streams to find one not yet tried. It is recreated empty on each radio pass
     * of updatePlaybackState.
     */
    List<String> playedUrls;
    /**
     * The task that waits on requestLatch; onStop cancels it, which interrupts the await and keeps
     * onPostExecute from starting playback.
     */
    AsyncTask waitTask;
    /**
     * Counted down once for each of the radio, live and schedule requests, on success or error, or
     * at once when that feed URL is empty; it stays null until startLoading first runs, hence the
     * null checks before every countDown.
     */
    CountDownLatch requestLatch;
    private RequestQueue requestQueue;

    Intent intent;
    RelativeLayout progressLayout;
    ImageView playPauseImageView;
    LinearLayout seekbarContainer;
    TextView currentProgressTextView;
    TextView totalDurationTextView;
    SeekBar audioSeekBar;

    LinearLayout nonRadioLayout;
    TextView categoryTextView;
    TextView titleTextView;
    TextView captionTextView;

    LinearLayout radioLayout;
    TextView channelTextView;
    TextView programmeTextView;
    TextView timeTextView;
    TextView nextProgrammeTextView;

    /**
     * 5 * 60 * 1000 = 300000 ms between reloads of the live and schedule feeds.
     */
    long refreshIntervalMs = 5 * 60 * 1000;
    Handler handler;
    Runnable refreshRunnable;

    /**
     * Process-wide playback state shared with the rest of the app; this screen both reads it on
     * creation and writes it from service messages.
     */
    private PlaybackState playerController = PlaybackState.getInstance();
    BgAudioServiceAdapter serviceController = null;
    /**
     * True while the user drags the seek bar, so that progress messages from the service do not
     * move the thumb under the finger.
     */
    boolean userSeeking = false;

    /**
     * A null message means the call came from the error path with no service event, and then the
     * menu is left alone.
     */
    private void refreshOptionsMenu(Message msg) {
        if (msg != null) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Creates a fresh latch and waiting task on every call. loadLiveChannel also triggers
     * loadSchedule, so the three counts come from loadRadioItems, loadLiveChannel and
     * loadSchedule. Playback starts on the UI thread only after all three have counted down and
     * only when a stream URL was found.
     */
    private void startLoading() {
        // waits for the radio, live and schedule requests before starting playback
        requestLatch = new CountDownLatch(3);
        waitTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                try {
                    // Blocks a background thread rather than the UI thread; the Volley callbacks
                    // that count down run independently of this wait.
                    requestLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Cancellation from onStop must not start playback after the screen has stopped.
                if (!isCancelled())
                    if (!TextUtils.isEmpty(liveUrl)) {
                        // Records the first URL as tried, so that onErrorMessage skips it when it
                        // looks for a fallback stream.
                        playedUrls.add(liveUrl);
                        playLiveStream(liveUrl);
                        playPauseImageView.setEnabled(true);
                        currentProgressTextView.setText(getResources().getString(R.string.live));

                    }

            }


        }.execute();

        loadRadioItems();
        loadLiveChannel();

    }

    private void loadRadioItems() {

        if (!TextUtils.isEmpty(radioApiUrl)) {
            long timestamp = System.currentTimeMillis();
            // A timestamp query parameter gives each request a distinct URL, which together with
            // setShouldCache(false) keeps stale feed data from being served.
            String requestAddress = radioApiUrl + "?t=" + timestamp;

            TextRequest request = new TextRequest(Request.Method.GET, requestAddress, new Response.Listener<String>() {
                @Override

                public void onResponse(String response) {

                    AppUtils.log(logTag, response);
                    Serializer serializer = new Persister();


                    try {
                        radioItems = serializer.read(RadioItems.class, response);
                        List<RadioItem> removeItems = new ArrayList<RadioItem>();
                        for (int i = 0; i < radioItems.getItem().size(); i++) {
                            RadioItem radioItem = radioItems.getItem().get(i);
                            for (int j = 0; j < radioItem.getDevices().getDevice().size(); j++) {
                                RadioDevice device = radioItem.getDevices().getDevice().get(j);
                                String device_os = device.getNameAndOS();
                                String[] device_os_list = device_os.split("/");
                                // The OS half has its asterisks stripped before matching, while
                                // the model half is matched as written. An index error on a device
                                // string with no "/" is caught by the surrounding catch, and in
                                // that case the latch is not counted down.
                                if (((!device_os_list[0].trim().replace("*", "").equals("") && Pattern.matches(device_os_list[0], Build.MODEL)) || device_os_list[0].trim().replace("*", "").equals("")) && ((!device_os_list[1].trim().replace("*", "").equals("") && Pattern.matches(device_os_list[1].replace("*", ""), Build.VERSION.RELEASE.replace("*", ""))) || device_os_list[1].trim().replace("*", "").equals(""))) {
                                    // With several streams one is picked at random, e.g. three
                                    // URLs give nextInt(3) in 0..2. Only this branch sets
                                    // currentRadioItem, which onErrorMessage needs in order to
                                    // fall back to another stream.
                                    if (radioItem.getStreams().getStream().size() > 1) {
                                        currentRadioItem = radioItem;
                                        Random random = new Random();
                                        int randomIntRange = random.nextInt(radioItem.getStreams().getStream().size());
                                        liveUrl = radioItem.getStreams().getStream().get(randomIntRange).getStreamURL();
                                    } else {
                                        liveUrl = radioItem.getStreams().getStream().get(0).getStreamURL();
                                    }
                                    playPauseImageView.setEnabled(true);
                                    // The break leaves only the device loop, so the item loop
                                    // continues and a later item that also matches replaces
                                    // liveUrl; the last matching item wins.
                                    break;
                                }
                            }
                        }
                        radioItems.getItem().removeAll(removeItems);
                        if (requestLatch != null)
                            requestLatch.countDown();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Counting down on failure as well keeps the waiting task from blocking
                    // forever; playback then simply does not start because liveUrl stays empty.
                    if (requestLatch != null)
                        requestLatch.countDown();

                    // radioApiUrl is known to be non-empty here, so the connection toast is always
                    // shown on error.
                    if (!TextUtils.isEmpty(radioApiUrl))
                        Toast.makeText(AudioControllerActivity.this, R.string.title_cannot_connect_server, Toast.LENGTH_LONG).show();

                }
            });

            request.setShouldCache(false);
            requestQueue.add(request);
        } else {
            if (requestLatch != null)
                requestLatch.countDown();
        }

    }


    /**
     * Finds the live feed entry whose channel equals channelId and shows its channel name,
     * programme title and time. When no entry matches, currentLiveItem keeps its earlier value.
     * The schedule is loaded only after this feed answers, so that its lookup can use
     * currentLiveItem.
     */
    private void loadLiveChannel() {

        if (!TextUtils.isEmpty(liveApiUrl)) {
            long timestamp = System.currentTimeMillis();
            String requestAddress = liveApiUrl + "?t=" + timestamp;

            TextRequest request = new TextRequest(Request.Method.GET, requestAddress, new Response.Listener<String>() {
                @Override

                public void onResponse(String response) {
                    Serializer serializer = new Persister();


                    try {
                        LiveRSS liveRSS = serializer.read(LiveRSS.class, response);
                        List<LiveItem> liveChannelList = liveRSS.getLiveChannel().getItem();
                        for (int i = 0; i < liveChannelList.size(); i++) {
                            LiveItem li = liveChannelList.get(i);
                            String channel = li.getChannel();
                            if (channel.equals(channelId)) {
                                currentLiveItem = li;
                                channelTextView.setText(channelName);
                                programmeTextView.setText(li.getTitle());
                                timeTextView.setText(li.getPtime());
                                break;
                            } else {
                                continue;
                            }
                        }
                        // Chained here rather than from startLoading, and called on the error and
                        // empty-URL paths too, so the schedule's latch count is always reached
                        // once this request ends.
                        loadSchedule();
                        if (requestLatch != null)
                            requestLatch.countDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadSchedule();
                    if (requestLatch != null)
                        requestLatch.countDown();
                    // Hides both the radio details and the spinner so that the screen does not
                    // stay in the loading state after a failed request.
                    radioLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(AudioControllerActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
                }
            });

            request.setShouldCache(false);
            requestQueue.add(request);
        } else {
            loadSchedule();
            if (requestLatch != null)
                requestLatch.countDown();
        }
    }


    /**
     * Shows the programme that follows the current live one. A schedule entry matches when its id
     * equals the live item's pid and its showtime equals the live time without "HKT ", e.g. "HKT
     * 09:00" compares as "09:00". The entry after it gives the next title and time, and a match on
     * the last entry shows the not-ready text instead.
     */
    private void loadSchedule() {


        if (!TextUtils.isEmpty(scheduleApiUrl)) {
            long timestamp = System.currentTimeMillis();
            String requestAddress = scheduleApiUrl + "?t=" + timestamp;

            TextRequest request = new TextRequest(Request.Method.GET, requestAddress, new Response.Listener<String>() {
                @Override

                public void onResponse(String response) {

                    AppUtils.log(logTag, response);
                    Serializer scheduleSerializer = new Persister();

                    try {
                        ScheduleRSS scheduleRSS = scheduleSerializer.read(ScheduleRSS.class, response);
                        for (int j = 0; j < scheduleRSS.getProgram().size(); j++) {
                            ScheduleProgram sp = scheduleRSS.getProgram().get(j);
                            // Without a live item nothing matches, so the next-programme views
                            // keep whatever they showed before. The loop does not stop at a match,
                            // so a later matching entry overwrites the text.
                            if (currentLiveItem != null && sp.getId().equals(currentLiveItem.getPid()) && sp.getShowtime().equals(currentLiveItem.getPtime().replace("HKT ", ""))) {
                                if (j + 1 != scheduleRSS.getProgram().size()) {
                                    sp = scheduleRSS.getProgram().get(j + 1);
                                    nextProgrammeTextView.setText(sp.getTitle());
                                    nextTimeTextView.setText("HKT " + sp.getShowtime());
                                    nextProgrammeTextView.setVisibility(View.VISIBLE);
                                    nextTimeTextView.setVisibility(View.VISIBLE);
                                } else {
                                    nextProgrammeTextView.setText(getResources().getString(R.string.not_ready));
                                    nextProgrammeTextView.setVisibility(View.VISIBLE);
                                    nextTimeTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Success is the only place that reveals the radio layout after
                        // setLoadingState hid it.
                        radioLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        if (handler != null && refreshRunnable != null) {
                            // Removing before posting leaves at most one pending refresh, even
                            // though the refresh runnable also re-posts itself each time it runs.
                            handler.removeCallbacks(refreshRunnable);
                            handler.postDelayed(refreshRunnable, refreshIntervalMs);
                        }
                        if (requestLatch != null)
                            requestLatch.countDown();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (requestLatch != null)
                        requestLatch.countDown();
                    radioLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(AudioControllerActivity.this, getString(R.string.title_cannot_connect_server), Toast.LENGTH_SHORT).show();
                }
            });

            request.setShouldCache(false);
            requestQueue.add(request);
        } else {
            if (requestLatch != null)
                requestLatch.countDown();
        }

    }

    /**
     * Restores the channel from a stream info that playLiveStream built earlier. The stream info's
     * summary, publish date and source URL getters carry the channel id and the live and schedule
     * feed URLs, and updatePlaybackState compares channelId with the same summary value.
     */
    private void applyStreamInfo(NewsStreamInfo streamInfo) {
        channelName = streamInfo.getCategoryTitle();
        channelId = streamInfo.getSummary();
        liveApiUrl = streamInfo.getPublishDate();
        scheduleApiUrl = streamInfo.getSourceUrl();
    }

    /**
     * Starts playback of url through the service, with the title and ptime of currentLiveItem, or
     * empty ones when the live feed gave none. The app language chooses the media path: "zh"
     * gives radio1 and any other value gives radio3.
     */
    private void playLiveStream(String url) {

        String mediaPath = "/media/cnca/radio_live/radio1";
        String language = AppUtils.getLanguage(AudioControllerActivity.this);
        if (language.equals("zh")) {
            mediaPath = "/media/cnca/radio_live/radio1";
        } else {
            mediaPath = "/media/enca/radio_live/radio3";
        }
        // Besides the URL, the stream info carries channelId, liveApiUrl and scheduleApiUrl, so a
        // later visit can restore them through applyStreamInfo. The displayed name comes from the
        // intent extra and not from channelName.
        NewsStreamInfo streamInfo = new NewsStreamInfo(url, intent.getStringExtra("name"), currentLiveItem != null ? currentLiveItem.getTitle() : "", mediaPath, currentLiveItem != null ? currentLiveItem.getPtime() : "", "radio", "streaming", channelId, liveApiUrl, scheduleApiUrl);
        if (radioIcon != null && !TextUtils.isEmpty(radioIcon)) {
            streamInfo.setThumbnailUrl(radioIcon);
        }

        AppUtils.togglePlayback(this, streamInfo, serviceController, true);
    }

    /**
     * Used when the service is already playing this radio channel: it refreshes only the programme
     * details and leaves the running stream alone. liveStarted blocks repeated calls from
     * onMessage.
     */
    private void resumeStream(NewsStreamInfo streamInfo) {
        setLoadingState(true);
        currentProgressTextView.setText(getResources().getString(R.string.live));
        applyStreamInfo(streamInfo);
        loadLiveChannel();
        liveStarted = true;
    }

    /**
     * true shows the spinner and hides both detail layouts. false prepares the seekable
     * single-item view and keeps the radio layout hidden, because loadSchedule is what reveals it
     * later.
     */
    private void setLoadingState(boolean loadingState) {
        if (loadingState) {
            currentProgressTextView.setText(getResources().getString(R.string.loading));
            audioSeekBar.setEnabled(false);
            totalDurationTextView.setVisibility(View.INVISIBLE);
            nonRadioLayout.setVisibility(View.GONE);
            radioLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            audioSeekBar.setEnabled(true);
            totalDurationTextView.setVisibility(View.VISIBLE);
            nonRadioLayout.setVisibility(View.VISIBLE);
            radioLayout.setVisibility(View.GONE);
            // Makes the seek bar container announce itself as a seek bar to accessibility
            // services, and maps scroll gestures to seeks through the service.
            ViewCompat.setAccessibilityDelegate(seekbarContainer, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(SeekBar.class.getName());
                }

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    // scroll actions jump by a tenth of the track
                    int jump = (audioSeekBar.getMax() * 10) / 100;
                    if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
                        serviceController.setPlaybackPosition(Math.max(0, audioSeekBar.getProgress() - jump));
                    } else if (action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD) {
                        serviceController.setPlaybackPosition(Math.min(audioSeekBar.getMax(), audioSeekBar.getProgress() + jump));
                    } else {
                        return super.performAccessibilityAction(host, action, args);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Chooses the start-up path from the shared state. A non-radio item just shows its layout. A
     * radio channel does a full load unless the service already plays this same channel: a paused
     * radio stream is restored from the stored stream info and reloaded, while a playing one only
     * gets its programme details refreshed.
     */
    private void updatePlaybackState() {
        if (isRadio) {
            playedUrls = new ArrayList<String>();
            if (playerController.getStreamInfo() == null) {
                AppUtils.log(logTag, "mAudioStateController.getStreamInfo() == null");

                // isRadio is true on this branch, so this shows the loading state.
                setLoadingState(isRadio);
                startLoading();
            } else {
                AppUtils.log(logTag, "mAudioStateController.getStreamInfo() != null");
                // A different channel id means the screen was opened for a channel other than the
                // one in the service, so it loads its own feeds.
                if (channelId != null && !channelId.equals(playerController.getStreamInfo().getSummary())) {
                    setLoadingState(true);
                    startLoading();
                } else {
                    if ("radio".equals(playerController.getStreamInfo().getContentType())) {
                        if (playerController.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Pause) {
                            applyStreamInfo(playerController.getStreamInfo());
                            setLoadingState(true);
                            startLoading();
                        } else {
                            resumeStream(playerController.getStreamInfo());
                        }
                    } else {
                        setLoadingState(true);
                        startLoading();
                    }
                }
            }
        } else {
            setLoadingState(isRadio);
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        playerController.setPlayerIdle();
        playerController.setPaused();
        playerController.setStreamInfo(null);
        playPauseImageView.setContentDescription(AppUtils.toLocalizedSpannable(getString(R.string.title_play)));
        playPauseImageView.setEnabled(false);
        playPauseImageView.setImageResource(R.drawable.selector_btn_player_play);
        if (isRadio && msg != null) {
            if (currentRadioItem != null && playedUrls != null) {
                if (currentRadioItem.getStreams().getStream().size() == 1)
                    refreshOptionsMenu(msg);
                else {
                    // try a stream that has not been played yet
                    if (currentRadioItem.getStreams().getStream().size() != playedUrls.size()) {
                        // The outer loop only repeats the scan; the first stream URL not in
                        // playedUrls is played at once. For example with streams A, B and C and
                        // played [A], the sizes 3 and 1 differ, so B is played and played becomes
                        // [A, B].
                        for (int i = 0; i < playedUrls.size(); i++) {
                            for (int j = 0; j < currentRadioItem.getStreams().getStream().size(); j++) {
                                if (!playedUrls.contains(currentRadioItem.getStreams().getStream().get(j).getStreamURL().toString())) {
                                    liveUrl = currentRadioItem.getStreams().getStream().get(j).getStreamURL().toString();
                                    playedUrls.add(liveUrl);
                                    playLiveStream(liveUrl);
                                    return;
                                }
                            }
                        }
                    } else {
                        refreshOptionsMenu(msg);
                    }
                }
            }
        } else {
            categoryTextView.setVisibility(View.GONE);
            captionTextView.setVisibility(View.GONE);
            titleTextView.setText(getString(R.string.default_audio_title));
            refreshOptionsMenu(msg);
        }
    }

    @Override
    public void onMessage(Message msg) {

        NewsStreamInfo streamInfo = (NewsStreamInfo) msg.obj;
        int newState = msg.arg1;
        if (newState != -1) {
            playerController.setPlayerPlaying();
            if (newState == 0) {
                playerController.setPaused();
                playPauseImageView.setImageResource(R.drawable.selector_btn_player_play);
            } else {
                playerController.setPlayingStatus();
                playPauseImageView.setImageResource(R.drawable.selector_btn_player_pause);
                // A radio stream reported while this screen was opened as non-radio switches the
                // screen to the live layout the first time.
                if (!liveStarted && !isRadio && streamInfo != null) {
                    if ("radio".equals(streamInfo.getContentType())) {
                        resumeStream(streamInfo);
                    }
                }
            }

            if (msg.what == BackgroundAudioService.PlayerEvent.OK.ordinal() || msg.what == BackgroundAudioService.PlayerEvent.PREPARED.ordinal() || msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()) {
                if (msg.arg1 == 0) {
                    playPauseImageView.setContentDescription(AppUtils.toLocalizedSpannable(getString(R.string.title_play)));
                } else {
                    playPauseImageView.setContentDescription(AppUtils.toLocalizedSpannable(getString(R.string.title_stop)));
                }
            }
            // Relies on enum order: only events declared up to COMPLETED refresh the menu.
            if (msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()) {
                invalidateOptionsMenu();

            }

            if (isRadio) {
                // live
                if (msg.what == BackgroundAudioService.PlayerEvent.PREPARED.ordinal() && msg.arg1 == 1) {
                    currentProgressTextView.setText(getResources().getString(R.string.live));
                    seekbarContainer.setContentDescription(currentProgressTextView.getText());
                }
            }

        } else {
            playerController.setPaused();
            // While preparing, the button already shows pause so that a tap during buffering can
            // stop playback.
            if (msg.what == BackgroundAudioService.PlayerEvent.PREPARING.ordinal()) {
                playerController.setPlayerBuffering();
                playPauseImageView.setContentDescription(AppUtils.toLocalizedSpannable(getString(R.string.title_stop)));
                playPauseImageView.setImageResource(R.drawable.selector_btn_player_pause);
            } else {
                playerController.setPlayerIdle();
                playPauseImageView.setContentDescription(AppUtils.toLocalizedSpannable(getString(R.string.title_play)));
                playPauseImageView.setImageResource(R.drawable.selector_btn_player_play);
            }
        }

        if (streamInfo != null) {
            playerController.setStreamInfo(streamInfo);
            playPauseImageView.setEnabled(true);
            if (!isRadio) {
                if (!liveStarted && "radio".equals(streamInfo.getContentType())) {
                    resumeStream(streamInfo);
                } else {
                    categoryTextView.setVisibility(View.VISIBLE);
                    captionTextView.setVisibility(View.VISIBLE);

                    categoryTextView.setText(streamInfo.getCategoryTitle());
                    titleTextView.setText(streamInfo.getTitle());
                    captionTextView.setText(streamInfo.getCaption());
                    if (audioSeekBar.getMax() != streamInfo.duration) {
                        audioSeekBar.setMax(streamInfo.duration);
                    }
                    totalDurationTextView.setText(AppUtils.formatTimeOffset(streamInfo.duration, "HH:mm:ss"));
                    // A position beyond the stored duration is ignored. The thumb only moves when
                    // the user is not dragging, but the time text still follows the service.
                    if (streamInfo.duration >= msg.arg2) {
                        if (!userSeeking) {
                            audioSeekBar.setProgress(msg.arg2);
                        }
                        currentProgressTextView.setText(AppUtils.formatTimeOffset(msg.arg2, "HH:mm:ss"));
                    }

                }
            }
        } else {
            onErrorMessage(null);
        }
    }

    @Override
    public void onConnected() {

        serviceController.requestAudioServiceStatus();
        serviceController.addProgressListener();

    }

    @Override
    protected String getExtraName() {
        return getString(R.string.title_audio_controller);
    }

    @Override
    public void onClick(View v) {

        if (isRadio) {
            if (liveUrl.equals("")) {
                setLoadingState(true);
                startLoading();
            } else
                playLiveStream(liveUrl);
        } else
            AppUtils.togglePlayback(this, playerController.getStreamInfo(), serviceController, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_controller);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Any mode other than "normal" gets a different back arrow drawable.
        if (!AppUtils.getMode(this).equals("normal"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);


        intent = getIntent();
        isRadio = intent.getBooleanExtra("isRadio", false);
        channelId = intent.getStringExtra("id");
        channelName = intent.getStringExtra("name");
        radioApiUrl = intent.getStringExtra("radioAPI");
        liveApiUrl = intent.getStringExtra("liveAPI");
        scheduleApiUrl = intent.getStringExtra("scheduleAPI");
        radioIcon = intent.getStringExtra("radioIcon");
        playPauseImageView = findViewById(R.id.playPauseImageView);
        seekbarContainer = findViewById(R.id.seekbarContainer);
        currentProgressTextView = findViewById(R.id.currentProgressTextView);
        totalDurationTextView = findViewById(R.id.totalDurationTextView);
        audioSeekBar = findViewById(R.id.audioSeekBar);

        playPauseImageView.setOnClickListener(this);
        audioSeekBar.setOnSeekBarChangeListener(this);

        nonRadioLayout = findViewById(R.id.ll_audio_nonradio);
        radioLayout = findViewById(R.id.ll_audio_radio);
        progressLayout = findViewById(R.id.rl_audio_progress);

        channelTextView = findViewById(R.id.tv_audio_channel);
        programmeTextView = findViewById(R.id.tv_audio_programme);
        timeTextView = findViewById(R.id.tv_audio_time);
        nextProgrammeTextView = findViewById(R.id.tv_audio_nextprogramme);
        nextTimeTextView = findViewById(R.id.tv_audio_nexttime);

        categoryTextView = findViewById(R.id.audioCategoryTextView);
        titleTextView = findViewById(R.id.audioTitleTextView);
        captionTextView = findViewById(R.id.audioCaptionTextView);

        // One request queue shared across the app, taken from the RequestManager singleton.
        requestQueue = RequestManager.getInstance(this).getRequestQueue();

        playPauseImageView.setEnabled(false);
        updatePlaybackState();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_controller, menu);
        // Returning false tells Android not to display this menu.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (AppUtils.isAccessibilityEnabled(this)) {
            String msg = getString(
                    R.string.playback_progress_message,
                    AppUtils.formatDuration(this, audioSeekBar.getProgress() / 1000),
                    AppUtils.formatDuration(this, audioSeekBar.getMax() / 1000));
            seekbarContainer.setContentDescription(msg);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler and runnable are created only on the first resume. The runnable is first
        // posted from loadSchedule after a successful schedule load; a later resume posts it again
        // after onPause removed it.
        if (handler == null) {
            handler = new Handler();
            // On first resume, a paused or stopped radio stream held in the shared state causes
            // the radio item list to be reloaded, so liveUrl can be found again.
            if (playerController != null && (playerController.getPlayPauseStatus() != PlaybackState.PlayPauseStatus.Playing) && playerController.getStreamInfo() != null && "radio".equals(playerController.getStreamInfo().getContentType())) {
                loadRadioItems();
            }
            if (refreshRunnable == null) {
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Reloading the live feed also reloads the schedule, so one tick refreshes
                        // both.
                        loadLiveChannel();
                        handler.postDelayed(this, refreshIntervalMs);
                    }
                };
            }
        } else if (refreshRunnable != null) {
            handler.postDelayed(refreshRunnable, refreshIntervalMs);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new adapter on each start pairs with the unbind in onStop; the progress listener is
        // added only once onConnected reports the binding.
        serviceController = new BgAudioServiceAdapter(this);
        if (serviceController != null) {
            serviceController.bindService();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceController != null) {
            // The listener is removed before unbinding so that no progress messages arrive for a
            // stopped screen.
            serviceController.removeProgressListener();
            serviceController.unbindService();
        }

        if (waitTask != null) {
            waitTask.cancel(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
        if (playerController.getPlayerStatus() == PlaybackState.PlayerStatus.Playing) {
            serviceController.setPlaybackPosition(seekBar.getProgress());
        }
    }
}
