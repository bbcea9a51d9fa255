/*
 * Static helpers that read device identifiers and properties from Android system services. The
 * IMEI, Android ID and ABI list are cached in static fields shared across the process. Once a read
 * succeeds, its value is not read again, so later calls return whatever the first successful call
 * saw.
 */
package com.tellanix.ghomelog.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IMEIUtil {

    private static String imeiStr;
    private static String cpuStruct;
    private static String android_id;

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Compares the result with 0, which is the value of PackageManager.PERMISSION_GRANTED.
     */
    public static boolean checkPermission(Context context, String permission) {
        PackageManager localPackageManager = context.getPackageManager();
        int i = localPackageManager.checkPermission(
                permission, context.getPackageName());
        return i == 0;
    }

    public static String getAndroidId(Context context) {
        if (android_id != null) {
            return android_id;
        }
        try {
            // The "" + prefix turns a null lookup result into the text "null", which is then
            // cached like any other value.
            android_id = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("IEIUtil", "getAndroidId called : " + android_id);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is cached on failure, so the next call tries again.
            return "";
        }
        return android_id;
    }

    public static String getCPUStruct() {
        if (cpuStruct != null) {
            return cpuStruct;
        }
        // Joins every supported ABI with a trailing ';'. For example, arm64-v8a and armeabi-v7a
        // give "arm64-v8a;armeabi-v7a;".
        String[] cpuAbis = android.os.Build.SUPPORTED_ABIS;
        StringBuilder builder = new StringBuilder();
        for (String abi : cpuAbis) {
            builder.append(abi).append(';');
        }
        cpuStruct = builder.toString();
        return cpuStruct;
    }

    public static String getDeviceIdAndroidId(Context context) {
        return getDeviceIdAndroidId(context, false);
    }

    /**
     * needImei true short-circuits to an empty string. Otherwise the result is the IMEI and the
     * Android ID joined by '-', for example "-abc" when the IMEI is empty.
     */
    public static String getDeviceIdAndroidId(Context context, boolean needImei) {
        if (needImei) {
            Log.d("IEIUtil", "getDeviceIdAndroidId result: ");
            return "";
        }
        String imei = "";
        // getImei returns null when READ_PHONE_STATE is not granted, hence the check before the
        // value is used.
        if (null != getImei(context)) {
            imei = getImei(context);
        }
        String result = imei + "-" + getAndroidId(context);
        Log.d("IEIUtil", "getDeviceIdAndroidId result: " + result);
        return result;
    }

    public static String getImei(Context context) {
        if (imeiStr != null) {
            return imeiStr;
        }
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //android 10以上不再获取imei/meid
        if (Build.VERSION.SDK_INT >= 29) {
            // The empty string is cached on API level 29 and above, so later calls skip the
            // telephony and permission lookups.
            imeiStr = "";
            return imeiStr;
        }
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                if (telephonyManager != null) {
                    imeiStr = telephonyManager.getDeviceId();
                    Log.d("IEIUtil", "getImei called : " + imeiStr);
                }
                if (imeiStr == null) {
                    imeiStr = "";
                }
                return imeiStr;
            } catch (Exception e) {
                // Nothing was cached before the throw, so the method falls through and returns
                // null.
                e.printStackTrace();
            }
        } else {
            // Without the permission the cache stays null, so null is returned and the permission
            // is checked again on the next call.
            imeiStr = null;
        }
        return imeiStr;
    }

    public static String getMac(Context context) {
        // MAC 地址不再获取
        return "";
    }

}
