/*
 * Small helpers shared by the SDK screens: a loading dialog, reading of the manifest's application
 * meta-data, and an MD5 digest. getApplicationMetaData builds on getAppMetaData, so both give null
 * in the same cases.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welbetec.gaeagame.lib.util.MD5Util;

public class GameUtils {

    /**
     * A loading dialog with the message; it is not shown yet, and only code can close it.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The value of the manifest's application meta-data of that name, or null.
     */
    public static Object getAppMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A null bundle (an app with no meta-data) and a missing key both give null, so
            // callers cannot tell these two apart.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The application meta-data of that name as text, or null.
     */
    public static String getApplicationMetaData(Context context, String key) {
        Object value = getAppMetaData(context, key);
        // A number or boolean in the manifest comes back as its text: an integer 100 gives "100".
        return value == null ? null : value.toString();
    }

    /**
     * Delegates to MD5Util.MD5; callers get whatever digest text that returns.
     */
    public static String md5_32(String text) {
        return MD5Util.MD5(text);
    }
}
