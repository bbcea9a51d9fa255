package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/** 图片下载相关的工具类 */
public class GaeaGameImageUtil {
    /**
     * Lazily created singleton that looks up images in memory, then local storage, then the
     * network.
     */
    private static final String TAG = "GaeaGameImageUtil";
    public static String IMAGE_CACHE_DIR;
    private static GaeaGameImageUtil instance;
    private GaeaGameImageLruCacheUtils lruCacheUtils;
    private GaeaGameImageNetCacheUtil imageNetCacheUtil;

    /**
     * Reads the external cache directory of GaeaGame.CONTEXT, so that context must be set before
     * the first getInstance call.
     */
    private GaeaGameImageUtil() {
        lruCacheUtils = new GaeaGameImageLruCacheUtils();
        imageNetCacheUtil = new GaeaGameImageNetCacheUtil(lruCacheUtils);
        // 获取外部缓存目录路径
        IMAGE_CACHE_DIR =
                GaeaGame.CONTEXT.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized GaeaGameImageUtil getInstance() {
        if (instance == null) {
            instance = new GaeaGameImageUtil();
        }
        return instance;
    }

    /**
     * This method is used to get the data of the image from internet.
     *
     * @param url The url of the img.
     */
    private void getNetImage(String url) {
        imageNetCacheUtil.getBitmapFromNet(url);
    }

    /**
     * Gets data of net bitmap.
     *
     * @param url      The url of the img.
     * @param bitmapin Data returned by bitmap download interface.
     */
    private void getNetImage(String url, InterfaceBitmap bitmapin) {
        imageNetCacheUtil.getBitmapFromNet(url, bitmapin);
    }

    /**
     * Gets image name.
     *
     * @param url The url of the img.
     * @return The name is md5(url) + type.
     */
    public String getImageName(String url) {
        // Returns null for an empty URL.
        String bitName = null;
        if (!GaeaGameStringUtil.isEmpty(url)) {
            // The extension is taken from the last dot in the whole URL, so a URL with no dot
            // throws StringIndexOutOfBoundsException; e.g. ".../a.png" gives md5(url) + ".png".
            String type = url.substring(url.lastIndexOf("."), url.length());
            GaeaLog.i(TAG, "fileType====" + type);
            // 将图片url取md5值
            bitName = GaeaGameUtil.md5(url) + type;
        }
        return bitName;
    }

    /**
     * Gets bitmap from memory or sd card by url.
     *
     * @param url Image address.
     * @return Bitmap based on Url from Native.
     */
    public Bitmap getLocalImage(String url) {
        Bitmap bitmap;
        if (url != null && !url.isEmpty()) {
            String bitName = getImageName(url);
            GaeaLog.i(TAG, "imageUrl1====" + url);
            GaeaLog.i(TAG, "bitName1====" + bitName);
            GaeaLog.i(TAG, "imagePath1====" + IMAGE_CACHE_DIR);
            // Try to get pictures from memory.
            bitmap = lruCacheUtils.getBitmapFromMemCache(bitName);
            if (null != bitmap) {
                GaeaLog.i(TAG, "从内存获取的图片1");
                return bitmap;
            }

            // Try to get pictures from Native.
            bitmap = GaeaGameImageLocalCacheUtil.getBitmapFromLocal(bitName);
            if (null != bitmap) {
                GaeaLog.i(TAG, "从本地获取的图片1");
                // Add to memory cache again.
                lruCacheUtils.addBitmapToMemoryCache(bitName, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Try to get image data from memory or from local.
     *
     * @param url      Net url of the img.
     * @param bitmapin Data returned by bitmap download interface.
     */
    public void getLocalImage(String url, InterfaceBitmap bitmapin) {
        // Empty or null URLs produce no callback at all.
        if (url != null && !url.isEmpty()) {
            Bitmap bitmap = getLocalImage(url);
            if (bitmap != null) {
                bitmapin.getDataOfBitmap(url, bitmap);
            } else {
                GaeaLog.i(TAG, "从网络获取的图片2");
                getNetImage(url, bitmapin);
            }
        }
    }

    /**
     * Warms the caches: a download starts only when neither memory nor local storage holds the
     * image.
     */
    public void initImageCache(String imgUrl) {
        Bitmap LocalImg = getLocalImage(imgUrl);
        if (LocalImg == null) {
            getNetImage(imgUrl);
        }
    }

    /**
     * Clears and drops every cache; the next getInstance builds a fresh instance.
     */
    public void onDestroy() {
        if (null != lruCacheUtils) {
            lruCacheUtils.clearCache();
            lruCacheUtils = null;
        }
        imageNetCacheUtil = null;
        instance = null;
    }
}
