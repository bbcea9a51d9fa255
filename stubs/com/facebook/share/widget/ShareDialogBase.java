// Stand-in for the Facebook SDK's share dialogs (ShareDialog, MessageDialog): show() opens the
// share screen, which answers at once through the activity's onActivityResult; the host forwards
// it to the CallbackManager, which reports success (or the content's problem as an error) to the
// registered callback. Accounts.cancelNext/failNext("facebook", ...) make the next share cancel or
// fail.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public abstract class ShareDialogBase {
    private final Activity activity;
    private final int requestCode;

    protected ShareDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The kinds of content the share screen can show. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(requestCode, (resultCode, data) -> {
            if (FacebookSdk.dispatch(resultCode, data, callback)) {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareContent content) {
        String problem = content.problem();
        Intent answer = problem == null
                ? new Intent()
                : new Intent().putExtra("error", problem);
        FacebookSdk.answer(activity, requestCode, answer);
    }
}
