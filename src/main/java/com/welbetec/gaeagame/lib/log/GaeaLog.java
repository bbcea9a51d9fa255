/*
 * A process-wide switch in front of android.util.Log: every d, i and e call is dropped unless
 * loggingEnabled is true. getDebugFlag only reports the debuggable build flag and does not change
 * the switch.
 */
package com.welbetec.gaeagame.lib.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log: writes through android.util.Log while logging is on. It starts off;
 * setLoggingEnabled switches it (GaeaGame.initDebugLogging turns it on for a debug build or the
 * debug preference).
 */
public class GaeaLog {
    private static boolean loggingEnabled = false;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean getDebugFlag(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) {
            // String.valueOf turns a null message into the text "null" instead of letting Log
            // throw on it.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (loggingEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (loggingEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
