/*
 * Robolectric tests of the article detail screen, launched with head-news extras from headNews or
 * from a list row, over ContentServer's answers and the prefs helper shared with the list test.
 * nextStarted pops recorded starts, and page finds a pager page by its position tag. The tests
 * drive downloads through DownloadManager and audio through BackgroundAudioService and the shared
 * PlaybackState. They also cover offline state, deep-link and push launches through MainActivity,
 * and simple mode's next, previous and share links.
 */
package rthk.news.controller.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rthk.news.AppHost;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.player.VideoPlayerActivity;
import rthk.news.service.BackgroundAudioService;
import rthk.news.util.AppUtils;
import rthk.news.util.MediaInfoUtils;
import rthk.news.utility.download.DownloadManager;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rthk.news.controller.article.ArticleListActivityTest.openList;
import static rthk.news.controller.article.ArticleListActivityTest.prefs;

/** An article's page: listen, watch, download, head news, push, simple-mode links and share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * Base of the media URLs in the served stories. The stream, audio and download URLs the tests
     * expect are built on it.
     */
    static final String MEDIA = "https://media.broadcaster.example";

    @After
    public void clearServer() {
        // Runs after every test, even a failed one, so edited story answers do not leak into later
        // tests.
        ContentServer.clearOverrides();
        AppHost.closeAll();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View page(Activity detail, int position) {
        // Each page is tagged with its position as a string, so position 1 looks up "1". The
        // result is null when no such page has been built.
        return detail.getWindow().getDecorView().findViewWithTag("" + position);
    }

    /** Head news as the dashboard and pushes open it: ids and titles, and the index tapped. */
    static Intent headNews(String name, int index, String... ids) {
        ArrayList<String> titles = new ArrayList<>();
        // Titles are "title " plus the id. The simple-mode test relies on this when it expects the
        // next link to read "title 1301".
        for (String id : ids) titles.add("title " + id);
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("name", name)
                .putExtra("index", index).putStringArrayListExtra("headNewsIds", new ArrayList<>(List.of(ids)))
                .putStringArrayListExtra("headNewsTitles", titles);
    }

    @Test
    public void aVideoWithoutItsOwnThumbnailIsStillDownloaded() throws Exception {
        prefs("zh", "normal");
        // The story is read from what the server serves for 1601, stripped of video.thumbnail, and
        // served again under the same path. This checks that a download does not depend on that
        // field.
        JsonObject story = JsonParser.parseString(new String(AppHost.served("https://portal.broadcaster.example/api/news/detail/1601.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        story.getAsJsonObject("video").remove("thumbnail");
        ContentServer.override("/api/news/detail/1601.json", 200, story.toString());
        ArticleDetailActivity detail = (ArticleDetailActivity) AppHost.launch(headNews("頭條新聞", 0, "1601"));
        AppHost.run(2000);
        shadowOf(detail).clickMenuItem(R.id.action_download);
        String download = MEDIA + "/video/download/news-1601.mp4";
        // Polls up to 100 times, 100 ms each, so the download gets about ten seconds to complete.
        for (int i = 0; i < 100 && !DownloadManager.getInstance().itemDownloadComplete(download); i++) AppHost.run(100);
        assertTrue(DownloadManager.getInstance().itemDownloadComplete(download));
    }

    @Test
    public void openedOfflineWhileAudioPlaysShowsTryAgain() throws Exception {
        prefs("zh", "normal");
        BackgroundAudioService service = AppHost.startAudioService();
        // Playback is started the way a client does it: a message carrying the stream info in its
        // "info" extra, sent through a Messenger on the service's binder.
        Message play = Message.obtain(null, 2);
        play.getData().putSerializable("info", new NewsStreamInfo(MEDIA + "/audio/news-1602.mp3", "本地", "郊野公園遠足徑介紹", "tag", "", "news", "progressive"));
        new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(), BackgroundAudioService.class))).send(play);
        AppHost.run(500);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both Wi-Fi and mobile are marked disconnected, leaving no network at all.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        ArticleDetailActivity detail = (ArticleDetailActivity) AppHost.launch(headNews("頭條新聞", 0, "1101"));
        AppHost.run(500);
        assertTrue(detail.findViewById(R.id.network_try_again_TextView).isShown());
    }

    @Test
    public void aVideoStoryIsWatchedListenedToDownloadedAndThenWatchedFromTheFile() {
        prefs("zh", "normal");
        AppHost.startAudioService();
        String audio = MEDIA + "/audio/news-1602.mp3", download = MEDIA + "/video/download/news-1602.mp4";
        // PlaybackState is shared, so it is cleared here to keep earlier tests from deciding the
        // assertions below.
        PlaybackState.getInstance().reset();
        PlaybackState.getInstance().setStreamInfo(null);

        ArticleListActivity list = openList("n2003", "視像新聞");
        ListView rows = list.findViewById(R.id.article_ListView);
        // Row 1 of the n2003 list is the video story, and the detail opens on the matching page 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ArticleDetailActivity detail = (ArticleDetailActivity) AppHost.launch(nextStarted());
        AppHost.run(2000);
        View page = page(detail, 1);
        assertTrue(AppHost.texts(detail).contains("介紹一條適合初學者的郊野公園遠足徑。"));

        // Watch on mobile data: asked first, then the stream plays.
        page.findViewById(R.id.detail_watch_LinearLayout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.title_use_mobile_data), shadowOf(ask).getTitle().toString());
        // Nothing starts until the mobile-data question is answered.
        assertEquals(null, nextStarted());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        Intent player = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MEDIA + "/video/news-1602.mp4", MediaInfoUtils.toMediaInfo(player.getBundleExtra("mediainfo")).getContentId());
        // The default is true, so this passes only if local_file is present and false, meaning a
        // stream.
        assertFalse(player.getBooleanExtra("local_file", true));

        // Listen: the audio service plays the story's audio.
        page.findViewById(R.id.detail_listen_LinearLayout).performClick();
        AppHost.run(1500);
        assertEquals(audio, PlaybackState.getInstance().getStreamInfo().getUrl());
        assertEquals(PlaybackState.PlayPauseStatus.Playing, PlaybackState.getInstance().getPlayPauseStatus());
        // While the audio plays, the listen button reads as stop.
        assertEquals(detail.getString(R.string.title_stop), ((TextView) page.findViewById(R.id.detail_listen_TextView)).getText().toString());

        // Download, then watch again: the finished file plays.
        shadowOf(detail).clickMenuItem(R.id.action_download);
        for (int i = 0; i < 100 && !DownloadManager.getInstance().itemDownloadComplete(download); i++) AppHost.run(100);
        assertTrue(DownloadManager.getInstance().itemDownloadComplete(download));
        page.findViewById(R.id.detail_watch_LinearLayout).performClick();
        player = nextStarted();
        // The default is false, so this passes only if the extra says the file is local.
        assertTrue(player.getBooleanExtra("local_file", false));
        File file = new File(MediaInfoUtils.toMediaInfo(player.getBundleExtra("mediainfo")).getContentId());
        // The file name is the download URL's path with slashes turned into underscores:
        // "/video/download/news-1602.mp4" becomes "_video_download_news-1602.mp4".
        assertEquals(new File(AppUtils.getExternalFilesPath(RuntimeEnvironment.getApplication()), "_video_download_news-1602.mp4"), file);
        assertTrue(file.length() > 0);
    }

    @Test
    public void headNewsDeepLinkAndPushOpenTheirStories() {
        prefs("en", "normal");
        // Index 1 of the three ids opens on page 1, which shows story 2301.
        ArticleDetailActivity detail = (ArticleDetailActivity) AppHost.launch(headNews("Top Stories", 1, "2101", "2301", "2201"));
        AppHost.run(1500);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Top Stories"));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.detail_article_ViewpagerLayout)).getCurrentItem());
        assertEquals("Delegates meet on ocean conservation", ((TextView) page(detail, 1).findViewById(R.id.detail_article_title_TextView)).getText().toString());

        // A deep link's id, through the main screen.
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), rthk.news.controller.MainActivity.class).putExtra("redirectId", "2302"));
        Intent redirect = nextStarted();
        while (redirect != null && !ArticleDetailActivity.class.getName().equals(redirect.getComponent().getClassName())) redirect = nextStarted();
        detail = (ArticleDetailActivity) AppHost.launch(redirect);
        AppHost.run(2000); // the main screen's dashboard loads too, within this test
        // The redirect opens a single story, so it sits on page 0.
        assertEquals("Heat warnings across southern Europe", ((TextView) page(detail, 0).findViewById(R.id.detail_article_title_TextView)).getText().toString());

        // A push whose story has gone: the screen closes with the code's message.
        ContentServer.override("/api/news/detail/2999.json", 200, "{}");
        detail = (ArticleDetailActivity) AppHost.launch(AppUtils.buildPushIntent(detail, "Gone", "", "n8", "Local", "2999", "news", null));
        AppHost.run(1500);
        assertTrue(detail.isFinishing());
        // Two toasts are expected: the latest is the server message, and showedToast confirms the
        // expired-id message was shown too.
        assertEquals(detail.getString(R.string.title_cannot_connect_server), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.title_push_id_expired)));
    }

    @Test
    public void simpleModeLinksToTheNextAndPreviousStoriesAndShares() {
        prefs("zh", "simple");
        ArticleDetailActivity detail = (ArticleDetailActivity) AppHost.launch(headNews("頭條新聞", 1, "1101", "1201", "1301"));
        AppHost.run(1500);
        // Simple mode uses a separate pager id, one that is not swipeable.
        ViewPager pager = detail.findViewById(R.id.detail_article_NoSwipeableViewpagerLayout);
        View page = page(detail, 1);
        assertEquals("高鐵新線試運行 兩市車程縮短至一小時", ((TextView) page.findViewById(R.id.detail_article_title_TextView)).getText().toString());
        // The link texts come from the neighbours' headNewsTitles: from index 1, next is 1301 and
        // previous is 1101.
        assertEquals("title 1301", ((TextView) page.findViewById(R.id.detail_article_next_news_TextView)).getText().toString());
        assertEquals("title 1101", ((TextView) page.findViewById(R.id.detail_article_previous_news_TextView)).getText().toString());
        assertFalse("no swiping in simple mode", pager.isEnabled());

        page.findViewById(R.id.detail_article_next_news_LinearLayout).performClick();
        assertEquals(2, pager.getCurrentItem());
        // This clicks page 1's previous link while the pager is on 2 and lands on 0. Each page's
        // links therefore move relative to that page's own position, not the current item.
        page.findViewById(R.id.detail_article_previous_news_LinearLayout).performClick();
        assertEquals(0, pager.getCurrentItem());

        page.findViewById(R.id.detail_article_share_LinearLayout).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the story title, a newline, then the share URL ending in the story id.
        assertEquals("高鐵新線試運行 兩市車程縮短至一小時\nhttps://portal.broadcaster.example/share/news/1201", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
