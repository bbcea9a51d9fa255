/*
 * Wraps the app's default SharedPreferences file with typed setters and getters for String,
 * boolean, long and int values, plus a clear of the whole file. Every setter writes with commit,
 * which writes to disk synchronously on the calling thread. A null context or key makes a setter
 * do nothing and makes a getter return a fixed fallback (empty string, false or 0) instead of the
 * caller's default.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String,long,int 偏好
 * 
 */
public class SharedPreferencesUtil {
    /**
     * 写偏好, string
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void setSharedPreferences(Context context, String key, String value) {
        // The String setter also ignores a null value, so it cannot be used to remove a key.
        if (null == context || null == key || null == value) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit's boolean result is discarded, so a failed write goes unnoticed by callers.
        editor.commit();
    }

    /**
     * 读偏好, string
     * 
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static String getSharedPreferencesValue(Context context, String key, String defValue) {
        // Any null argument, including a null defValue, returns "" even if the key holds a stored
        // string.
        String ret = "";
        if (null == context || null == key || null == defValue) {
            return ret;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences throws ClassCastException when the key holds a value of another type;
        // the same holds for the boolean, long and int getters.
        ret = preferences.getString(key, defValue);
        return ret;
    }

    /**
     * 写偏好, boolean
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void setSharedPreferences(Context context, String key, boolean value) {
        if (null == context || null == key) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 读偏好, boolean
     * 
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getSharedPreferencesValue(Context context, String key, boolean defValue) {
        // Returns false on a null context or key even when defValue is true.
        boolean ret = false;
        if (null == context || null == key) {
            return ret;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored type must match; e.g. a value saved with the int setter and read here is a
        // different type and throws.
        ret = preferences.getBoolean(key, defValue);
        return ret;
    }

    /**
     * 写偏好, long
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void setSharedPreferences(Context context, String key, long value) {
        if (null == context || null == key) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 读偏好, long
     * 
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static long getSharedPreferencesValue(Context context, String key, long defValue) {
        // Returns 0, not defValue, on a null context or key.
        long ret = 0;
        if (null == context || null == key) {
            return ret;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key saved through the int setter is stored as an int, and reading it here throws
        // ClassCastException rather than widening.
        ret = preferences.getLong(key, defValue);
        return ret;
    }

    /**
     * 写偏好, integer
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void setSharedPreferences(Context context, String key, int value) {
        if (null == context || null == key) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 读偏好, integer
     * 
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static int getSharedPreferencesValue(Context context, String key, int defValue) {
        // Returns 0 on a null context or key, whatever defValue is.
        int ret = 0;
        if (null == context || null == key) {
            return ret;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ret = preferences.getInt(key, defValue);
        return ret;
    }

    /**
     * 清除偏好
     * 
     * @param context
     */
    public static void clearSharedPreferencesValue(Context context) {
        // Clears every key in the default preferences file, including values other code keeps
        // there, such as the id SystemInfo.getDeviceId reads.
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.commit();
    }
}
