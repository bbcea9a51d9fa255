/*
 * Logs, at info level, a JSON object holding the package name and every manifest meta-data entry,
 * for checking how the app configures the SDK.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A debug aid: shows how the app's manifest sets the SDK up.
 */
public class GaeaGameCheckConfigUtil {
    private static final String TAG = "GaeaGameCheckConfigUtil";

    /**
     * Puts the package name and every application meta-data of the manifest in a JSON object and
     * logs it.
     */
    public static void setManifestConfigToJson(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            JSONObject config = new JSONObject();
            config.put("package", context.getPackageName());
            // An app without meta-data logs only the package name.
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // String.valueOf turns every value into text: an int 5 becomes "5" and a null
                    // becomes "null". A meta-data key named "package" replaces the package entry.
                    config.put(key, String.valueOf(metaData.get(key)));
                }
            }
            GaeaLog.i(TAG, "manifest config : " + config);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            GaeaLog.e(TAG, e.toString());
        }
    }
}
