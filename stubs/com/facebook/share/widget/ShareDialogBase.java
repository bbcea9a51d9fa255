// Stand-in for the Facebook SDK's share dialogs (ShareDialog, MessageDialog): show() opens the
// share screen, which answers at once through the activity's onActivityResult; the host forwards
// it to the CallbackManager, which reports success (or the content's problem as an error) to the
// registered callback. A share to the feed by a person signed in through Facebook (a current
// AccessToken) gives the new post's id. Accounts.cancelNext/failNext("facebook", ...) make the
// next share cancel or fail.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.concurrent.atomic.AtomicLong;

import standin.Accounts;

public abstract class ShareDialogBase {
    /** The number of the last post made through a share screen. */
    private static final AtomicLong lastPost = new AtomicLong();

    protected final Activity activity;
    private final int requestCode;
    private final boolean posts;

    /** {@code posts}: whether a share through this dialog makes a post (a message does not). */
    protected ShareDialogBase(Activity activity, int requestCode, boolean posts) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.posts = posts;
    }

    /** The kinds of content the share screen can show. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Checks only the content's class, and the SDK's check also takes other kinds, such as
        // video content.
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareOpenGraphContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(requestCode, (resultCode, data) -> {
            if (FacebookSdk.dispatch(resultCode, data, callback)) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
            }
        });
    }

    public void show(ShareContent content) {
        String problem = content.problem();
        Intent answer = problem == null
                ? new Intent()
                : new Intent().putExtra("error", problem);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (problem == null && posts && token != null) {
            answer.putExtra("post_id", token.getUserId() + "_" + lastPost.incrementAndGet());
        }
        FacebookSdk.answer(activity, requestCode, answer);
    }

    /** Reports an error to the registered callback without opening a share screen. */
    protected void fail(String error) {
        Accounts.deliver(activity, requestCode, Activity.RESULT_OK, new Intent().putExtra("error", error));
    }
}
