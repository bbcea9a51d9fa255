/*
 * Answers two questions about connectivity. The type name comes from the first element of
 * MiscInfo.getNetworkStatus, and ConnectivityManager reports whether the active network is down.
 */
package com.tellanix.ghomelog.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellanix.ghomelog.model.MiscInfo;

/**
 * Network state for the records and the uploader.
 */
public class NetworkChecker {

    /**
     * "Wi-Fi", "2G/3G" or "" (unknown or not connected).
     */
    public static String getNetTypeName(Context context) {
        return MiscInfo.getNetworkStatus(context)[0];
    }

    /**
     * True only when the device is known to have no connection; a null context or a missing
     * permission counts as online, so the upload is tried.
     */
    public static boolean isOffline(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without the service the state is unknown, which counts as online.
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one not yet connected, means offline.
            return info == null || !info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }
}
