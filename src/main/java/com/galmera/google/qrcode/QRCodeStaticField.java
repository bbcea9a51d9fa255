/*
 * Static state shared by the scanner and confirm dialog: caller activity, result callback, and the
 * scene sent with every request.
 */
package com.galmera.google.qrcode;

import android.app.Activity;

import com.galmera.google.api.IGHomeApi;

import java.lang.ref.SoftReference;

public class QRCodeStaticField {
    public static SoftReference<Activity> qrcodeActivity  = null;
    public static SoftReference<IGHomeApi.Callback> qrcodeCallback  = null;
    public static String qrcodeExtend = "sdkQrCodeLogin";

}
