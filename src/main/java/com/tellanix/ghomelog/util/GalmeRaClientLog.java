/*
 * Forwards to android.util.Log under the caller's tag. The debug check runs on every call, so
 * changing GalmeRaLog's flag takes effect at once.
 */
package com.tellanix.ghomelog.util;

import android.util.Log;

import com.tellanix.ghomelog.GalmeRaLog;

/**
 * The log library's own logging: debug and info lines only while GalmeRaLog.isDebug(), warnings
 * and errors always.
 */
public class GalmeRaClientLog {

    public static void d(String tag, String msg) {
        if (GalmeRaLog.isDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Unlike debug, the info level also passes a throwable through.
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (GalmeRaLog.isDebug()) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
