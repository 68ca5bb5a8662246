/*
 * Opens a programme's episode list from its tile and from a push, and checks the episodes shown,
 * the programme info, the intent that opens an episode, sharing, and how a failed load behaves.
 * open seeds the preferences, launches the activity and polls until its progress bar hides. menu
 * reads the action bar so tests can see the built menu after invalidateOptionsMenu. tile builds
 * the intent a programme tile sends, and SectionListActivityTest reuses TILE_IMAGE.
 */
package rthk.news.controller.podcast;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.util.AppUtils;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A programme's episodes, opened from its tile or from a push. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListActivityTest {

    /**
     * The tile image is expected to reach the opened episode unchanged as its imagePath extra.
     */
    static final String TILE_IMAGE = "https://media.broadcaster.example/img/240x240/prog-p84.png";

    @After
    public void clearServer() {
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    /**
     * The loop polls in steps of 100 for at most 100 rounds while the progress bar is visible. The
     * extra run afterwards lets rows bound after the bar hides appear before assertions.
     */
    static EpisodeListActivity open(Intent intent) {
        AppHost.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "zh").putString("mode", "normal").commit();
        EpisodeListActivity list = (EpisodeListActivity) AppHost.launch(intent);
        for (int i = 0; i < 100 && list.findViewById(R.id.episode_ProgressBar).getVisibility() == View.VISIBLE; i++) AppHost.run(100);
        AppHost.run(100);
        return list;
    }

    /** The menu the action bar shows. */
    static Menu menu(Activity screen) {
        // The action bar is an appcompat Toolbar, so its menu reflects whatever the last
        // options-menu build added; a missing item gives null from findItem.
        return ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static Intent tile() {
        // The programme id, name and image extras are what the list needs to load and title itself
        // without a push.
        return new Intent(RuntimeEnvironment.getApplication(), EpisodeListActivity.class)
                .putExtra("cat_id", "p84").putExtra("name", "晨光新聞廊").putExtra("imageURL", TILE_IMAGE);
    }

    @Test
    public void aProgrammeTileShowsItsEpisodesOpensOneAndShares() {
        EpisodeListActivity list = open(tile());
        assertTrue(AppHost.texts(list).containsAll(List.of("交通新安排及天氣展望", "夏季防暑貼士")));
        ListView rows = list.findViewById(R.id.episode_ListView);
        // The row count includes a header at position 0, so episode rows start at position 1.
        assertEquals("header and three episodes", 4, rows.getCount());
        list.findViewById(R.id.programInfoButtonLayout).performClick();
        assertTrue(AppHost.texts(list).contains("每朝六時至九時，為你整理城中大小事。"));

        // Position 2, after the header, is the second episode, 84002, whose id and name are passed
        // on with the programme's.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SectionListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("84002", opened.getStringExtra("episodeId"));
        assertEquals("夏季防暑貼士", opened.getStringExtra("episodeName"));
        assertEquals("p84", opened.getStringExtra("programmeId"));
        assertEquals("晨光新聞廊", opened.getStringExtra("programmeName"));
        assertEquals(TILE_IMAGE, opened.getStringExtra("imagePath"));

        // As in the live screen, the chooser wraps the real share intent in EXTRA_INTENT; its text
        // is the programme name and its share link.
        shadowOf(list).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("晨光新聞廊\nhttps://portal.broadcaster.example/share/programme/p84", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aProgrammeThatFailsToLoadClosesOnlyWhenOpenedFromAPush() {
        // A 200 response with an empty object loads no programme. From a tile the screen stays
        // open, but opened from a push of type "programme" it finishes.
        ContentServer.override("/api/programme/p84.json", 200, "{}");
        assertFalse(open(tile()).isFinishing());
        EpisodeListActivity pushed = open(AppUtils.buildPushIntent(RuntimeEnvironment.getApplication(), "晨光新聞廊", "", "p84", "晨光新聞廊", "", "programme", null));
        assertTrue(pushed.isFinishing());

        // A 500 response shows the connection toast and hides the progress bar instead of leaving
        // loading shown.
        ContentServer.override("/api/programme/p84.json", 500, "{}");
        EpisodeListActivity list = open(tile());
        assertEquals(list.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.episode_ProgressBar).getVisibility());
        // An audio status message rebuilds the menu: there is still nothing to share.
        list.invalidateOptionsMenu();
        AppHost.run(100);
        // The share item is present but disabled, since no programme was loaded to share.
        assertFalse(menu(list).findItem(R.id.action_share).isEnabled());
    }

    @Test
    public void screensOpenedOfflineKeepTheirMenuWhenTheNetworkReturns() {
        // The original wifi and mobile network infos are saved so they can be put back after the
        // offline launches.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Both network types are marked disconnected, so both screens open in their offline state.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        AppHost.startServer();
        Activity episodes = AppHost.launch(tile());
        Activity sections = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class)
                .putExtra("programmeId", "p84").putExtra("episodeId", "84003"));
        // The episode screen shows its try-again view while offline.
        assertTrue(episodes.findViewById(R.id.network_try_again_TextView).isShown());
        // Restoring the networks alone does not make the share item appear, which the rebuilt
        // menus below confirm by having no share item at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // An audio status message rebuilds each menu.
        episodes.invalidateOptionsMenu();
        sections.invalidateOptionsMenu();
        AppHost.run(100);
        assertNull(menu(episodes).findItem(R.id.action_share));
        assertNull(menu(sections).findItem(R.id.action_share));
    }
}
