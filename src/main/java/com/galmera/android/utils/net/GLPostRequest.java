/*
 * Performs one POST through HttpConnecter.post when run, then sorts the outcome into a transport
 * error, an empty response, a body that does not look like a JSON object, a parse that yields
 * null, success when "code" is "0", or a server-side failure. Each outcome is reported through
 * HttpUtil.reportTimeCost with the elapsed time and passed to onSuccess or onFailure, which are
 * empty here and overridden by subclasses.
 */
package com.galmera.android.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.android.utils.RandomUtil;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.util.GLogUtil;

import java.util.Map;

/**
 * Runs on a worker thread; every outcome is delivered on the main
 * thread through a Handler.
 */
public class GLPostRequest implements Runnable {
    private static final String TAG = "GLPostRequest";
    public final static String POST = "post";
    private String uri;
    private Map<String, String> mapHeader;
    private Context context;
    private String postStr;
    private String signStr;

    /**
     * The params map is only turned into text by GLogUtil.getJsonParams, with "{}" as default, for
     * the timing report; the body sent is postStr.
     */
    public GLPostRequest(Context context, String uri, String postStr, String signStr, Map<String, String> mapHeader, Map<String, String> params) {
        this.context = context;
        this.uri = uri;
        this.postStr = postStr;
        this.signStr = signStr;
        this.mapHeader = mapHeader;
        this.params = GLogUtil.getJsonParams(params, "{}");
    }

    private final String params;

    @Override
    public void run() {
        // The reported cost spans from here until the report runs on the main thread.
        final long startTime = System.currentTimeMillis();
        String response = null;
        try {
            response = HttpConnecter.post(context, uri, postStr, signStr, mapHeader);
        } catch (final Exception e) {
            Log.exception(e.getMessage(), e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Each failure path passes its own negative codeValue, which reportTimeCost
                    // records because the code argument here is empty.
                    HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869791, null, "http error: " + e.getMessage());
                    onFailure(null);
                }
            });
            return;
        }
        Log.debug(TAG, "response = " + response);
        if (response == null) {
            Log.exception("response data is null.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869792, null, "response data is null.");
                    onFailure(null);
                }
            });
            return;
        }
        // The check is on the raw text: leading whitespace or a JSON array such as "[1]" fails it
        // and leads to onFailure(null).
        if (!response.startsWith("{") || !response.endsWith("}")) {
            final String resp = response;
            Log.exception("response data is not json format.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869794, resp, "response data is not json format.");
                    onFailure(null);
                }
            });
            return;
        }

        final Map<String, String> result = JsonUtil.bindDataToModel(response);
        Log.debug(TAG, result == null ? "map is null" : result.toString());
        // This failure is reported and called on the main thread, like the others.
        if (result == null) {
            final String resp = response;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869794, resp, "response data is not json format.");
                    onFailure(null);
                }
            });
            return;
        }
        final String code = result.get("code");
        final String resp = response;
        // Only the exact string "0" is success; a missing code is null and takes the failure
        // branch, where reportTimeCost falls back to -10869793.
        if ("0".equals(code)) {
            //main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // On success the callback runs before the report; on every failure path the
                    // report comes first.
                    onSuccess(result);
                    HttpUtil.reportTimeCost(context, uri, params, code, startTime, 0, resp, result.get("message"));
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    HttpUtil.reportTimeCost(context, uri, params, code, startTime, -10869793, resp, result.get("message"));
                    // For code "18", HttpConfig gets a new RANDOM_KEY and an empty TOKEN before
                    // onFailure, so an override already sees the reset values.
                    if ("18".equals(code)) {
                        HttpConfig.RANDOM_KEY = RandomUtil.getRandomKey();
                        HttpConfig.TOKEN = "";
                        Log.debug(TAG, "code = " + code + ",fail=" + "verify token fail");
                        if (result.get("msg") != null) {
                            result.put("msg", result.get("msg"));
                        } else if (result.get("message") != null) {
                            result.put("message", result.get("message"));
                        }
                    }
                    onFailure(result);

                }
            });
        }
    }

    protected void onSuccess(final Map<?, ?> result) {

    }

    /**
     * Receives null for transport, empty or unparsable responses, and the parsed map for a
     * non-zero code.
     */
    protected void onFailure(final Map<?, ?> result) {

    }
}
