/*
 * Each instance wraps one GaeaGameFaceBookShareUtil bound to the given Activity and callback,
 * while all instances share the one static CallbackManager. The two share methods only pass their
 * argument through. A context that is not an Activity fails the cast in the constructor with
 * ClassCastException.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;

/**
 * A share to Facebook through the Facebook share dialog (GaeaGameFaceBookShareUtil). The share's
 * result arrives through mCallbackManager, to which GaeaGameShare.gaeaOnActivityResult forwards the
 * activity's results. The context must be an Activity.
 */
public class GaeaGameFBShare {
    /** Made by the first share, dropped by GaeaGameShare.gaeaSDKonDestory. */
    public static CallbackManager mCallbackManager;

    private final GaeaGameFaceBookShareUtil shareUtil;

    public GaeaGameFBShare(Context context, IGaeaShareCallbackListener gameShareCallBack) {
        // Reused across shares so that forwarded results reach a registered callback; a new one is
        // made only after it was dropped.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        shareUtil = new GaeaGameFaceBookShareUtil((Activity) context, mCallbackManager, gameShareCallBack);
    }

    /**
     * Shares the link; an empty one shares GaeaConfig.shareLinkUrl.
     */
    public void shareLink(String link) {
        shareUtil.show(link);
    }

    public void sharePhoto(Bitmap bitmap) {
        shareUtil.sharePhoto(bitmap);
    }
}
