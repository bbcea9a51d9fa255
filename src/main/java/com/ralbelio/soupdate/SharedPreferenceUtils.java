/*
 * Typed wrappers over the app's default SharedPreferences, plus a pair of methods that store any
 * serializable object as a Base64 string. The int, long, String, boolean and remove helpers write
 * with apply(), which saves in the background. They catch every exception, print it, and fall back
 * to the caller's default. The object pair serializes with ObjectOutputStream, Base64-encodes the
 * bytes and keeps the text under one string key. That write uses commit(), so save blocks until
 * the value is on disk, and get reverses the encoding.
 */
package com.ralbelio.soupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferenceUtils {
    public static void putInt(Context context, String key, int value) {
        try {
            // apply() returns before the value reaches disk, but reads in the same process see the
            // new value at once.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        try {
            // A key that already holds another type makes getInt throw ClassCastException. The
            // catch below turns that into defaultValue.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    public static void putLong(Context context, String key, long value) {
        try {
            // Same write path as putInt. A failure is only printed, so the caller cannot tell that
            // nothing was stored.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        try {
            // As in getInt, a key stored under another type lands in the catch and yields
            // defaultValue.
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void putString(Context context, String key, String value) {
        try {
            // Under SharedPreferences rules, a null value removes the key rather than storing
            // null.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            // Returns defaultValue when the key is absent. If the caller passes null as the
            // default, that can be null.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void remove(Context context, String key) {
        try {
            // Removing a missing key has no effect. Like the other writers, this one is
            // asynchronous.
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * obj and every object it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException, and the method returns null.
     */
    private static String Object2String(Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutpuStream = new ObjectOutputStream(baos);
            objectOutpuStream.writeObject(obj);
            // Base64.DEFAULT breaks the output into lines. String2Object decodes with the same
            // flag, so the line breaks round-trip.
            String str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            objectOutpuStream.close();
            return str;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses Object2String: Base64 text to bytes to readObject. It returns null when
     * deserialization fails, for example when the stored class cannot be loaded.
     */
    private static Object String2Object(String string) {
        byte[] buffer = Base64.decode(string.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(bais);
            Object object = objectInputStream.readObject();
            objectInputStream.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void save(Context mContext, String key, Object obj) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // If Object2String returned null, putString(key, null) removes the key instead of storing
        // anything.
        editor.putString(key, Object2String(obj));
        // commit() writes synchronously, unlike the apply() used by the typed setters above.
        editor.commit();
    }

    /**
     * Returns null both when the key is absent and when the stored text cannot be turned back into
     * an object. The caller must cast the result.
     */
    public static Object get(Context mContext, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String string = sharedPreferences.getString(key, null);
        if (string != null)
            return String2Object(string);
        return null;
    }
}
