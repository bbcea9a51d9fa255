/*
 * Pulls the credentials out of an account-server reply. It always returns a two-element array,
 * name at index 0 and password at index 1, so callers can index it without null checks.
 */
package com.welbetec.gaeagame.base.android.utils;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields of the account server's answers.
 */
public class GaeaGameJsonUtil {
    private static final String TAG = "GaeaGameJsonUtil";

    /**
     * The user name and password of a login or register answer (its "data" object holds
     * "username" and "password"); an absent field, or an answer that is not JSON, gives "".
     */
    public static String[] getUserNameAndPassword(String content) {
        String[] result = {"", ""};
        try {
            // optJSONObject gives null when "data" is missing or is not an object, which leaves
            // both entries empty.
            JSONObject data = new JSONObject(content).optJSONObject("data");
            if (data != null) {
                result[0] = data.optString("username");
                result[1] = data.optString("password");
            }
        } catch (JSONException e) {
            GaeaLog.e(TAG, "getUserNameAndPassword " + e.getMessage());
        }
        return result;
    }
}
