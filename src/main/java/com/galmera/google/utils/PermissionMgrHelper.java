/*
 * Forwards a runtime permission request to ActivityCompat; the result arrives through the
 * activity's onRequestPermissionsResult callback.
 */
package com.galmera.google.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionMgrHelper {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
