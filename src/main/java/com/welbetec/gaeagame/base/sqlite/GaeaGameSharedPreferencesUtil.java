/*
 * Static accessors over one private preferences file, opened on first use by any method and cached
 * in spInstance. Writes use apply, so they take effect in memory at once and reach disk in the
 * background; a read right after a write sees the new value. Each boolean flag chooses its own
 * default in its getter.
 */
package com.welbetec.gaeagame.base.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values kept in its own SharedPreferences file. A missing text is "", a missing number
 * 0.
 */
public class GaeaGameSharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "gaeagame_preferences";
    private static final String KEY_GAID = "GAID";

    /** The preferences in use; GaeaGame drops it when the SDK ends. */
    public static SharedPreferences spInstance;

    public static SharedPreferences getSharedPreferences(Context context) {
        if (spInstance == null) {
            // While spInstance is set, the context argument of every later call is ignored.
            spInstance = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return spInstance;
    }

    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getSharedPreferences(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The device id: the Google advertising id kept by setGaidId, or null before it is known.
     */
    public static String getDeviceID(Context context) {
        // Unlike getString, a missing id reads as null here, so callers can tell that no id was
        // stored.
        return getSharedPreferences(context).getString(KEY_GAID, null);
    }

    public static void setGaidId(Context context, String gaid) {
        // Stored under the same GAID key that getDeviceID reads back.
        setString(context, KEY_GAID, gaid);
    }

    /**
     * Whether the SDK's debug logging is switched on in the preferences (off when unset).
     */
    public static boolean getDebug(Context context) {
        return getSharedPreferences(context).getBoolean("DEBUG", false);
    }

    /**
     * Whether the login notice may be shown (yes when unset).
     */
    public static boolean getNoticeDialogShow(Context context) {
        return getSharedPreferences(context).getBoolean("NOTICE_DIALOG_SHOW", true);
    }

    /**
     * Whether the guest account's game id is already bound to its user (no when unset).
     */
    public static boolean getBingoGid(Context context) {
        return getSharedPreferences(context).getBoolean("BINGO_GID", false);
    }

    public static void setBingoGid(Context context, boolean bound) {
        // Writes the same BINGO_GID key that getBingoGid reads.
        getSharedPreferences(context).edit().putBoolean("BINGO_GID", bound).apply();
    }
}
