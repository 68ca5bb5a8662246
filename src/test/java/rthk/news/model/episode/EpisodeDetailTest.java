/*
 * Parses episode detail and episode-list JSON with Gson while the default zone is UTC, and checks
 * that getLive_time gives the Hong Kong date, along with images, section audio and the share URL.
 * The default zone is restored in finally.
 */
package rthk.news.model.episode;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The episode detail feed into EpisodeDetail: its sections' audio and a Hong Kong date. */
public class EpisodeDetailTest {

    @Test
    public void anEpisodeReadsItsSectionsAndImagesWithAHongKongDate() {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            EpisodeDetail episode = new Gson().fromJson("{\"id\":\"84003\",\"title\":\"T\",\"live_time\":1699977600,\"share_url\":\"s\","
                    + "\"images\":[{\"small\":\"s.png\",\"large\":\"l.png\",\"caption\":\"c\"}],"
                    + "\"sections\":[{\"title\":\"A\",\"description\":\"D\",\"audio\":{\"android_url\":\"a.mp3\",\"download\":{\"url\":\"d.mp3\"}}}]}",
                    EpisodeDetail.class);
            // 16:00 UTC is midnight in Hong Kong: already the next day there
            assertEquals("2023-11-15", episode.getLive_time());
            assertEquals("l.png", episode.getImages().get(0).getLarge());
            assertEquals("s.png", episode.getImages().get(0).getSmall());
            assertEquals("d.mp3", episode.getSections().get(0).getAudio().getDownload().getUrl());
            // share_url in the JSON is read through getShareUrl.
            assertEquals("s", episode.getShareUrl());

            // One second before midnight in Hong Kong is still the 14th, so the date turns at Hong
            // Kong midnight, not at UTC midnight.
            Episodes listed = new Gson().fromJson("{\"id\":\"84002\",\"live_time\":1699977599}", Episodes.class);
            assertEquals("2023-11-14", listed.getLive_time());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
