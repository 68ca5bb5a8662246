/*
 * Robolectric tests of the normal dashboard from the app's start: startApp launches it in a
 * language and mode, savedLayout reads the stored tile order as a bracketed id list, and slot,
 * tap, drag and nextStarted from DashboardHost work its tiles. ContentServer overrides change the
 * home feed and the server's default layout per test; tearDown closes every activity and clears
 * the overrides so nothing carries over. Native graphics and a 400 by 1000 dp screen give the
 * tiles real sizes and window positions, which the taps and drags need.
 */
package rthk.news.controller.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.calvidor.drapdroplistview.DrapDropListView;
import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.article.ArticleListActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.controller.live.VideoLiveActivity;
import rthk.news.controller.podcast.EpisodeListActivity;
import rthk.news.controller.traffic.TrafficNewsActivity;
import rthk.news.controller.weather.LocalWeatherActivity;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rthk.news.controller.dashboard.DashboardHost.*;

/** The normal dashboard from the app's start, its taps, and editing its tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class BaseDashboardFragmentTest {

    @After
    public void tearDown() {
        AppHost.closeAll();
        ContentServer.clearOverrides();
    }

    /**
     * Taps a tile by row and slot id and takes the next started intent without launching it,
     * checking its target class; the intent is returned so callers can check its extras.
     */
    private static Intent tapAndTake(Activity main, int row, int slotId, Class<?> screen) {
        tap(main, slot(main, row, slotId));
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void dashboardShowsTheServerTilesAndEachTileOpensItsScreen() {
        Activity main = startApp("zh", "normal");

        // The default layout from the server, the home feed's tiles, weather and traffic feeds.
        assertEquals("[n2005,n2001,n3,n2002,n2,n4,p84,radio1,live1,n5]", savedLayout("zh"));
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("海濱長廊新增單車徑 下月分段開放", "28°C", "79%", "本地",
                "交通消息", "東區走廊往筲箕灣方向近北角一條行車線暫時封閉，車輛須慢駛。", "大中華", "國際", "電台", "新聞直播", "財經")));

        // Rows: [head news, weather, 本地] [traffic] [大中華, 國際, 晨光新聞廊] [第一台, 新聞直播, 財經] [add]
        Intent intent = tapAndTake(main, 0, R.id.tile1, ArticleDetailActivity.class);
        // index is the position in headNewsIds of the tapped story; the first one here.
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(Arrays.asList("1101", "1201", "1301", "1601"), intent.getStringArrayListExtra("headNewsIds"));
        tapAndTake(main, 0, R.id.tile2, LocalWeatherActivity.class);
        intent = tapAndTake(main, 0, R.id.tile3, ArticleListActivity.class);
        assertEquals("n3", intent.getStringExtra("cat_id"));
        assertEquals("本地", intent.getStringExtra("name"));
        tapAndTake(main, 1, R.id.tile1, TrafficNewsActivity.class);
        intent = tapAndTake(main, 2, R.id.tile3, EpisodeListActivity.class);
        assertEquals("p84", intent.getStringExtra("cat_id"));
        // The image URL carries a "?r=" query after the programme image name.
        assertTrue(intent.getStringExtra("imageURL").contains("prog-p84.png?r="));
        intent = tapAndTake(main, 3, R.id.tile1, AudioControllerActivity.class);
        assertEquals("radio1", intent.getStringExtra("id"));
        assertEquals("https://radio.broadcaster.example/streams/radio1.xml", intent.getStringExtra("radioAPI"));
        // Unlike the audio test's own tile, the dashboard asks for the 240x240 icon.
        assertEquals("https://media.broadcaster.example/img/240x240/radio1.png", intent.getStringExtra("radioIcon"));
        assertEquals("live1", tapAndTake(main, 3, R.id.tile2, VideoLiveActivity.class).getStringExtra("liveId"));
        tapAndTake(main, 4, R.id.tile1, AddTileActivity.class);
    }

    @Test
    public void aLiveTileWithoutItsFlagOrItsDataLeavesEveryTileShown() throws Exception {
        // Started first so served can read the stock home feed, which is edited and served back.
        AppHost.startServer();
        JsonArray tiles = JsonParser.parseString(new String(AppHost.served("https://portal.broadcaster.example/api/home/zh.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject live = null;
        for (JsonElement tile : tiles) {
            if (tile.getAsJsonObject().get("cat_id").getAsString().equals("live1")) live = tile.getAsJsonObject();
        }
        // Without is_enable the live tile is hidden, while the tiles around it still show.
        live.remove("is_enable");
        ContentServer.override("/api/home/zh.json", 200, tiles.toString());
        Activity main = startApp("zh", "normal");
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("交通消息", "財經")));
        assertFalse(AppHost.texts(main).contains("新聞直播"));
        // Closed so the next startApp rebuilds the dashboard from the changed feed.
        AppHost.closeAll();

        // With the flag "1" and an empty data array the live tile shows.
        live.addProperty("is_enable", "1");
        live.add("data", new JsonArray());
        ContentServer.override("/api/home/zh.json", 200, tiles.toString());
        main = startApp("zh", "normal");
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("交通消息", "新聞直播", "財經")));
    }

    @Test
    public void headNewsIsForcedFirstAndUnseenCategoriesAreOffered() {
        // The default layout lists n3 before head news n2005; the saved layout must still start
        // with n2005.
        ContentServer.override("/api/home/default/zh.json", 200,
                "{\"collections\":[{\"cat_id\":\"n3\",\"name\":\"本地\"},{\"cat_id\":\"n2005\",\"name\":\"頭條新聞\"},{\"cat_id\":\"n4\",\"name\":\"國際\"}]}");
        // The home feed as last seen had neither 體育 (n6) nor 財經週報 (p12).
        StringBuilder seen = new StringBuilder("[");
        for (String id : new String[]{"n2005", "n3", "n2", "n4", "n5", "n2003", "p84", "radio1", "radio2", "live1"}) {
            // A comma is added once the builder holds more than the opening "[", giving objects
            // that carry only cat_id.
            seen.append(seen.length() > 1 ? "," : "").append("{\"cat_id\":\"").append(id).append("\"}");
        }
        // Stored as the home feed last seen in zh; categories in the current feed but not here
        // (n6, p12) are offered in the dialog.
        prefs().edit().putString("all_tile_zh", seen + "]").commit();
        Activity main = startApp("zh", "normal");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // New categories are listed one per line, each as "- " and its name.
        assertTrue(message, message.startsWith("- 體育\n- 財經週報\n"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);

        // Accepting appends the offered ids after the default layout, with head news moved to the
        // front.
        assertEquals("[n2005,n3,n4,n6,p12]", savedLayout("zh"));
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("海濱長廊新增單車徑 下月分段開放", "本地", "國際", "體育")));
    }

    @Test
    public void failedFeedsShowTheNoNetworkViewAndTryAgainLoadsTheTiles() {
        // A 503 for the default layout leaves the no-network view up and stores no layout.
        ContentServer.override("/api/home/default/zh.json", 503, "");
        Activity main = startApp("zh", "normal");
        assertTrue(main.findViewById(R.id.noNetworkView).isShown());
        assertEquals("", savedLayout("zh"));

        // The layout comes, the home feed fails; then both answer.
        ContentServer.clearOverrides();
        // The layout now loads but the home feed gets a 500, which still shows the no-network
        // view.
        ContentServer.override("/api/home/zh.json", 500, "");
        tap(main, shownText(main, "再試一次"));
        // Waits up to 300 ms for the text to be shown.
        waitForText(main, "再試一次", 300);
        assertTrue(main.findViewById(R.id.noNetworkView).isShown());
        ContentServer.clearOverrides();
        tap(main, shownText(main, "再試一次"));
        waitForText(main, "本地", 300);
        assertTrue(!main.findViewById(R.id.noNetworkView).isShown());
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("海濱長廊新增單車徑 下月分段開放", "本地", "交通消息")));
    }

    @Test
    public void tilesMovedRemovedAndAddedStaySoAfterARestartUntilReset() {
        Activity main = startApp("zh", "normal");
        DrapDropListView<?> list = main.findViewById(R.id.drapDropListView);

        // 大中華 onto 第一台 swaps them; 國際 dropped on the bin at the list's left edge goes.
        drag(main, slot(main, 2, R.id.tile1), center(slot(main, 3, R.id.tile1)));
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // Five pixels in from the list's left edge at half its height is the bin; the removed tile
        // leaves an empty id in its place.
        drag(main, slot(main, 2, R.id.tile2), new int[]{listAt[0] + 5, listAt[1] + list.getHeight() / 2});
        assertEquals("[n2005,n2001,n3,n2002,radio1,,p84,n2,live1,n5]", savedLayout("zh"));

        // The add tile opens the unplaced tiles; 體育 is ticked and returned.
        tap(main, slot(main, 4, R.id.tile1));
        Intent request = nextStarted();
        // Launched with the request intent, as a start for result would, so its result can be
        // handed back below.
        Activity add = AppHost.launch(request);
        waitForText(add, "體育", 2000); // the pull-to-refresh header closes again
        List<String> offered = AppHost.texts(add);
        assertTrue(offered.toString(), offered.containsAll(Arrays.asList("國際", "體育", "財經週報", "第二台")));
        // Tiles already placed and weather are not offered; the removed 國際 is offered again.
        assertTrue(!offered.contains("本地") && !offered.contains("天氣"));
        tap(add, shownText(add, "體育"));
        shadowOf(add).clickMenuItem(R.id.action_tick);
        assertTrue(add.isFinishing());
        // Robolectric does not return the result itself, so the add screen's code and intent are
        // delivered to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHost.run(1500);
        assertTrue(AppHost.texts(main).contains("體育"));

        AppHost.closeAll();
        main = startApp("zh", "normal");
        // The added n6 goes to the end, and the moves and removal survive the restart.
        assertEquals("[n2005,n2001,n3,n2002,radio1,,p84,n2,live1,n5,n6]", savedLayout("zh"));
        List<String> shown = AppHost.texts(main);
        assertTrue(shown.toString(), shown.indexOf("電台") < shown.indexOf("大中華") && shown.indexOf("大中華") < shown.indexOf("體育"));
        assertTrue(!shown.contains("國際"));

        // Settings > reset home tiles puts the server's default layout back.
        ((MainActivity) main).onNavigationDrawerItemSelected(1000);
        AppHost.run(300);
        main.findViewById(R.id.setting_reset_home_tiles_LinearLayout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1500);
        assertEquals("[n2005,n2001,n3,n2002,n2,n4,p84,radio1,live1,n5]", savedLayout("zh"));
        // Resetting also finishes the main screen.
        assertTrue(main.isFinishing());
    }
}
