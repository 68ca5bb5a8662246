/*
 * Parses article detail and list-row JSON with Gson while the JVM default zone is New York, and
 * checks that getLive_time still shows Hong Kong time as "yyyy-MM-dd HKT HH:mm", along with the
 * image, audio and video fields. The default zone is JVM-wide, so it is restored in finally.
 */
package rthk.news.model.article;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The article detail feed into ArticlesDetail, read on a device outside Hong Kong. */
public class ArticlesDetailTest {

    @Test
    public void aStoryReadsItsMediaAndShowsHongKongTimeWhateverTheDeviceZone() {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ArticlesDetail detail = new Gson().fromJson("{\"id\":\"1301\",\"title\":\"T\",\"story\":\"S\",\"live_time\":1700000000,"
                    + "\"share_url\":\"u\",\"images\":[{\"origin\":\"o.png\",\"medium\":\"m.png\",\"caption\":\"c\"}],"
                    + "\"audio\":{\"android_url\":\"a.mp3\",\"ios_url\":\"i\"},"
                    + "\"video\":{\"android_url\":\"v.mp4\",\"thumbnail\":\"t.png\",\"download\":{\"url\":\"d.mp4\"}}}", ArticlesDetail.class);
            // 1700000000 is 2023-11-14 22:13:20 UTC, the next morning in Hong Kong
            assertEquals("2023-11-15 HKT 06:13", detail.getLive_time());
            assertEquals("o.png", detail.getImages().get(0).getOrigin());
            assertEquals("m.png", detail.getImages().get(0).getMedium());
            // The audio object has no caption in the JSON, and the getter gives "" for it.
            assertEquals("", detail.getAudio().getCaption());
            assertEquals("d.mp4", detail.getVideo().getDownload().getUrl());

            // 1699977599 is 15:59:59 UTC on the 14th, that is 23:59:59 in Hong Kong; the seconds
            // are dropped, giving 23:59 on the same day.
            ArticlesData row = new Gson().fromJson("{\"id\":\"1\",\"live_time\":1699977599}", ArticlesData.class);
            assertEquals("2023-11-14 HKT 23:59", row.getLive_time());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
