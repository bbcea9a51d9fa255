/*
 * Routes text, link and image shares to the system chooser, Facebook, Messenger or WhatsApp, and
 * reports each outcome through a GShareListener. init stores the host Activity softly and creates
 * the CallbackManager. Each share method then validates the channel and payload and checks through
 * checkInstall that the target app is present. It then either hands the content to ShareUtil or
 * opens a Facebook SDK ShareDialog or MessageDialog. ShareUtil paths report success right after
 * the hand-off, while dialog paths report later through a FacebookCallback, which fires only once
 * the host forwards its results to onActivityResult. All state is static, so one Activity and one
 * CallbackManager serve every call.
 */
package com.velrizo.google.gshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velrizo.google.gshare.listener.GShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

public class GShare {

    public static final String TAG = "GHome.GShare";

    /**
     * Held through a SoftReference so this static field does not by itself keep the Activity
     * alive; every share path dereferences get() directly, so init must be called with the current
     * Activity before any share.
     */
    private static SoftReference<Activity> m_context = null;

    public static final int REQUEST_SHARE_CODE = 100000+10;

    /**
     * Shared by every Facebook and Messenger dialog; it is created in init and lazily in
     * shareUrlWithChannel but not in shareImageWithChannel, and dialog outcomes reach the listener
     * only when results are forwarded into this instance.
     */
    private static CallbackManager callbackManager;

    /**
     * Holds the last image decoded for a Facebook or Messenger share; each such share overwrites
     * it before building its SharePhotoContent.
     */
    private static SharePhoto photo;

    /**
     * These package names serve both to find the app in checkInstall and to target the ShareUtil
     * intents at it.
     */
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * 初始化
     * */
    public static void init(Activity context) {
        // Calling init again replaces both the Activity reference and the CallbackManager.
        m_context = new SoftReference<Activity>(context);
        callbackManager = CallbackManager.Factory.create();
        // ShareUtil receives the Activity here, which is why its static share methods are later
        // called without a context argument.
        ShareUtil.getInstance(m_context.get());
    }

    /**
     * 分享文本
     * */
    public static void shareTextWithChannel(GShareChannel channel, String text, GShareListener shareListener) {
        // Checks run in the order channel then text, and each failure reports one result code and
        // stops; for example, a null channel with empty text reports only UnknowChannel.
        if (!channelCheck(channel)) {
            shareListener.onResult(channel, GShareResultCode.GShareResultUnknowChannel, "未知渠道");
        }else if (!stringCheck(text)) {
            shareListener.onResult(channel, GShareResultCode.GShareResultTextNull,"分享文本为空");
        }else {
            boolean isInstall = false;
            // The system chooser skips the install check and is given no target package.
            if (channel == GShareChannel.GHShareChannelSystem) {
                ShareUtil.shareText(null,null,text);
            }else if(channel == GShareChannel.GHShareChannelFacebook){
                shareListener.onResult(channel, GShareResultCode.GShareResultIDisableShareType,"渠道不支持该分享");
                return;
            }else if(channel == GShareChannel.GHShareChannelMessenger){
                // When checkInstall returns false it has already sent NotInstall or Error to the
                // listener, so returning here avoids a second result.
                isInstall = checkInstall(channel, shareListener);
                if (!isInstall) {
                    return;
                }
                ShareUtil.shareText(MESSENGER_PACKAGE,null, text);
            }else if(channel == GShareChannel.GHShareChannelWhatsApp){
                isInstall = checkInstall(channel, shareListener);
                if (!isInstall) {
                    return;
                }
                ShareUtil.shareText(WHATSAPP_PACKAGE,null, text);
            }
            // Reached for System, Messenger and WhatsApp; success is reported as soon as ShareUtil
            // returns, not when the user finishes sharing.
            shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");

        }
    }

    /**
     * 分享链接
     * */
    public static void shareUrlWithChannel(final GShareChannel channel, String text, String url, final GShareListener shareListener) {
        // Only url must be non-empty; text may be null or empty and is passed on as the quote or
        // extra text, while the Facebook and Messenger fallbacks drop it.
        if (!channelCheck(channel)) {
            shareListener.onResult(channel, GShareResultCode.GShareResultUnknowChannel, "未知渠道");
        }else if (!stringCheck(url)) {
            shareListener.onResult(channel, GShareResultCode.GShareResultURLNull,"分享链接为空");
        }else {
            // Recreated here if init was skipped, because both dialog branches below register on
            // it.
            if (null == callbackManager) {
                callbackManager = CallbackManager.Factory.create();
            }

            if (channel == GShareChannel.GHShareChannelSystem) {
                ShareUtil.shareUrl(null, text, url);
                shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
            }else if (channel == GShareChannel.GHShareChannelFacebook) {
                if(checkInstall(channel, shareListener)){
                    ShareDialog shareDialog = new ShareDialog(m_context.get());
                    // With a dialog shown, this branch reports nothing itself; the outcome reaches
                    // shareListener only through this callback, after the host forwards its
                    // activity result via onActivityResult.
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                        }

                        @Override
                        public void onCancel() {
                            shareListener.onResult(channel, GShareResultCode.GShareResultCancel,"CANCEL");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultError,error.getMessage());
                        }
                    });

                    // When the SDK cannot present link content, the link goes to the Facebook app
                    // through ShareUtil without the text, and success is reported at once.
                    boolean canShowType = ShareDialog.canShow(ShareLinkContent.class);
                    if (canShowType) {
                        // If the Facebook app has a launch intent, it is started before the dialog
                        // is shown; a null intent just skips that step.
                        Intent intent = m_context.get().getPackageManager().getLaunchIntentForPackage(FACEBOOK_PACKAGE);
                        if(intent != null) {
                            m_context.get().startActivity(intent);
                        }
                        // Uri.parse does not validate its input, so any non-empty url string
                        // reaches the dialog as the content URL.
                        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(text).build());
                    } else {
                        ShareUtil.shareUrl(FACEBOOK_PACKAGE, null, url);
                        shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                    }
                }
            } else if (channel == GShareChannel.GHShareChannelMessenger) {
                if(checkInstall(channel, shareListener)){
                    // Same flow as the Facebook branch, but through MessageDialog and without
                    // launching the app first.
                    MessageDialog messageDialog = new MessageDialog(m_context.get());
                    messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                        }

                        @Override
                        public void onCancel() {
                            shareListener.onResult(channel, GShareResultCode.GShareResultCancel,"CANCEL");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultError,error.getMessage());
                        }
                    });
                    boolean canShowType = MessageDialog.canShow(ShareLinkContent.class);
                    if (canShowType) {
                        messageDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(text).build());
                    } else {
                        ShareUtil.shareUrl(MESSENGER_PACKAGE, null, url);
                        shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                    }
                }
            } else if (channel == GShareChannel.GHShareChannelWhatsApp) {
                // WhatsApp has no dialog path: text and url go straight to ShareUtil and success
                // is reported immediately.
                if(checkInstall(channel, shareListener)) {
                    ShareUtil.shareUrl(WHATSAPP_PACKAGE, text, url);
                    shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                }
            }
        }
    }

    /**
     * 分享图片
     * */
    public static void shareImageWithChannel(final GShareChannel channel, String imagePath, final GShareListener shareListener) {
        // imageCheck requires an existing regular file at imagePath, so a directory or a missing
        // path reports ImageNull.
        if (!channelCheck(channel)) {
            shareListener.onResult(channel, GShareResultCode.GShareResultUnknowChannel, "未知渠道");
        }else if (!imageCheck(imagePath)) {
            shareListener.onResult(channel, GShareResultCode.GShareResultImageNull,"分享图片为空");
        }else {
            // The system chooser receives only the path, with no install check.
            if (channel == GShareChannel.GHShareChannelSystem) {
                ShareUtil.shareImg(null,imagePath);
                shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
            } else if (channel == GShareChannel.GHShareChannelFacebook) {
                if(checkInstall(channel, shareListener)){
                    // The file is opened and decoded before any dialog exists, so an exception
                    // reports Error with its message and returns without showing anything.
                    try {
                        InputStream inputStream = new FileInputStream(imagePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    } catch (Exception e) {
                        shareListener.onResult(channel, GShareResultCode.GShareResultError, e.getMessage());
                        return;
                    }
                    // Registers on callbackManager as left by init or an earlier link share; this
                    // method does not create it.
                    ShareDialog shareDialog = new ShareDialog(m_context.get());
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                        }

                        @Override
                        public void onCancel() {
                            shareListener.onResult(channel, GShareResultCode.GShareResultCancel,"CANCEL");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultError, error.getMessage());
                        }
                    });
                    // Without photo support, the fallback sends the file path to the Facebook app
                    // via ShareUtil and reports success at once.
                    boolean canShowType = ShareDialog.canShow(SharePhotoContent.class);
                    if (canShowType) {
                        Intent intent = m_context.get().getPackageManager().getLaunchIntentForPackage(FACEBOOK_PACKAGE);
                        if(intent != null) {
                            m_context.get().startActivity(intent);
                        }
                        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
                    } else {
                        ShareUtil.shareImg(FACEBOOK_PACKAGE, imagePath);
                        shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                    }
                }
            } else if (channel == GShareChannel.GHShareChannelMessenger) {
                if(checkInstall(channel, shareListener)) {
                    // Mirrors the Facebook image branch, using MessageDialog and not launching the
                    // app first.
                    try {
                        InputStream inputStream = new FileInputStream(imagePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    } catch (Exception e) {
                        shareListener.onResult(channel, GShareResultCode.GShareResultError, e.getMessage());
                        return;
                    }
                    MessageDialog messageDialog = new MessageDialog(m_context.get());
                    messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                        }

                        @Override
                        public void onCancel() {
                            shareListener.onResult(channel, GShareResultCode.GShareResultCancel,"CANCEL");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            shareListener.onResult(channel, GShareResultCode.GShareResultError, error.getMessage());
                        }
                    });
                    boolean canShowType = MessageDialog.canShow(SharePhotoContent.class);
                    if (canShowType) {
                        messageDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
                    } else {
                        ShareUtil.shareImg(MESSENGER_PACKAGE, imagePath);
                        shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                    }
                }
            } else if (channel == GShareChannel.GHShareChannelWhatsApp) {
                // WhatsApp gets the file path directly through ShareUtil, with success reported
                // immediately.
                if(checkInstall(channel, shareListener)) {
                    ShareUtil.shareImg(WHATSAPP_PACKAGE, imagePath);
                    shareListener.onResult(channel, GShareResultCode.GShareResultSuccess,"SUCCESS");
                }
            }
        }
    }


    /**
     * The host Activity must call this from its own onActivityResult so dialog results reach the
     * FacebookCallbacks registered by the share methods; callbackManager must already exist from
     * init or an earlier link share.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only if the channel's package is in the installed-package list; on every false
     * return it has already sent the listener exactly one result, so callers simply return.
     */
    public static boolean checkInstall(final GShareChannel channel, final GShareListener shareListener){
        try {
            // Stays null for the system channel, so no entry can match and the result is App not
            // install.
            String packageName = null;
            if(channel == GShareChannel.GHShareChannelFacebook){
                packageName = FACEBOOK_PACKAGE;
            } else if (channel == GShareChannel.GHShareChannelMessenger) {
                packageName = MESSENGER_PACKAGE;
            } else if (channel == GShareChannel.GHShareChannelWhatsApp) {
                packageName = WHATSAPP_PACKAGE;
            }
            // Flag 0 requests basic PackageInfo only; on newer Android versions the list can be
            // filtered by package visibility rules.
            List<PackageInfo> pinfoList = m_context.get().getPackageManager().getInstalledPackages(0);
            if(pinfoList != null){
                // A list of one or fewer entries is taken to mean the package list cannot be read,
                // and is reported as ChannelNotInstall with a permission message instead of as a
                // missing app.
                if (pinfoList.size() <= 1) {
                    shareListener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall,"Permission not open");
                    return false;
                }
                // Linear scan comparing exact package names; the first match returns true.
                for (int i = 0; i < pinfoList.size(); ++i) {
                    PackageInfo pinfo = pinfoList.get(i);
                    if (pinfo.packageName.equals(packageName)) {
                        return true;
                    } else {
                        continue;
                    }
                }
            }
        } catch(Exception e) {
            // Any exception, including one from a cleared Activity reference, becomes an Error
            // result carrying its message.
            shareListener.onResult(channel, GShareResultCode.GShareResultError,e.getMessage());
            return false;
        }

        // Reached when the list is null or no entry matches.
        shareListener.onResult(channel, GShareResultCode.GShareResultChannelNotInstall,"App not install");
        return false;
    }

    public static boolean channelCheck(GShareChannel channel) {
        // Only null fails, because the expression below names all four GShareChannel constants, so
        // every non-null value passes.
        if (channel == null){return false;}
        return (channel == GShareChannel.GHShareChannelSystem || channel == GShareChannel.GHShareChannelFacebook || channel == GShareChannel.GHShareChannelMessenger || channel == GShareChannel.GHShareChannelWhatsApp);
    }

    public static boolean stringCheck(String text) {
        // TextUtils.isEmpty is already true for null, so this is true exactly for strings of
        // length one or more; whitespace such as " " passes.
        return !((text == null) || TextUtils.isEmpty(text));
    }

    public static boolean imageCheck(String imagePath) {
        // True only when imagePath names an existing regular file; an empty path, a directory, a
        // missing file or an exception from the check all give false.
        if ((imagePath == null) || TextUtils.isEmpty(imagePath)) {return false;}
        try{
            File file = new File(imagePath);
            if (file.isFile()) {
                return true;
            }
        } catch(Exception e) {
            return false;
        }
        return false;
    }

}
