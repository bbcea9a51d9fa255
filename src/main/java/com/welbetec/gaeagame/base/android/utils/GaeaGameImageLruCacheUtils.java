/*
 * Caches bitmaps in memory with a budget counted in kilobytes. sizeOf charges each bitmap by its
 * byte count, so eviction follows memory use rather than the number of entries.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images in memory by name, up to an eighth of the heap; the least recently used go first.
 */
public class GaeaGameImageLruCacheUtils {
    private final LruCache<String, Bitmap> memoryCache;

    public GaeaGameImageLruCacheUtils() {
        // Example: a 256 MB max heap gives 262144 KB, and 262144 / 8 = 32768 KB of budget.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String name) {
        return memoryCache.get(name);
    }

    public void addBitmapToMemoryCache(String name, Bitmap bitmap) {
        // An existing entry is kept, so adding a name twice never replaces the first bitmap; the
        // get also marks it as recently used.
        if (memoryCache.get(name) == null) {
            memoryCache.put(name, bitmap);
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
