package com.melmelin.joyphotos.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of downloaded thumbnails, keyed by URL, limited to an eighth of the heap.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;

    private LruCache<String, Bitmap> cache;

    private ThumbnailCache() {
        // The budget is counted in KB so it fits an int. For example, a 256 MB heap gives 32768
        // KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes must be in the same unit as maxKb. A bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so two threads never build two caches.
     */
    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * null when the URL is not cached.
     */
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    /**
     * A null bitmap (a failed decode) is not stored.
     */
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache.put throws on a null value.
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
