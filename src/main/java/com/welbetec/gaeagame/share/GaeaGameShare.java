/*
 * Static entry point for sharing to Facebook, Instagram, Twitter or the general share path in
 * GaeaGameShareAll. Each method checks its input before handing off to a channel helper. A null
 * callback is logged and the call returns; missing media or text throws NullPointerException; and
 * if the Facebook or Instagram app is missing, a localized toast is shown. gaeaOnActivityResult
 * passes activity results to the Facebook CallbackManager, and gaeaSDKonDestory unregisters and
 * clears the static callbacks that the share helpers keep.
 */
package com.welbetec.gaeagame.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.facebook.GaeaGameFBShare;
import com.welbetec.gaeagame.share.facebook.GaeaGameFaceBookShareUtil;
import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;
import com.welbetec.gaeagame.share.twitter.GaeaGameTwitterShare;

import java.util.ArrayList;

/**
 * sdk分享 外部接口类
 */
public class GaeaGameShare {
    static final String TAG = "GaeaGameShare";
    //分享回调的常量
    public final static int SHARE_SUCCESS = 0;  // 成功
    public final static int SHARE_CANCEL = 1001;    // 取消
    public final static int SHARE_ERROR = 1003;     // 分享错误
    public final static int SHARE_FB_ERROR = 1004; // Facebook Error
    public final static int SHARE_APP_UNINSTALL = 1002; // 分享应用未安装

    //分享渠道常量
    public final static int SHARE_CHNNAL_FACEBOOK = 10001;
    public final static int SHARE_CHNNAL_INSTAGRAM = 10002;

    //分享类别
    public final static int SHARE_LINK = 20001;

    public final static int SHARE_PHOTO = 20002;


    /**
     * photo bitmap
     */
    public static Bitmap sharePhotoBmp = null;
    /**
     * the call back from the developer
     */
    public static IGaeaShareCallbackListener mGaeaShareCallBack = null;

    String shareLinkUrl = "http://passport.gamestudio.example/agreement/facebook";

    /**
     * facebook share link
     *
     * @param activity
     * @param text     link url
     */
    public static void shareFBLink(Context activity, String text, IGaeaShareCallbackListener gameShareCallBack) {

        // The callback check comes first: a null callback returns silently even if the app is
        // installed. The link text itself is passed on unchecked.
        if (gameShareCallBack == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }

        // Queries whether the Facebook app package is installed once for this log line and again
        // for the branch below.
        GaeaLog.i(TAG, "GaeaGameUtil.checkApkExist :"
                + GaeaGameUtil.checkApkExist(activity, "com.facebook.katana"));
        //判断是否安装facebook
        if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")) {
            // Creates a fresh GaeaGameFBShare for each call, wired to the caller's callback.
            new GaeaGameFBShare(activity, gameShareCallBack).shareLink(text);
        } else {
            GaeaGameToastUtil.ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
        }

    }

    /**
     * Takes no callback, so nothing is reported back to the caller. A null Uri throws before the
     * install check, while a missing app only shows the "fb_uninstall" toast.
     */
    public static void shareFBPhoto(Activity activity, Uri imageUri) {
        if(imageUri != null){
            if(GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")){
                GaeaGameFaceBookShareUtil.sharePhoto(activity, imageUri);
            }else{
                GaeaGameToastUtil.ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
            }

        }else {
            throw new NullPointerException("parameters is null or empty");
        }
    }

    /**
     * Checks the callback before the bitmap: a null callback with a null bitmap returns quietly
     * instead of throwing.
     */
    public static void shareFBPhoto(Context activity, Bitmap bitmap, IGaeaShareCallbackListener gameShareCallBack) {
        if (gameShareCallBack == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        if(bitmap != null){
            if(GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")){
                new GaeaGameFBShare(activity, gameShareCallBack).sharePhoto(bitmap);

            }else{
                GaeaGameToastUtil.ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
            }
        }else {
            throw new NullPointerException("parameters is null or empty");
        }
    }


    /**
     * Follows the same order as the Uri photo overload: null check, then install check, then the
     * Facebook share helper, with no callback.
     */
    public static void shareFBVideo(Activity activity, Uri imageUri) {
        if(imageUri != null){
            if(GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")){
                GaeaGameFaceBookShareUtil.shareVideo(activity, imageUri);
            }else{
                GaeaGameToastUtil.ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
            }
        }else {
            throw new NullPointerException("parameters is null or empty");
        }

    }

    /**
     * Skips any install check and passes null as the third argument, so the general share path
     * receives no callback.
     */
    public static void sharePhoto(Context activity, Uri imageUri) {
        if(imageUri != null){
            GaeaGameShareAll.sharePhoto(activity, imageUri, null);
        }else {
            throw new NullPointerException("parameters is null or empty");
        }
    }

    /**
     * Behaves like sharePhoto, but for a video Uri: only null is rejected.
     */
    public static void shareVideo(Context activity, Uri videoUri) {
        if(videoUri != null){
            GaeaGameShareAll.shareVideo(activity, videoUri, null);
        }else {
            throw new NullPointerException("parameters is null or empty");
        }

    }

    /**
     * Checks for the Instagram app package; if it is missing, the "ins_uninstall" toast is shown
     * and nothing is shared.
     */
    public static void shareInsPhoto(Context activity, Uri imageUri) {
        if(imageUri != null){
            if(GaeaGameUtil.checkApkExist(activity, "com.instagram.android")){
                GaeaGameInstagramShareUtil.sharePhoto(activity, imageUri ,null);
            }else{
                GaeaGameToastUtil.ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "ins_uninstall"));
            }
        }else {
            throw new NullPointerException("parameters is null or empty");
        }
    }

    /**
     * Same checks as shareInsPhoto; the Instagram helper is given null as its third argument.
     */
    public static void shareInsVideo(Context activity, Uri videoUri) {
        if(videoUri != null) {
            if(GaeaGameUtil.checkApkExist(activity, "com.instagram.android")){
                GaeaGameInstagramShareUtil.shareVideo(activity, videoUri, null);
            }else{
                GaeaGameToastUtil.ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "ins_uninstall"));
            }
        }else {
            throw new NullPointerException("parameters is null or empty");
        }

    }

    /**
     * share text via twitter
     *
     * @param activity
     * @param text
     */
    public static void shareTwitterText(Context activity, String text, IGaeaShareCallbackListener gameShareCallBack) {
        if (gameShareCallBack == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws; a single space
        // passes.
        if(!TextUtils.isEmpty(text)){
            GaeaGameTwitterShare.twitterShareText(activity, text, gameShareCallBack);
        }else {
            throw new NullPointerException("parameters is null or empty");
        }
    }


    /**
     * 通过推特分享视频
     *
     * @param activity
     * @param url      分享url
     * @param text     分享文本
     */
    public static void shareTwitterVideo(Context activity, String text, String url, IGaeaShareCallbackListener gameShareCallBack) {
        if (gameShareCallBack == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }

        // Only the URL is checked, so the text may be null or empty.
        if(!TextUtils.isEmpty(url)){
            GaeaGameTwitterShare.twitterShareVideo(activity, text, url, gameShareCallBack);
        }else {
            throw new NullPointerException("parameters is null or empty");
        }
    }


    /**
     * 通过推特分享图片
     *
     * @param activity
     * @param text
     * @param photos   分享URL
     */
    public static void shareTwitterPhoto(Context activity, String text, ArrayList<String> photos, IGaeaShareCallbackListener gameShareCallBack) {
        if (gameShareCallBack == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // A null list and an empty list both throw; the individual entries and the text are passed
        // on unchecked.
        if(photos != null && photos.size() > 0){
            GaeaGameTwitterShare.twitterSharePhoto(activity, text, photos, gameShareCallBack);
        }else{
            throw new NullPointerException("parameters is null or empty");
        }
    }

    /**
     * Unregisters the Facebook callback manager from LoginManager and then clears it, so a later
     * gaeaOnActivityResult forwards nothing. It also drops the Instagram helper's stored callback.
     */
    public static void gaeaSDKonDestory(Context activity) {
        if (GaeaGameFBShare.mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(GaeaGameFBShare.mCallbackManager);
            GaeaGameFBShare.mCallbackManager = null;
        }

        if (GaeaGameInstagramShareUtil.mGameShareCallBack != null) {
            GaeaGameInstagramShareUtil.mGameShareCallBack = null;
        }
    }

    /**
     * Facebook share results reach the SDK only through this forward, and only while
     * GaeaGameFBShare still holds a callback manager.
     */
    public static void gaeaOnActivityResult(Context activity, int requestCode, int resultCode, Intent data) {

        if (GaeaGameFBShare.mCallbackManager != null) {
            GaeaLog.i(TAG, "callbackManager");
            GaeaGameFBShare.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
