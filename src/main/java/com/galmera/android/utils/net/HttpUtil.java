/*
 * Sends one analytics event per API call through GLogUtil.gLogPost, skipping all reporting in
 * sandbox mode.
 */
package com.galmera.android.utils.net;

import android.content.Context;

import com.galmera.android.utils.StringUtil;
import com.galmera.ghomecore.util.GLogUtil;

import java.util.HashMap;

public class HttpUtil {

    private static boolean isSandbox = false;

    /**
     * 设置是否是沙盒环境
     *
     * @param isSandbox 是否是沙盒环境
     */
    public static void setSandbox(boolean isSandbox) {
        HttpUtil.isSandbox = isSandbox;
    }

    public static void reportTimeCost(Context context, String url, String params, String code, long startTime, int codeValue, String response, String message) {
        if (isSandbox) {
            return;
        }
        if (url == null || url.length() == 0) return;
        int index = url.indexOf('?');
        if (index >= 0 && index < url.length()) {
            url = url.substring(0, index);
        }
        HashMap<String, Object> logMap = new HashMap<>();
        logMap.put("api_url", url);
        // A non-empty server code wins; with code "" and codeValue -10869792 the logged code is
        // "-10869792".
        if (code != null && !"".equals(code)) {
            logMap.put("api_return_code", code);
        } else {
            logMap.put("api_return_code", codeValue + "");
        }
        // Elapsed milliseconds from startTime to now.
        logMap.put("api_cosuming", "" + (System.currentTimeMillis() - startTime));
        logMap.put("api_return", response);
        logMap.put("api_return_msg", message);

        // An empty params string is left out; otherwise it goes through StringUtil.getSubString
        // with a limit of 500.
        if (!"".equals(params)) {
            logMap.put("api_params", StringUtil.getSubString(params, 500));
        }

        GLogUtil.gLogPost(context, "GHomeInternationalApiCall", logMap);
    }
}
