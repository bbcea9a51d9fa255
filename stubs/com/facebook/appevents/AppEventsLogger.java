// Stand-in for the Facebook SDK's AppEventsLogger: makes an app's events (a purchase, with its
// amount, currency and parameters) into the SDK's event form. The stand-in sends nothing to
// Facebook: each event goes to the Android log under the tag "AppEvents", as the SDK's own
// app-event logging shows it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEvents";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Logs a purchase of this amount; the currency's code joins the parameters. Without an amount
     * or a currency nothing is logged, and the log says why.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null) {
            Log.e(TAG, "purchaseAmount cannot be null");
            return;
        }
        if (currency == null) {
            Log.e(TAG, "currency cannot be null");
            return;
        }
        Bundle eventParameters = parameters == null ? new Bundle() : parameters;
        eventParameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), eventParameters);
    }

    private void logEvent(String eventName, double valueToSum, Bundle parameters) {
        try {
            JSONObject event = new JSONObject()
                    .put("_eventName", eventName)
                    .put("_logTime", System.currentTimeMillis() / 1000)
                    .put("_valueToSum", valueToSum);
            for (String key : parameters.keySet()) {
                event.put(key, String.valueOf(parameters.get(key)));
            }
            Log.i(TAG, "Created app event for " + packageName + ": " + event);
        } catch (JSONException e) {
            Log.e(TAG, "Cannot make the app event " + eventName + ": " + e.getMessage());
        }
    }
}
