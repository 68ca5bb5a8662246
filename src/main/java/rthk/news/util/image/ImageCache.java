/*
 * Gives Volley's ImageLoader a memory cache of bitmaps, keyed by the string it passes as url and
 * measured in kilobytes.
 */
package rthk.news.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, sized to an eighth of the heap the app may use.
 */
public class ImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCache() {
        // The budget is in kilobytes: a 256 MB max heap gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must use the same kilobyte unit as the budget; a bitmap of 1 MB counts as 1024.
                return value.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
