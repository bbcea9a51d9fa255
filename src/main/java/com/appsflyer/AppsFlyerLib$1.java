/*
 * Implements t.c for AppsFlyerLib. One callback merges an incoming map into the attribution map it
 * was built with, then forwards the merged map to AppsFlyerLib.access$3000 as JSON and to
 * AppsFlyerLib.access$3100. The other callback acts only when AppsFlyerLib.ॱˊ is set: it forwards
 * the map and passes the string to onAttributionFailure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements t.c {
    private AppsFlyerLib appsFlyerLib;
    /**
     * The constructor keeps the caller's map rather than a copy, so entries merged by ˊ are
     * visible to whoever passed it in.
     */
    private Map attributionData;
    /**
     * Held weakly so this callback does not keep the Context alive; get() may return null, and
     * sendDeeplinkAttribution checks for that.
     */
    private WeakReference contextReference;

    AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = map;
        this.contextReference = weakReference;
    }

    private void sendDeeplinkAttribution(Map<String, String> map) {
        // Once the Context has been collected, nothing is sent.
        if (this.contextReference.get() != null) {
            String jSONObject = new JSONObject(map).toString();
            AppsFlyerLib.access$3000((Context) this.contextReference.get(), "deeplinkAttribution", jSONObject);
        }
    }

    // Conversion data received: merge it into the attribution data and report it.
    @Override
    public final void ˊ(Map<String, String> map) {
        // Incoming keys overwrite existing ones: {a=1} merged with {a=2, b=3} becomes {a=2, b=3}.
        for (String str : map.keySet()) {
            this.attributionData.put(str, map.get(str));
        }
        sendDeeplinkAttribution(this.attributionData);
        AppsFlyerLib.access$3100(this.attributionData);
    }

    // Conversion data request failed.
    @Override
    public final void ˏ(String str) {
        if (AppsFlyerLib.ॱˊ != null) {
            sendDeeplinkAttribution(this.attributionData);
            AppsFlyerLib.ॱˊ.onAttributionFailure(str);
        }
    }
}
