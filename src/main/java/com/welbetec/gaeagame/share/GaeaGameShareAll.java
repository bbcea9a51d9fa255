/*
 * Every share here builds one ACTION_SEND intent that carries the file as EXTRA_STREAM, wraps it
 * in a chooser and reports to the callback before send returns. Success means only that the
 * chooser started; whether the person finished sharing is never known here. The photo and video
 * calls differ only by MIME type.
 */
package com.welbetec.gaeagame.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Shares a photo or video with any app that takes it (ACTION_SEND through the system chooser).
 * The callback, when given, hears that the share was handed on, or why it could not be.
 */
public class GaeaGameShareAll {
    private static final String TAG = "GaeaGameShareAll";

    public static void sharePhoto(Context context, Uri imageUri, IGaeaShareCallbackListener callback) {
        send(context, imageUri, "image/*", null, callback);
    }

    public static void shareVideo(Context context, Uri videoUri, IGaeaShareCallbackListener callback) {
        send(context, videoUri, "video/*", null, callback);
    }

    /**
     * Sends the file to the app of that package, or, for a null package, to the one chosen.
     */
    public static void send(Context context, Uri uri, String type, String packageName, IGaeaShareCallbackListener callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(type);
        // Lets the receiving app read a content URI it holds no permission for on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            // startActivity returns once the chooser is launched, so onSuccess follows at once
            // with the URI as text.
            context.startActivity(Intent.createChooser(intent, "Share to"));
            if (callback != null) {
                callback.onSuccess(uri.toString());
            }
        } catch (ActivityNotFoundException e) {
            GaeaLog.e(TAG, e.getMessage());
            if (callback != null) {
                callback.onError(GaeaGameShare.SHARE_APP_UNINSTALL, e.getMessage());
            }
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
            if (callback != null) {
                callback.onError(GaeaGameShare.SHARE_ERROR, e.getMessage());
            }
        }
    }
}
