/*
 * Sends game events to AppsFlyer. Each method builds a map keyed by AppsFlyer's predefined
 * parameter names, logs it, and passes it to trackEvent of the AppsFlyerLib singleton.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's events for ad attribution, sent to AppsFlyer.
 */
public class GaeaGameADUtil {
    private static final String TAG = "GaeaGameADUtil";

    /**
     * An event that the game names (contentID), with its content type, currency and price.
     */
    public static void setCustomEvent(Context context, String contentID, String contentType, String currency, String price) {
        // The event's name is contentID itself, so the game chooses it. The price goes in as text,
        // not a number, and a null argument is put into the map as null.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.PRICE, price);
        GaeaLog.i(TAG, "custom event " + contentID + " " + values);
        AppsFlyerLib.getInstance().trackEvent(context, contentID, values);
    }

    /**
     * A paid order: the pay channel, the product, the order, its price and currency.
     */
    public static void setPurcharseEvent(Context context, String payChannel, String productId, String orderId, String price, String currency) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(AFInAppEventParameterName.AF_CHANNEL, payChannel);
        values.put(AFInAppEventParameterName.CONTENT_ID, productId);
        values.put(AFInAppEventParameterName.RECEIPT_ID, orderId);
        // The price is sent under the revenue parameter, which AppsFlyer counts as the event's
        // revenue.
        values.put(AFInAppEventParameterName.REVENUE, price);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        GaeaLog.i(TAG, "purchase event " + values);
        // Uses AppsFlyer's standard purchase event name rather than a name chosen by the game.
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, values);
    }
}
