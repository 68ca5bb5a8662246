/*
 * Turns a Cast MediaInfo into a Bundle of strings and ints and builds it back again. toBundle
 * writes the content id, stream type and content type. When metadata exists, it also writes the
 * media type, title, subtitle and image URLs. toMediaInfo reads the same keys back and takes the
 * presence of the media-type key as the sign that metadata was written. The key constants are the
 * only contract between the two methods, so a change to one side must be made on both.
 */
package rthk.news.util;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

/**
 * Carries a MediaInfo through an Intent as a Bundle, and back for the player.
 */
public class MediaInfoUtils {

    /**
     * Bundle keys shared by toBundle and toMediaInfo; renaming one of them breaks the round trip
     * for values already saved under the old name.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_STREAM_TYPE = "stream_type";
    private static final String KEY_CONTENT_TYPE = "content_type";
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_IMAGES = "images";

    public static Bundle toBundle(MediaInfo info) {
        Bundle b = new Bundle();
        b.putString(KEY_URL, info.getContentId());
        b.putInt(KEY_STREAM_TYPE, info.getStreamType());
        b.putString(KEY_CONTENT_TYPE, info.getContentType());
        MediaMetadata md = info.getMetadata();
        // Without metadata, none of the metadata keys are written, and toMediaInfo notices this
        // because KEY_MEDIA_TYPE is absent.
        if (md != null) {
            b.putInt(KEY_MEDIA_TYPE, md.getMediaType());
            b.putString(KEY_TITLE, md.getString(MediaMetadata.KEY_TITLE));
            b.putString(KEY_SUBTITLE, md.getString(MediaMetadata.KEY_SUBTITLE));
            // Images are stored as URL strings because a Bundle can hold a string list;
            // toMediaInfo parses each one back into a WebImage.
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : md.getImages()) {
                images.add(image.getUrl().toString());
            }
            b.putStringArrayList(KEY_IMAGES, images);
        }
        return b;
    }

    /**
     * The reverse of toBundle; null for a null bundle.
     */
    public static MediaInfo toMediaInfo(Bundle b) {
        if (b == null) {
            return null;
        }
        // Bundle.getInt gives 0 for a missing key, so a bundle without KEY_STREAM_TYPE builds a
        // MediaInfo with stream type 0.
        MediaInfo.Builder builder = new MediaInfo.Builder(b.getString(KEY_URL))
                .setStreamType(b.getInt(KEY_STREAM_TYPE))
                .setContentType(b.getString(KEY_CONTENT_TYPE));
        // KEY_MEDIA_TYPE is written only together with the metadata, so its absence means the
        // original had none, and the rebuilt info gets none either.
        if (b.containsKey(KEY_MEDIA_TYPE)) {
            MediaMetadata md = new MediaMetadata(b.getInt(KEY_MEDIA_TYPE));
            md.putString(MediaMetadata.KEY_TITLE, b.getString(KEY_TITLE));
            md.putString(MediaMetadata.KEY_SUBTITLE, b.getString(KEY_SUBTITLE));
            ArrayList<String> images = b.getStringArrayList(KEY_IMAGES);
            // Covers a bundle that carries the media type but no image list; the metadata is then
            // built without images.
            if (images != null) {
                for (String url : images) {
                    md.addImage(new WebImage(Uri.parse(url)));
                }
            }
            builder.setMetadata(md);
        }
        return builder.build();
    }
}
