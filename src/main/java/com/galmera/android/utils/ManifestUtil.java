/*
 * Reads one entry from the application's own manifest meta-data as text. Every failure (no
 * context, an unknown package, no bundle, a missing key) comes back as the same "", so callers
 * test one value only. getMarketCode applies this lookup to the market code key, using the context
 * EnvUtil holds.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class ManifestUtil {
    /**
     * Meta-data key that holds the store (market) code passed to the game after login.
     */
    public static final String MARKET_CODE = "marketCode";

    /**
     * The value as text (numeric values too); "" when the key or the context is missing.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle at
            // all.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return "";
            }
            // A numeric manifest value such as 1001 comes back from the bundle as an Integer, and
            // String.valueOf turns it into "1001".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The market code from the meta-data of the context kept by EnvUtil; "" when there is none.
     */
    public static String getMarketCode() {
        // If EnvUtil gives null, the null check in getMetaData turns this into "".
        return getMetaData(EnvUtil.getApplicationContext(), MARKET_CODE);
    }
}
