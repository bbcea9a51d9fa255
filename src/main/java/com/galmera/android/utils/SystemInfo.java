/*
 * Gathers device and locale details: telephony identifiers gated on the READ_PHONE_STATE runtime
 * grant, the Android ID, the wlan0 hardware address, a device id kept in default preferences, and
 * a short language code. imei and android_id are static caches in which an empty string means
 * nothing is stored yet; getAndroidId fills its cache on first success. advertising_id is public,
 * and getAdvertisingId returns it exactly as it currently stands.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galmera.ghomecore.config.Config;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SystemInfo {
    private static String imei = "";
    private static String android_id = "";
    public static String advertising_id = "";

    /**
     * Checks whether the permission is granted at runtime.
     */
    public static boolean checkPermission(Context context, String permission) {
        // Asks whether the permission is granted right now, not just declared in the manifest.
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getImei(Context context) {
        if (imei != null && !imei.isEmpty()) {
            return imei;
        }

        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without the grant, returns "" without touching TelephonyManager.
        if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            String deviceId;
            try {
                // API level 29 and above take the empty branch without calling getDeviceId.
                if (Build.VERSION.SDK_INT < 29) {
                    if (mTelephony != null) {
                        deviceId = mTelephony.getDeviceId();
                    } else {
                        deviceId = "";
                    }
                } else {
                    deviceId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            // getDeviceId can return null, which is turned into "".
            if (deviceId == null) {
                return "";
            }
            return deviceId;
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        if (android_id != null && !android_id.isEmpty()) {
            return android_id;
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // If getString returns null, concatenation stores the four-letter text "null", which
            // is non-empty and therefore cached and returned on later calls.
            android_id = "" + androidId;
            return android_id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the same stored preference value as getDeviceId, not the Android ID.
     */
    public static String getDeviceIdAndroidId(Context context) {
        return getDeviceId(context);
    }

    public static String getAdvertisingId() {
        return advertising_id;
    }

    public static String getDeviceId(Context context) {
        // Gives "" when nothing was stored under Config.DEVICEIDSERC, after the preferences were
        // cleared, or when context is null.
        String deviceId = SharedPreferencesUtil.getSharedPreferencesValue(context,
                Config.DEVICEIDSERC, "");
        return deviceId;
    }

    public static String getPackageName(Context packageContext) {
        return packageContext.getPackageName();
    }

    public static String getMac(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only an interface named wlan0 (any case) is used; the first one found decides
                // the result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 with no hardware address returns "" rather than the fallback below.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for(byte b : macBytes){
                    // Each byte becomes two uppercase hex digits plus a colon; negative bytes
                    // print unsigned, so bytes 0A 1B 2C 3D 4E FF give "0A:1B:2C:3D:4E:FF:" before
                    // the trailing colon is removed.
                    res1.append(String.format("%02X:",b));
                }
                // Guards the empty-array case, which returns "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ;
        }
        // Fixed fallback returned when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static String getSimId(Context context) {
        String simId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                // API level 29 and above, or a missing TelephonyManager, leave the result "".
                if (Build.VERSION.SDK_INT < 29 && telephonyManager != null) {
                    simId = telephonyManager.getSimSerialNumber();
                } else {
                    simId = "";
                }
                if (simId == null) {
                    simId = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simId;
    }

    public static String getSysLang(Context context) {
        String language= "";
        // Uses the first locale in the configuration's list, the user's top preference.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        // "zh" maps to "zh-CN" only for country CN; any other country, or none, gives "zh-TW";
        // "in" becomes "id".
        if(lang.equals("zh")&&(country.equals("rCN") || country.equals("CN"))){
            language = "zh-CN";
        } else if(lang.equals("zh")) {
            language = "zh-TW";
        } else if(lang.equals("ko") || lang.equals("rKR") || lang.equals("kr")) {
            language = "ko";
        } else if(lang.equals("th") || lang.equals("rTH") || lang.equals("rth")) {
            language = "th";
        } else if(lang.equals("ja") || lang.equals("rJP") || lang.equals("jp")) {
            language = "ja";
        } else if(lang.equals("pt") || lang.equals("pt-BR")) {
            language = "pt";
        } else if(lang.equals("in") || lang.equals("rID")) {
            language = "id";
        } else if (lang.equals("it") || lang.equals("it-CH")) {
            language = "it";
        } else if(lang.equals("fr") || lang.equals("fr-FR")) {
            language = "fr";
        } else if(lang.equals("de") || lang.equals("de-DE")) {
            language = "de";
        } else {
            // Any unlisted language, e.g. "es", falls back to "en".
            language = "en";
        }
        return language;
    }

}
