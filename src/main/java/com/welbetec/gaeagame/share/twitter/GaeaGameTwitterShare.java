/*
 * All three entry points funnel into share, which stores the callback statically and asks
 * GaeaGameTwitterHttpRequest for a request token. On success it opens the share screen on the main
 * thread, with a flag that tells the screen what to post. Only the one of photos or video that
 * matches the flag is non-null. Errors go to the stored callback, so a second share started before
 * the first answers takes over its reports.
 */
package com.welbetec.gaeagame.share.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.util.ArrayList;

/**
 * Shares to Twitter: gets a request token, then shows Twitter's authorize page in
 * GaeaGameTwitterHttpShareObject, which posts the text (and the photos or the video) with
 * twitter4j once the person allowed it. The context must be an Activity.
 */
public class GaeaGameTwitterShare {
    private static final String TAG = "GaeaGameTwitterShare";
    /**
     * Passed through to GaeaGameTwitterHttpShareObject, which picks what to post by it.
     */
    private static final int FLAG_TEXT = 0;
    private static final int FLAG_PHOTO = 1;
    private static final int FLAG_VIDEO = 2;

    /** The callback of the share in progress. */
    public static IGaeaShareCallbackListener gaeaGameShareCallback;

    public static void twitterShareText(Context context, String text, IGaeaShareCallbackListener callback) {
        share(context, text, null, null, FLAG_TEXT, callback);
    }

    /**
     * @param photos paths of the image files
     */
    public static void twitterSharePhoto(Context context, String text, ArrayList<String> photos, IGaeaShareCallbackListener callback) {
        share(context, text, photos, null, FLAG_PHOTO, callback);
    }

    /**
     * @param video path of the video file
     */
    public static void twitterShareVideo(Context context, String text, String video, IGaeaShareCallbackListener callback) {
        share(context, text, null, video, FLAG_VIDEO, callback);
    }

    private static void share(final Context context, final String text, final ArrayList<String> photos,
                              final String video, final int flag, IGaeaShareCallbackListener callback) {
        gaeaGameShareCallback = callback;
        GaeaGameTwitterHttpRequest.requestToken(new GaeaGameTwitterHttpRequest.RequestListener() {
            @Override
            public void onAuthorizeUrl(final String authorizeUrl) {
                // onAuthorizeUrl arrives on the request's thread, and the screen is UI, so it is
                // built on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The context is cast only here, so a context that is not an Activity
                        // fails on the main thread, after the token request.
                        new GaeaGameTwitterHttpShareObject((Activity) context, authorizeUrl, text, photos, video, flag).show();
                    }
                });
            }

            @Override
            public void onError(String message) {
                GaeaLog.e(TAG, "request token failed: " + message);
                // Uses the static field, so the callback of the latest share hears the error.
                gaeaGameShareCallback.onError(GaeaGameShare.SHARE_ERROR, message);
            }
        });
    }
}
