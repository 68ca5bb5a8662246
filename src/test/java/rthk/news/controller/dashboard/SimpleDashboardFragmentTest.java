/*
 * Starts the app in "simple" mode and reads the simple dashboard's single list through its
 * adapter, checking the row names in order and which rows start a section. It then clicks single
 * rows through tapRow. Each click must start a given activity with the right extras: headline
 * index and ids, category id, radio stream and icon, or live id. tapRow pops each started intent
 * from the shared queue, so every click is checked against the intent it caused alone.
 */
package rthk.news.controller.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.article.ArticleListActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.controller.live.VideoLiveActivity;
import rthk.news.controller.podcast.EpisodeListActivity;
import rthk.news.controller.traffic.TrafficNewsActivity;
import rthk.news.controller.weather.LocalWeatherActivity;
import rthk.news.model.SimpleTile;

import static org.junit.Assert.assertEquals;
import static rthk.news.controller.dashboard.DashboardHost.*;

/** The simple dashboard's flat list from the app's start, and its taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SimpleDashboardFragmentTest {

    @After
    public void tearDown() {
        // Closes every activity the app opened, so the next test starts with no screens left over.
        AppHost.closeAll();
    }

    private static Intent tapRow(ListView list, int position, Class<?> screen) {
        // The row view is built fresh from the adapter rather than taken from the ListView, so
        // rows that are off screen can be clicked too. The position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = nextStarted();
        // Fails with a NullPointerException if the click started nothing, because nextStarted then
        // returns null.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void simpleDashboardListsTheSectionsAndEachRowOpensItsScreen() {
        Activity main = startApp("zh", "simple");
        ListView list = main.findViewById(R.id.dashboardListView);

        List<String> rows = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SimpleTile tile = (SimpleTile) list.getAdapter().getItem(i);
            rows.add(tile.getName());
            // A header belongs to the first tile of its section, so the list records the row index
            // with the header text.
            if (tile.isHeader()) headers.add(i + ":" + tile.getHeader());
        }
        assertEquals(Arrays.asList("新聞直播", "第二台", "海濱長廊新增單車徑 下月分段開放", "高鐵新線試運行 兩市車程縮短至一小時",
                "多國代表出席海洋保育會議", "【視像】維港煙花匯演精華", "本地", "大中華", "國際", "財經", "體育", "視像新聞",
                "天氣", "交通", "晨光新聞廊", "財經週報"), rows);
        // Sections start at rows 0, 1, 2, 6 and 14. The headlines fill rows 2 to 5, news
        // categories rows 6 to 13 and programmes rows 14 to 15.
        assertEquals(Arrays.asList("0:直播", "1:電台", "2:頭條新聞", "6:新聞", "14:節目"), headers);

        Intent intent = tapRow(list, 3, ArticleDetailActivity.class);
        // Row 3 is the second headline: headlines start at row 2, so the index is 3 − 2 = 1 within
        // the four headline ids below.
        assertEquals(1, intent.getIntExtra("index", -1));
        assertEquals(Arrays.asList("1101", "1201", "1301", "1601"), intent.getStringArrayListExtra("headNewsIds"));
        // Row 6, the first news category "本地", opens its article list with category "n3".
        assertEquals("n3", tapRow(list, 6, ArticleListActivity.class).getStringExtra("cat_id"));
        tapRow(list, 12, LocalWeatherActivity.class);
        tapRow(list, 13, TrafficNewsActivity.class);
        assertEquals("p84", tapRow(list, 14, EpisodeListActivity.class).getStringExtra("cat_id"));
        // Row 1 is the radio channel. The audio screen gets the stream API URL and the icon URL
        // rather than a stream.
        intent = tapRow(list, 1, AudioControllerActivity.class);
        assertEquals("https://radio.broadcaster.example/streams/radio2.xml", intent.getStringExtra("radioAPI"));
        assertEquals("https://media.broadcaster.example/img/240x240/radio2.png", intent.getStringExtra("radioIcon"));
        assertEquals("live1", tapRow(list, 0, VideoLiveActivity.class).getStringExtra("liveId"));
    }
}
