/*
 * Forwards to GaeaGameToastUtil.ShowLongInfo, so the screen's messages share its posting to the
 * main thread.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

/**
 * Messages of the login and register screen.
 */
public class GaeaGameUIUtil {

    /**
     * A long toast, shown from the main thread.
     */
    public static void showToast(Context context, String message) {
        GaeaGameToastUtil.ShowLongInfo(context, message);
    }
}
