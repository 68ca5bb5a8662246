/*
 * Lists traffic news from the shared NewsDataCache and tracks the background audio player for the
 * menu's animated audio icon. With no network on create it shows a retry screen. Otherwise it
 * binds the audio service and picks a normal or simple layout; normal mode adds pull-to-refresh,
 * which runs TrafficNewsLoader and re-reads the cache when the loader calls back. Player messages
 * arrive through onMessage and onErrorMessage, which update the shared PlaybackState singleton and
 * the icon animation; the stream info is cleared again when the screen is destroyed.
 */
package rthk.news.controller.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import rthk.news.NewsDataCache;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.customview.QuickReturnListView;
import rthk.news.model.traffic.TrafficNews;
import rthk.news.model.traffic.TrafficNewsItem;
import rthk.news.service.AudioServiceListener;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;

public class TrafficNewsActivity extends AbsActivity implements AudioServiceListener, View.OnClickListener {
    /**
     * audioView and audioService both stay null on the no-network path, which is why onDestroy and
     * onResume check audioService.
     */
    AnimatedAudioView audioView;
    QuickReturnListView listView;
    /**
     * Replaced from the cache after each load; may be null, which the adapter reports as an empty
     * list.
     */
    TrafficNews news;
    private Intent intent;
    /**
     * A shared singleton, so changes made here are visible to other screens that read playback
     * state.
     */
    private PlaybackState playbackState = PlaybackState.getInstance();
    private PtrClassicFrameLayout refreshLayout;

    AudioServiceListener.BgAudioServiceAdapter audioService = null;

    private void loadNews() {
        // A new loader for each refresh.
        TrafficNewsLoader trafficNewsLoader = new TrafficNewsLoader(this);
        trafficNewsLoader.setCallback(new TrafficNewsLoader.TrafficNewsLoaderCallback() {
            @Override
            public void onNewsReady() {
                // refreshLayout is only assigned in normal mode.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                // The loader calls back after a failed fetch too, which leaves the cache, and so
                // the list, as it was.
                news = NewsDataCache.getInstance().getTrafficNews();
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        trafficNewsLoader.fetchNews();
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Resets the shared state to idle, paused and no stream. Only a non-null message, a player
        // error, shows the toast and rebuilds the menu; onMessage passes null when a message
        // carries no stream info, which resets the state silently.
        playbackState.setPlayerIdle();
        playbackState.setPaused();
        playbackState.setStreamInfo(null);

        if (msg != null) {
            Toast.makeText(this, getResources().getString(R.string.message_audio_error), Toast.LENGTH_SHORT).show();
            this.invalidateOptionsMenu();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // An arg1 other than -1 marks the player as playing, with 0 meaning paused and any other
        // value playing. For example arg1 1 with what 2 sets playing and starts the icon
        // animation; arg1 0 with what 1 stops it and leaves it stopped, because the status is
        // paused.
        if (msg.arg1 != -1) {
            playbackState.setPlayerPlaying();
            if (msg.arg1 == 0) {
                playbackState.setPaused();
                audioView.stopAnimation();
            } else {
                playbackState.setPlayingStatus();
            }
            switch (msg.what) {
                case 1:
                case 2:
                    if (playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Playing) {
                        audioView.startAnimation();
                    }
                    break;
                // Other events whose value is at most the COMPLETED ordinal stop the animation;
                // larger values leave it as it is.
                default:
                    if (msg.what <= BackgroundAudioService.PlayerEvent.COMPLETED.ordinal()) {
                        audioView.stopAnimation();
                    }
                    break;
            }
        } else {
            // With arg1 -1 the state becomes paused and the player status flips: idle becomes
            // buffering, and anything else becomes idle.
            playbackState.setPaused();
            if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Idle) {
                playbackState.setPlayerBuffering();
            } else {
                playbackState.setPlayerIdle();
            }
        }

        // The message object is expected to be a NewsStreamInfo; a null one resets the state
        // through onErrorMessage without a toast.
        NewsStreamInfo newsStreamInfo = (NewsStreamInfo) msg.obj;
        if (newsStreamInfo != null) {
            playbackState.setStreamInfo(newsStreamInfo);
        } else {
            onErrorMessage(null);
        }

        // A seek rebuilds the options menu, so onCreateOptionsMenu sets up the audio item again
        // with the current state.
        if (msg.what == BackgroundAudioService.PlayerEvent.SEEKED.ordinal()) {
            this.invalidateOptionsMenu();
        }
    }

    @Override
    public void onConnected() {
        // Asks the service for its current status once bound; the progress listener is only added
        // in normal mode.
        audioService.requestAudioServiceStatus();
        if (AppUtils.getMode(this).equals("normal")) {
            audioService.addProgressListener();
        }
    }

    @Override
    protected String getExtraName() {
        return getString(R.string.title_traffic);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Handles taps on the animated audio menu view by opening the audio controller.
        if (id == R.id.action_animattedaudio) {
            Intent intent = new Intent();
            intent.setClass(TrafficNewsActivity.this, AudioControllerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network is only checked here; the retry link finishes and restarts this activity
        // with the same intent, so onCreate runs this check again.
        if (!AppUtils.isNetworkAvailable(this)) {
            overridePendingTransition(R.anim.hold, R.anim.hold);
            setContentView(R.layout.layout_nonetwork);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            TextView connect = this.findViewById(R.id.network_try_again_TextView);
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });
        } else {
            intent = getIntent();
            audioView = new AnimatedAudioView(this);
            audioService = new BgAudioServiceAdapter(this);
            audioService.bindService();
            // The list starts from whatever the cache already holds; nothing is fetched on create,
            // only on pull-to-refresh.
            news = NewsDataCache.getInstance().getTrafficNews();

            if (AppUtils.getMode(this).equals("normal")) {
                setContentView(R.layout.activity_traffic_news);
                listView = findViewById(R.id.trafficNewsListView);
                listView.setAdapter(new TrafficNewsAdapter());

                refreshLayout = findViewById(R.id.trafficPullToRefreshView);
                refreshLayout.setPtrHandler(new PtrHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // Without a network the refresh is closed at once and a toast shown, so
                        // the cached list stays.
                        if (AppUtils.isNetworkAvailable(TrafficNewsActivity.this)) {
                            loadNews();
                        } else {
                            refreshLayout.refreshComplete();
                            Toast toast = Toast.makeText(TrafficNewsActivity.this, getString(R.string.title_no_network), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }
                });
                // Sets pull resistance 1.7 and a trigger point of 1.2 times the header height;
                // closing takes 200 ms and closing the header 1000 ms. With
                // setPullToRefresh(false) the refresh starts on release rather than while pulling,
                // and the header stays visible during the refresh.
                refreshLayout.setResistance(1.7f);
                refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
                refreshLayout.setDurationToClose(200);
                refreshLayout.setDurationToCloseHeader(1000);
                refreshLayout.setPullToRefresh(false);
                refreshLayout.setKeepHeaderWhenRefresh(true);
            } else {
                setContentView(R.layout.activity_traffic_news_simplemode);
                listView = findViewById(R.id.trafficNewsListView);
                listView.setAdapter(new TrafficNewsAdapter());
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_traffic_news, menu);
        AppUtils.setupAudioMenuItem(audioView, this, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared stream info when the screen goes; audioService is null on the
        // no-network path, hence the check.
        playbackState.setStreamInfo(null);
        if (audioService != null) {
            audioService.unbindService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reports the page view with a language-specific path: "zh" gives the Chinese path, and
        // any other language gives the English one.
        AppUtils.trackUserEvent("Traffic", "Traffic",
                AppUtils.getLanguage(this).equals("zh") ? "/page/cnca/traffic/listing" : "/page/enca/traffic/listing");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioService != null) {
            // Refreshes the player status each time the screen returns.
            audioService.requestAudioServiceStatus();
        }
    }

    /**
     * Reads the activity's news field directly, so after that field is replaced,
     * notifyDataSetChanged is enough to show the new items.
     */
    private class TrafficNewsAdapter extends BaseAdapter {
        @Override
        public TrafficNewsItem getItem(int position) {
            // Has no null guard; getView calls it only for positions below getCount, which is 0
            // when news or its item list is null.
            return news.getItem().get(position);
        }

        @Override
        public int getCount() {
            if (news != null && news.getItem() != null) {
                return news.getItem().size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newView = convertView;
            // A recycled view is reused without inflating it again.
            if (newView == null) {
                LayoutInflater inflater = getLayoutInflater();

                if (AppUtils.getMode(TrafficNewsActivity.this).equals("normal")) {
                    newView = inflater.inflate(R.layout.listitem_traffic, parent, false);
                } else {
                    newView = inflater.inflate(R.layout.listitem_traffic_simple, parent, false);
                }
            }

            // Installed on every bind, recycled rows included; it drops the click action so
            // accessibility services don't offer a tap on the row.
            ViewCompat.setAccessibilityDelegate(newView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            });

            TextView timeTextView = newView.findViewById(R.id.timeTextView);
            TextView newsTextView = newView.findViewById(R.id.newsTextView);

            timeTextView.setText(getItem(position).getTime());
            // The title is trimmed before display; items stored by TrafficNewsLoader have a
            // non-null, non-empty title.
            newsTextView.setText(getItem(position).getTitle().trim());

            return newView;
        }
    }
}
