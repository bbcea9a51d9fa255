/*
 * Wraps the Facebook SDK ShareDialog and Android send intents so an Activity can share a link, a
 * photo, a video or a fixed Open Graph story. Each instance share method first calls
 * facebookShare(), which builds a new ShareDialog on mActivity and registers a logging callback on
 * the caller's CallbackManager. That callback passes each result to shareCallback, which turns it
 * into onSuccess with the post id or onError(-1, ...) on the IGaeaShareCallbackListener when one
 * is set. The static sharePhoto and shareVideo skip the SDK, start a chooser intent, and report
 * nothing to any listener.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.ShareParams;

import java.util.ArrayList;

/**
 * this is a facebook share class<br>
 *
 * call {@link #shareLink(ShareParams) shareLink()} facebook share content.<br>
 */
public class GaeaGameFaceBookShareUtil {

    public static final String TAG = "GaeaGameFaceBookShareUtil";

    public static final int SHARE_REQUEST_CODE = 0x111;

    Activity mActivity;

    /**
     * Owned by the caller; each dialog built in facebookShare() registers its callback here, so
     * results arrive only through the activity results the caller passes into this same manager.
     */
    CallbackManager mCallbackManager;

    /**
     * Replaced by a new dialog on every facebookShare() call, so the dialog being shown is always
     * the one whose callback was registered last.
     */
    ShareDialog shareDialog;

    /**
     * Rebuilt at the start of each shareLink() call; it is read only inside that call.
     */
    private ShareLinkContent.Builder shareLinkContentBuilder;

    /**
     * Forwards Facebook results to mPlatformActionListener, with cancel reported as error -1. The
     * logging callback built in facebookShare() passes the dialog's results on to it.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            GaeaLog.d(TAG, "Canceled");
            // The listener is used here without a null check; the wrapper registered in
            // facebookShare() calls into shareCallback only when mPlatformActionListener is
            // non-null.
            mPlatformActionListener.onError(-1, "cancel");
        }

        @Override
        public void onError(FacebookException error) {
            GaeaLog.d(TAG, String.format("Error: %s", error.toString()));
            mPlatformActionListener.onError(-1, error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            GaeaLog.d(TAG, "Success!");
            mPlatformActionListener.onSuccess(result.getPostId());
        }
    };

    /**
     * facebook share helper without a share callback
     *
     * @param mActivity
     * @param mCallbackManager
     */
    public GaeaGameFaceBookShareUtil(Activity mActivity, CallbackManager mCallbackManager) {
        // Leaves shareDialog and the listener unset; every share method builds its own dialog, and
        // results are only logged until setPlatformActionListener is called.
        this.mCallbackManager = mCallbackManager;
        this.mActivity = mActivity;
    }

    /**
     * facebook share helper; creates the share dialog right away
     *
     * @param mActivity
     * @param mCallbackManager
     * @param mGaeaShareCallbackListener
     */
    public GaeaGameFaceBookShareUtil(Activity mActivity, CallbackManager mCallbackManager, IGaeaShareCallbackListener mGaeaShareCallbackListener) {
        this.mCallbackManager = mCallbackManager;
        this.mPlatformActionListener = mGaeaShareCallbackListener;
        this.mActivity = mActivity;
        // Builds a dialog at once, although each share call builds a fresh one before showing.
        facebookShare();
    }
    /**
     * Gets every error and success report, when one is set.
     */
    IGaeaShareCallbackListener mPlatformActionListener;
    /**
     * facebook share dialog
     */
    private void facebookShare() {
        GaeaLog.i(TAG,"facebookShare");
        // mActivity must be set before this runs, which both constructors do before any share call
        // can reach here.
        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GaeaLog.i(TAG, "publish cancelled");
                // These null checks let shares go ahead with no listener, because shareCallback
                // assumes one is set.
                if (mPlatformActionListener != null) shareCallback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                GaeaLog.i(TAG, "cancelled");
                if (mPlatformActionListener != null) shareCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                GaeaLog.e(TAG, "error");
                if (mPlatformActionListener != null) shareCallback.onError(error);
            }
        });
    }

    //-------------pic------------
    public static void sharePhoto(Context context, Uri uri) {
        try {
            Intent facebookshare = new Intent();
            facebookshare.setAction(android.content.Intent.ACTION_SEND);
            facebookshare.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            facebookshare.setType("image/*");
            facebookshare.setPackage("com.facebook.katana");
            context.startActivity(Intent.createChooser(facebookshare,
                    "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
        }
    }
    /**
     * Same flow as sharePhoto(Context, Uri) but with a video MIME type.
     */
    public static void shareVideo(Context context, Uri uri) {
        try {
            Intent facebookshare = new Intent();
            facebookshare.setAction(android.content.Intent.ACTION_SEND);
            facebookshare.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            facebookshare.setType("video/*");
            facebookshare.setPackage("com.facebook.katana");
            context.startActivity(Intent.createChooser(facebookshare,
                    "Share to"));
        } catch (Exception e) {
            GaeaLog.e(TAG, e.getMessage());
        }
    }

    /**
     * May be called at any time, since the callbacks read this field when they fire rather than
     * when the dialog is built.
     */
    public void setPlatformActionListener(IGaeaShareCallbackListener platformActionListener) {
        this.mPlatformActionListener = platformActionListener;
    }

    /**
     * share Photo
     *
     * @param mBitmap
     */
    public void sharePhoto(Bitmap mBitmap) {
        try {

            // A null bitmap is rejected before any dialog is built and is reported as error -1.
            if (mBitmap == null) {
                if (mPlatformActionListener != null) mPlatformActionListener.onError(-1, "Please put your photo!");
                return;
            }

            facebookShare();

            // Its return value is not read; the canShow checks below decide whether anything is
            // shown.
            GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana");

            // The gate tests link-content support; when it fails, nothing is shown and no callback
            // fires.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                GaeaLog.i(TAG,"sharePhoto show");
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(mBitmap)
                        .build();
                ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
                photos.add(photo);
                SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(photos).build();

                // Native mode is checked but the dialog opens in AUTOMATIC mode, which lets the
                // SDK choose; if native can't show, the listener gets an error asking the user to
                // open the Facebook app.
                if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
                    GaeaLog.i(TAG,"show sharePhoto");
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                } else {
                    if (mPlatformActionListener != null) mPlatformActionListener.onError(-1, "Please Open your Facebook, First");
                }

            }


        } catch (Exception e) {
            // Any exception thrown while building or showing the dialog is sent as error -1 with
            // its message.
            if (mPlatformActionListener != null) mPlatformActionListener.onError(-1, e.getMessage());
        }

    }

    /**
     * share link
     *
     * @param shareText The link content url.
     */
    public void show(String shareText) {

        try {
            // Empty text falls back to GaeaConfig.shareLinkUrl, which is then parsed as the link
            // to share.
            if (GaeaGameStringUtil.isEmpty(shareText)) {
                shareText = GaeaConfig.shareLinkUrl;
            }
            facebookShare();

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                GaeaLog.i(TAG,"show");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareText))
                        .build();

                // Unlike sharePhoto, this both checks and shows in NATIVE mode, so the web form of
                // the dialog is never used here.
                if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
                    GaeaLog.i(TAG,"show NATIVE");
                    shareDialog.show(content, ShareDialog.Mode.NATIVE);
                } else {
                    if (mPlatformActionListener != null) mPlatformActionListener.onError(-1, "Please Open your Facebook, First");
                }
            }
        } catch (Exception e) {
            if (mPlatformActionListener != null) mPlatformActionListener.onError(-1, e.getMessage());
        }
    }

    /**
     * facebook share {@link ShareDialog} object
     *
     * @param shareParams share options for {@link ShareLinkContent} object
     */
    public void shareLink(ShareParams shareParams) {
        // A null shareParams throws inside the try and is reported as error -1 with the
        // exception's message.
        try {
        GaeaLog.i(TAG,"show");
        facebookShare();
        shareLinkContentBuilder = new ShareLinkContent.Builder();
        // Title, image and description are set only when non-empty; the content URL is always set,
        // falling back to the Facebook apps address, so the built content always has a link.
        if (!GaeaGameStringUtil.isEmpty(shareParams.getTitle())) {
            shareLinkContentBuilder.setContentTitle(shareParams.getTitle());
        }
        if (!GaeaGameStringUtil.isEmpty(shareParams.getImageUrl())) {
            shareLinkContentBuilder.setImageUrl(Uri.parse(shareParams.getImageUrl()));
        }

        if (!GaeaGameStringUtil.isEmpty(shareParams.getDescription())) {
            shareLinkContentBuilder.setContentDescription(shareParams.getDescription());
        }
        if (!GaeaGameStringUtil.isEmpty(shareParams.getContentUrl())) {
            shareLinkContentBuilder.setContentUrl(Uri.parse(shareParams.getContentUrl()));
        }else {
            shareLinkContentBuilder.setContentUrl(Uri.parse("https://APPS.FACEBOOK.COM"));
        }

        ShareLinkContent content = shareLinkContentBuilder.build();

        // If link content can't be shown, the method returns without telling the listener.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Shows on the dialog built by facebookShare() above, whose callback reports success,
            // cancel and errors to the listener.
            shareDialog.show(content);
        }
            } catch (Exception e) {
                if (mPlatformActionListener != null) mPlatformActionListener.onError(-1, e.getMessage());
            }
    }

    /**
     * Posts a fixed sample book story and takes no parameters; it has no try block, so SDK
     * exceptions propagate to the caller.
     */
    public void shareGraph(){
        GaeaLog.i("GaeaGameFaceBookShare", "graphShare show");
        facebookShare();

        GaeaLog.i("GaeaGameFaceBookShare"," AccessToken.getCurrentAccessToken() :" +AccessToken.getCurrentAccessToken());
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "books.book")
                .putString("og:title", "A Game of Thrones")
                .putString("og:description", "In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
                .putString("books:isbn", "0-553-57340-3")
                .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("books.reads")
                .putObject("book", object)
                .build();

        // The preview property name points at the "book" key that was put on the action above.
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("book")
                .setAction(action)
                .build();

        shareDialog.show(content);

    }
}
