/*
 * Every toast goes through show, which posts the Toast to the main looper of the given context, so
 * callers on request threads never touch the UI directly. The overloads without a context rely on
 * GaeaGame.CONTEXT.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaGame;

/**
 * Toasts, shown from the main thread whatever thread asks (answers of requests come on their own
 * threads).
 */
public class GaeaGameToastUtil {

    public static void ShowLongInfo(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * A long toast on the context the SDK was initialised with.
     */
    public static void ShowLongInfo(String message) {
        ShowLongInfo(GaeaGame.CONTEXT, message);
    }

    /**
     * A short toast of a string resource, on the context the SDK was initialised with.
     */
    public static void ShowInfo(int resId) {
        // resId is resolved on the calling thread before posting, so an unknown id throws there,
        // not on the main thread.
        show(GaeaGame.CONTEXT, GaeaGame.CONTEXT.getString(resId), Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String message, final int duration) {
        // A new Handler is made for each call. The toast appears after the main thread's current
        // work, even when this is called from the main thread.
        new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }
}
