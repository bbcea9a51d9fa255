/*
 * Builds one header set and posts it to one of two endpoints under Domain.HOST, the product list
 * or the area list. The header set holds the app id and app version from Environment and the
 * channel from the manifest's GAMEPLUS_CHANNEL meta-data. Results go straight to the caller's
 * handler; GHCApi calls these methods only after Config reports a finished init.
 */
package com.galmera.ghomecore;

import android.app.Activity;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.HashMap;
import java.util.Map;

public class MyGHomeCore {

    public static final String TAG = "GHome-GHCore-MyGHomeCore";

    public static void queryProductInfo(Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "queryProductInfo");
        Map<String, String> header = new HashMap<>();
        // A missing app id or version config is sent as an empty header value instead of failing
        // the request.
        header.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        header.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        header.put("X-Channel", ManifestUtil.getMetaData(activity, "GAMEPLUS_CHANNEL"));
        // Domain.HOST is read at call time, so a host set through GHCApi before this call is the
        // one used.
        GHomeRequest.Post(activity, Domain.HOST + "/fh/basic/getProductList", header, handler, true);
    }

    public static void queryAreaInfo(Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "queryAreaInfo");
        Map<String, String> header = new HashMap<>();
        header.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        header.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        header.put("X-Channel", ManifestUtil.getMetaData(activity, "GAMEPLUS_CHANNEL"));
        GHomeRequest.Post(activity, Domain.HOST + "/fh/basic/getarealist", header, handler, true);
    }
}
