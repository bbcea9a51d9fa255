/*
 * Routes failures to two places. handle writes an exception's full stack trace to the error log.
 * showErrorMsg picks the server's text or a fallback string resource, logs it, and passes it to
 * the toast helper, which shows it from the main thread.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.util.Log;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * What the login screens do with a failure: an exception goes to the log, a failed request's
 * reason to the person.
 */
public class GaeaGameExceptionUtil {
    private static final String TAG = "GaeaGameExceptionUtil";

    public static void handle(Exception e) {
        GaeaLog.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * Shows the reason of a failed request as a toast; without one, the "network_error" text.
     */
    public static void showErrorMsg(Context context, String content) {
        // An empty string counts the same as null here, so a blank reason also falls back to the
        // resource text.
        String message = GaeaGameStringUtil.isEmpty(content)
                ? GaeaGameStringUtil.resIdtoString(context, "network_error") : content;
        GaeaLog.i(TAG, "showErrorMsg " + message);
        GaeaGameToastUtil.ShowLongInfo(context, message);
    }
}
