/*
 * Both methods record the callback statically, then hand off to GaeaGameShareAll.send with the
 * Instagram package set, so the chooser's target is limited to that app and the outcome is
 * reported exactly as for GaeaGameShareAll.
 */
package com.welbetec.gaeagame.share.instagram;

import android.content.Context;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.share.GaeaGameShareAll;

/**
 * Shares a photo or video to the Instagram app (ACTION_SEND to com.instagram.android).
 */
public class GaeaGameInstagramShareUtil {
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /** The callback of the last Instagram share; GaeaGameShare drops it when the SDK ends. */
    public static IGaeaShareCallbackListener mGameShareCallBack;

    public static void sharePhoto(Context context, Uri imageUri, IGaeaShareCallbackListener gameShareCallBack) {
        // Kept static so code outside this call can reach the latest callback; each new share
        // replaces it.
        mGameShareCallBack = gameShareCallBack;
        GaeaGameShareAll.send(context, imageUri, "image/*", INSTAGRAM_PACKAGE, gameShareCallBack);
    }

    public static void shareVideo(Context context, Uri videoUri, IGaeaShareCallbackListener gameShareCallBack) {
        mGameShareCallBack = gameShareCallBack;
        GaeaGameShareAll.send(context, videoUri, "video/*", INSTAGRAM_PACKAGE, gameShareCallBack);
    }
}
