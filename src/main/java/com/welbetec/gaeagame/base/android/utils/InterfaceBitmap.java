/*
 * GaeaGameImageNetCacheUtil calls this on its download thread after caching.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

/**
 * Gets an image once it is loaded, with its address.
 */
public interface InterfaceBitmap {
    void getDataOfBitmap(String url, Bitmap bitmap);
}
