/*
 * Runs one GET through HttpConnecter.get with the given headers, then classifies the result like
 * the POST runnable: transport error, null response, body not shaped like a JSON object, null
 * parse, code "0" success or other code. Each outcome goes to ThreadUtil.runOnUiThread with the
 * context, which calls onSuccess or onFailure and HttpUtil.reportTimeCost with an empty params
 * string.
 */
package com.galmera.android.utils.net;

import android.content.Context;

import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.google.utils.ThreadUtil;

import java.io.IOException;
import java.util.Map;

public class GLRequest implements Runnable {
    private static final String TAG = "GLRequest";
    public final static String GET = "get";
    private final String uri;
    private final Map<String, String> mapHeader;
    private Context context;

    /**
     * mapHeader must not be null, since HttpConnecter.get iterates over it.
     */
    public GLRequest(Context context, String uri, Map<String, String> mapHeader) {
        this.context = context;
        this.uri = uri;
        this.mapHeader = mapHeader;
    }

    @Override
    public void run() {
        final long currentTimeMillis = System.currentTimeMillis();
        String response = null;
        try {
            Log.debug(TAG, "uri: " + uri);
            response = HttpConnecter.get(uri, this.mapHeader);
            Log.debug(TAG, "response: " + response);
        } catch (final IOException e) {
            ThreadUtil.runOnUiThread(context, () -> {
                // Here onFailure runs before the report, while the null-response path reports
                // first.
                onFailure(null);
                HttpUtil.reportTimeCost(context, uri, "", "", currentTimeMillis, -10869791, null, "http error: " + e.getMessage());

            });
            Log.debug(TAG, e.getMessage());
            return;
        }

        final String responseText = response;
        // HttpConnecter.get returns null for a non-2xx status, so that case lands here.
        if (responseText == null) {
            Log.debug(TAG, "response data is null.");
            ThreadUtil.runOnUiThread(context, () -> {
                HttpUtil.reportTimeCost(context, uri, "", "", currentTimeMillis, -10869792, null, "response data is null.");
                onFailure(null);
            });
            return;
        }

        if (responseText == null || !responseText.startsWith("{") || !responseText.endsWith("}")) {
            ThreadUtil.runOnUiThread(context, () -> {
                onFailure(null);
                HttpUtil.reportTimeCost(context, uri, "", "", currentTimeMillis, -10869794, responseText, "response data is not json format.");

            });
            Log.debug(TAG, "response data is not json format.");
        } else {
            final Map<String, String> result = JsonUtil.bindDataToModel(responseText);
            if (result == null) {
                // A parse failure calls onFailure on the UI thread and is reported, like the others.
                ThreadUtil.runOnUiThread(context, () -> {
                    onFailure(null);
                    HttpUtil.reportTimeCost(context, uri, "", "", currentTimeMillis, -10869794, responseText, "response data is not json format.");
                });
            } else {
                final String code = result.get("code");
                // Only "0" succeeds; a missing code is null and goes to onFailure with the map.
                if ("0".equals(code)) {
                    ThreadUtil.runOnUiThread(context, () -> {
                        onSuccess(result);
                        HttpUtil.reportTimeCost(context, uri, "", code, currentTimeMillis, 0, responseText, result.get("message"));
                    });
                } else {
                    ThreadUtil.runOnUiThread(context, () -> {
                        onFailure(result);
                        HttpUtil.reportTimeCost(context, uri, "", code, currentTimeMillis, -10869793, responseText, result.get("message"));

                    });
                }
            }
        }
    }

    protected void onSuccess(final Map<?, ?> result) {

    }

    protected void onFailure(final Map<?, ?> result) {

    }
}
