/*
 * Typed string, boolean, long and int setters and getters over the default SharedPreferences, plus
 * a clear of the whole store. Each setter returns early on a null context or key, and the String
 * setter also on a null value. Each getter returns a fixed fallback ("", false, 0L or 0) in those
 * cases instead of the caller's default.
 */
package com.velrizo.google.gdutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String, boolean, long and int accessors over the default preferences, all written with commit(),
 * so each write blocks until saved. These share the store used by the com.ralbelio
 * SharedPreferenceUtils class.
 */
public class SharedPreferencesUtil {
    public static void setSharedPreferences(Context context, final String key, final String value) {
        if (context == null || key == null || value == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static String getSharedPreferencesValue(Context context, final String key, final String defValue) {
        // A null defValue also returns "". Otherwise getString returns defValue when the key is
        // absent.
        if (context == null || key == null || defValue == null) return "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defValue);
    }
    public static void setSharedPreferences(Context context, final String key, final boolean value) {
        if (context == null || key == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static boolean getSharedPreferencesValue(Context context, final String key, final boolean defValue) {
        // A null context or key gives false even when defValue is true.
        if (context == null || key == null) return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defValue);
    }
    public static void setSharedPreferences(Context context, final String key, final long value) {
        if (context == null || key == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static long getSharedPreferencesValue(Context context, final String key, final long defValue) {
        // A null context or key gives 0L, not defValue.
        if (context == null || key == null) return 0L;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defValue);
    }
    public static void setSharedPreferences(Context context, final String key, final int value) {
        if (context == null || key == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static int getSharedPreferencesValue(Context context, final String key, final int defValue) {
        // A null context or key gives 0, not defValue.
        if (context == null || key == null) return 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defValue);
    }
    /**
     * Clears every key in the default store, including GDUtil's stored trace id, so the next
     * GDUtil.init creates a new one.
     */
    public static void clearSharedPreferencesValue(Context context){
        if (context == null ){
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
