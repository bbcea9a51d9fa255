/*
 * Fetches an image over HTTP on a new thread, writes it through the local file cache, decodes it
 * back from that file and puts it in the shared memory cache, then calls the optional callback.
 * The file name comes from GaeaGameImageUtil.getImageName, so the disk and memory caches share one
 * key. Failures are only logged, and the callback is not called for them.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images on a thread of their own into the local and the memory cache.
 */
public class GaeaGameImageNetCacheUtil {
    private static final String TAG = "GaeaGameImageNetCacheUtil";
    private final GaeaGameImageLruCacheUtils lruCacheUtils;

    public GaeaGameImageNetCacheUtil(GaeaGameImageLruCacheUtils lruCacheUtils) {
        this.lruCacheUtils = lruCacheUtils;
    }

    /**
     * Downloads the image into the caches.
     */
    public void getBitmapFromNet(String url) {
        getBitmapFromNet(url, null);
    }

    /**
     * Downloads the image into the caches, then hands it to bitmapin (on the download's thread).
     */
    public void getBitmapFromNet(final String url, final InterfaceBitmap bitmapin) {
        // The cache name is worked out on the calling thread, before the download thread starts.
        final String name = GaeaGameImageUtil.getInstance().getImageName(url);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Fifteen seconds for connecting and for each read; a timeout comes out as an
                // IOException and is logged below.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                try {
                    InputStream in = conn.getInputStream();
                    GaeaGameImageLocalCacheUtil.saveImageToLocal(name, in);
                    in.close();
                } finally {
                    // Runs even when saving fails; the IOException then skips decoding and
                    // caching.
                    conn.disconnect();
                }
                // Decoding the saved file rather than the stream means the memory cache holds
                // exactly what is on disk.
                Bitmap bitmap = GaeaGameImageLocalCacheUtil.getBitmapFromLocal(name);
                if (bitmap == null) {
                    GaeaLog.e(TAG, "not an image: " + url);
                    return;
                }
                lruCacheUtils.addBitmapToMemoryCache(name, bitmap);
                if (bitmapin != null) {
                    // A callback that touches views must move to the main thread itself.
                    bitmapin.getDataOfBitmap(url, bitmap);
                }
            } catch (IOException e) {
                GaeaLog.e(TAG, "download " + url + " : " + e);
            }
        }).start();
    }
}
