/*
 * Implements the SDK's main entry point as one shared `GHomeApiBase` object that drives
 * initialization, login, payment, account binding, logoff and QR scanning, and logs activity
 * lifecycle events. `initializeUI` runs a chain of steps: manifest host overrides, then
 * `toInitial` (a background thread, then the UI thread, then `GHCApi.my_initial`), then the
 * client-config request, then `agreement`, which finally invokes the caller's callback. The static
 * flags `canLogin` and `isLogin` and the instance field `loginType` are shared between these
 * steps, together with many static `Config` and `Domain` fields. `loginUI`, `scanQRCodeUI` and
 * `logoffUI` first check `Config.initOK()`. Scanning and logoff also require an earlier successful
 * login.
 */
package com.galmera.google.api;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.galmera.FirebaseHelper;
import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.ConsoleAdapter;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.net.HttpUtil;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.pay.PayPrepareResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.MD5Util;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.CustomDialog;
import com.galmera.google.GuestUpgradeDialog;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.deleteaccount.LogoffDialog;
import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.qrcode.QRCodeStaticField;
import com.galmera.google.utils.PermissionMgrHelper;
import com.tellanix.ghomelog.GalmeRaLog;
import com.tellanix.ghomelog.GalmeRaLogConfig;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public UI method hands the core library a `GHCApi.ResultHandler`. The handler turns
 * handshake or network codes into `ERROR_NETWORK_NOT_AVAILABLE` and reports through the inherited
 * `doCallback`, passing a label that names the operation.
 */
public class GCoreGHome extends GHomeApiBase {
    private static final String TAG="GHome-GCoreGHome";
    /**
     * Created lazily by `getInstance` on its first call. After that, every call returns this same
     * object, so `loginType` is shared by all callers.
     */
    private static GCoreGHome instance = null;
    /**
     * One static map, reused as the data payload for several failure callbacks in `bindAccountUI`
     * and `querySupplementOrderListUI`.
     */
    protected static HashMap<String, String> emptyHashMap = new HashMap<String, String>();
    /**
     * Blocks a second login while one is pending. `loginUI` clears it before calling
     * `loginNoResume` and sets it again when any result arrives. `logoutUI`, `pause` and
     * `toInitial` also set it back to true.
     */
    private static boolean canLogin = true;
    /**
     * Set true only by a successful `loginUI` and false by `logoutUI`. `scanQRCodeUI` and
     * `logoffUI` refuse to run while it is false.
     */
    public static boolean isLogin = false;
    /**
     * Digit string from the client config's `login_type`. `setInitChannel` reads it by position,
     * `loginUI` requires it to be non-empty for non-channel logins, and both `SelectModeDialog`
     * calls receive it.
     */
    private String loginType = "";

    /**
     * This check is not synchronized, so the single instance relies on callers using it from one
     * thread.
     */
    public static GCoreGHome getInstance() {
        if (instance == null) {
            instance = new GCoreGHome();
        }
        return instance;
    }

    @Override
    public void setBizHostConfig(String api_biz){
        if(api_biz==null){
            return;
        }
        if(api_biz.startsWith("https")){
            GHCApi.my_setHostApiBiz(api_biz);
        }else if(api_biz.startsWith("http")){
            String httpsHost = api_biz.replace("http","https");
            GHCApi.my_setHostApiBiz(httpsHost);
        }else{
            String httpsHost ="https://"+api_biz;
            GHCApi.my_setHostApiBiz(httpsHost);
        }
    }

    /**
     * Applies the same https normalization as `setBizHostConfig` to the pay host. A null value
     * keeps the current setting.
     */
    @Override
    public void setPayHostConfig(String api_pay){
        if(api_pay==null){
            return;
        }
        if(api_pay.startsWith("https")){
            GHCApi.my_setHostApiPay(api_pay);
        }else if(api_pay.startsWith("http")){
            String httpsHost = api_pay.replace("http","https");
            GHCApi.my_setHostApiPay(httpsHost);
        }else{
            String httpsHost ="https://"+api_pay;
            GHCApi.my_setHostApiPay(httpsHost);
        }
    }

    /**
     * Applies the same https normalization to the log host and passes the result to
     * `GHCApi.my_setHostApiLog`. A null value is ignored.
     */
    @Override
    public void setLogHostConfig(String api_log){
        if(api_log==null){
            return;
        }
        if(api_log.startsWith("https")){
            GHCApi.my_setHostApiLog(api_log);
        }else if(api_log.startsWith("http")){
            String httpsHost = api_log.replace("http","https");
            GHCApi.my_setHostApiLog(httpsHost);
        }else{
            String httpsHost ="https://"+api_log;
            GHCApi.my_setHostApiLog(httpsHost);
        }
    }

    /**
     * Applies the same https normalization to the supplement host. A null value is ignored.
     */
    @Override
    public void setSupplementHostConfig(String api_supplement){
        if(api_supplement==null){
            return;
        }
        if(api_supplement.startsWith("https")){
            GHCApi.my_setHostApiSupplement(api_supplement);
        }else if(api_supplement.startsWith("http")){
            String httpsHost = api_supplement.replace("http","https");
            GHCApi.my_setHostApiSupplement(httpsHost);
        }else{
            String httpsHost ="https://"+api_supplement;
            GHCApi.my_setHostApiSupplement(httpsHost);
        }
    }

    /**
     * Applies the same https normalization to the picture host. A null value leaves the current
     * one in place.
     */
    @Override
    public void setPicHostConfig(String api_pic){
        if(api_pic==null){
            return;
        }
        if(api_pic.startsWith("https")){
            GHCApi.my_setHostApiPic(api_pic);
        }else if(api_pic.startsWith("http")){
            String httpsHost = api_pic.replace("http","https");
            GHCApi.my_setHostApiPic(httpsHost);
        }else{
            String httpsHost ="https://"+api_pic;
            GHCApi.my_setHostApiPic(httpsHost);
        }
    }

    /**
     * Last step of initialization. It fetches the agreement URLs, merges them into `initData`,
     * records the outcome in `Config.initStat` and invokes the caller's callback. `initializeUI`
     * passes the client-config response map as `initData`, so the caller gets both results in one
     * map.
     */
    public void agreement(final Activity activity, final Map<String, String> initData, final IGHomeApi.Callback callback) {
        String key = "privacyAgreementUr";
        String key2 = "userServiceAgreementUrl";
        Log.debug(TAG, "GHome.doPrivacyAgreement()");

        // A null activity returns at once, without a callback.
        if (activity == null) {
            return;
        }

        // Sends the request from the UI thread, because `initializeUI` may reach this method from
        // a network callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                GHomeRequest.PostNoSign(activity, Domain.HOST + "/agreement/user", params, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        // On code 0 this sets `Config.initStat` to 0, and any other code sets it
                        // to -1. The status is set before the response body is parsed.
                        if (code == 0) {
                            Config.initStat = 0;

                            Log.debug(TAG, "agreement" + ">code = " + code + ",msg = " + msg + ",data = " + data.toString());
                            try {
                                String dataStr = data.get("data");
                                Log.debug(TAG, "agreement" + ">dataStr = " + dataStr);
                                // An empty `data` string returns at this point, before both
                                // `Config` and the `doCallback` below are reached.
                                if (TextUtils.isEmpty(dataStr)) return;
                                JSONObject json = new JSONObject(dataStr);
                                String privacy_url = json.optString("privacyAgreementUrl");
                                String service_url = json.optString("userServiceAgreementUrl");
                                Log.debug(TAG, "privacyAgreementUr= " + privacy_url);
                                Log.debug(TAG, "userServiceAgreementUrl= " + service_url);
                                // The URLs are stored under the names held in `key` and `key2`,
                                // which are not the JSON field names read just above.
                                initData.put(key, privacy_url);
                                initData.put(key2, service_url);
                                //save the URLs to Config
                                if(!TextUtils.isEmpty(privacy_url)){
                                    Config.AGREEMENT_URL_PRIVACY = privacy_url;
                                }
                                if(!TextUtils.isEmpty(service_url)){
                                    Config.AGREEMENT_URL_SERVICE = service_url;
                                }
                            } catch (Exception e) {
                                Log.error(TAG, "config json error" + e.getMessage());
                                e.printStackTrace();
                            }

                            //success
                            doCallback(activity, callback, 0, ErrorCode.getErrMsg(0), initData, "agreement");
                        } else {
                            Config.initStat = -1;
                            Log.error(TAG, "get agreement fail");
                            //error
                            doCallback(activity, callback, code, msg, data, "agreement");
                        }
                    }
                }, true);
            }
        });
    }

    /**
     * Starts SDK initialization. It stores the app id and app version, starts Firebase, loads the
     * error messages, applies manifest host overrides, and then runs `toInitial`, the
     * client-config request and `agreement` in that order. The caller's callback is invoked by
     * whichever step ends the chain.
     */
    @Override
    public void initializeUI(final Activity activity, final String appId, GHCApi.IGPay iGPay, final IGHomeApi.Callback callback) {

        Environment.setValue(GlConstants.CONFIG_APPID, appId);
        Environment.setValue(GlConstants.CONFIG_APPVERSION, getVersionName(activity));

        FirebaseHelper.initFirebase(activity);
        ErrorCode.setErrorMsg(activity);

        // Manifest meta-data named `galmeraHostApi*` overwrites the `Domain` fields directly,
        // using the same https normalization as the `set*HostConfig` methods. This has to run
        // before `toInitial`, which builds the log URL from `Domain.GLOG_LOG_HOST`. An exception
        // stops the remaining overrides but not initialization.
        try {
            String galmera_api_biz = ManifestUtil.getMetaData(activity, "galmeraHostApiBiz");
            if (galmera_api_biz != null && !"".equals(galmera_api_biz)) {
                if(galmera_api_biz.startsWith("https")){
                    Domain.HOST = galmera_api_biz;
                }else if(galmera_api_biz.startsWith("http")){
                    Domain.HOST = galmera_api_biz.replace("http","https");
                }else{
                    Domain.HOST = "https://"+galmera_api_biz;
                }
                Log.info(TAG,"galmeraHostApiBiz:"+galmera_api_biz);
            }

            String galmera_api_pay = ManifestUtil.getMetaData(activity, "galmeraHostApiPay");
            if (galmera_api_pay != null && !"".equals(galmera_api_pay)) {
                if(galmera_api_pay.startsWith("https")){
                    Domain.HOST_PAY = galmera_api_pay;
                }else if(galmera_api_pay.startsWith("http")){
                    Domain.HOST_PAY = galmera_api_pay.replace("http","https");
                }else{
                    Domain.HOST_PAY = "https://"+galmera_api_pay;
                }
                Log.info(TAG,"galmeraHostApiPay:"+galmera_api_pay);
            }

            String galmera_api_log = ManifestUtil.getMetaData(activity, "galmeraHostApiLog");
            if (galmera_api_log != null && !"".equals(galmera_api_log)) {
                if(galmera_api_log.startsWith("https")){
                    Domain.GLOG_LOG_HOST = galmera_api_log;
                }else if(galmera_api_log.startsWith("http")){
                    Domain.GLOG_LOG_HOST = galmera_api_log.replace("http","https");
                }else{
                    Domain.GLOG_LOG_HOST = "https://"+galmera_api_log;
                }
                Log.info(TAG,"galmeraHostApiLog:"+galmera_api_log);
            }

            String galmera_api_supplement = ManifestUtil.getMetaData(activity, "galmeraHostApiSupplement");
            if (galmera_api_supplement != null && !"".equals(galmera_api_supplement)) {
                if(galmera_api_supplement.startsWith("https")){
                    Domain.SUPPLEMENT_URL_DEFAULT = galmera_api_supplement;
                }else if(galmera_api_supplement.startsWith("http")){
                    Domain.SUPPLEMENT_URL_DEFAULT = galmera_api_supplement.replace("http","https");
                }else{
                    Domain.SUPPLEMENT_URL_DEFAULT = "https://"+galmera_api_supplement;
                }
                Log.info(TAG,"galmeraHostApiSupplement:"+galmera_api_supplement);
            }

            String galmera_api_pic = ManifestUtil.getMetaData(activity, "galmeraHostApiPic");
            if (galmera_api_pic != null && !"".equals(galmera_api_pic)) {
                if(galmera_api_pic.startsWith("https")){
                    Domain.WLOGIN_PIC_HOST = galmera_api_pic;
                }else if(galmera_api_pic.startsWith("http")){
                    Domain.WLOGIN_PIC_HOST = galmera_api_pic.replace("http","https");
                }else{
                    Domain.WLOGIN_PIC_HOST = "https://"+galmera_api_pic;
                }
                Log.info(TAG,"galmeraHostApiPic:"+galmera_api_pic);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handshake and network-unavailable codes end initialization with a network error. Every
        // other code, including other failures, goes on to request the client config.
        toInitial(activity, appId, iGPay, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, final Map<String, String> data) {
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR || code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE) {
                    Log.error(TAG, "network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "initializeUI");
                } else {
                    // Sends the device identifiers, including the locally known server device id,
                    // so the server can return or assign a `deviceIdServ`.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mac", SystemInfo.getMac(activity));
                    params.put("imei", SystemInfo.getImei(activity));
                    params.put("androidId", SystemInfo.getAndroidId(activity));
                    params.put("advertisingId", SystemInfo.getAdvertisingId());
                    String deviceIdServ = SystemInfo.getDeviceId(activity);
                    params.put("deviceIdServ", deviceIdServ);

                    GHomeRequest.PostNoSign(activity, Domain.HOST + "/fh/basic/getClientConfig", params, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> data) {
                            // A network failure here also marks initialization as failed through
                            // `Config.initStat` = -1.
                            if (code == ErrorCode.ERROR_SHAKEHAND_ERROR || code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE) {
                                Config.initStat = -1;
                                Log.error(TAG, "network error");
                                doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "initializeUI");
                                return;
                            }
                            // Only code 0 continues to `agreement`. Other codes end the chain at
                            // this point.
                            if (code == 0) {
                                Log.debug(TAG, "initialize" + " code = " + code + ",msg = " + msg + ",data = " + data.toString());

                                try {
                                    String dataStr = data.get("data");
                                    Log.debug(TAG, "dataStr = " + dataStr);
                                    // A parse error jumps to the catch below, which only logs it.
                                    // `agreement` still runs, so initialization goes on with
                                    // whatever `Config` values were already set.
                                    JSONObject json = new JSONObject(dataStr);

                                    String deviceIdServ = json.optString("deviceIdServ");
                                    // Stores the server-issued device id in preferences, then
                                    // reads it back through `SystemInfo.getDeviceId` for the log
                                    // library.
                                    SharedPreferencesUtil.setSharedPreferences(activity, Config.DEVICEIDSERC, deviceIdServ);
                                    Log.debug(TAG, "deviceIdServ = " + SystemInfo.getDeviceId(activity));
                                    GalmeRaLog.setDeviceIdServer(SystemInfo.getDeviceId(activity));

                                    String configStr = json.optString("config");
                                    Log.debug(TAG, "configStr = " + configStr);

                                    JSONObject configjson = new JSONObject(configStr);
                                    // Each flag only moves away from its default. For example,
                                    // `is_default_guest_login` = 1 sets
                                    // `Config.isDefaultGuestLogin` to 1, but a later 0 leaves it
                                    // unchanged. Likewise `emailRegister` = 0 clears that option,
                                    // while a missing key keeps the default of 1.
                                    int is_default_guest_login = configjson.optInt("is_default_guest_login", 0);
                                    if (is_default_guest_login == 1) Config.isDefaultGuestLogin = 1;

                                    int is_show_guest_remark = configjson.optInt("is_show_guest_remark", 0);
                                    if (is_show_guest_remark == 1) Config.isShowGuestRemark = 1;

                                    int emailRegister = configjson.optInt("emailRegister", 1);
                                    if (emailRegister == 0) Config.emailRegister = 0;

                                    int emailResetPwd = configjson.optInt("emailResetPwd", 1);
                                    if (emailResetPwd == 0) Config.emailResetPwd = 0;

                                    int emailPwdLogin = configjson.optInt("emailPwdLogin", 1);
                                    if (emailPwdLogin == 0) Config.emailPwdLogin = 0;

                                    int emailCodeLogin = configjson.optInt("emailCodeLogin", 1);
                                    if (emailCodeLogin == 0) Config.emailCodeLogin = 0;

                                    int debug = configjson.optInt("debug", 1);
                                    if (debug == 0) Config.debug = 0;

                                    // `optString` gives "" when the key is missing. Non-channel
                                    // `loginUI` calls then show the `gl_logintype_isnull` toast
                                    // and stop.
                                    loginType = configjson.optString("login_type");

                                    Config.BRAND_LOGO = configjson.optString("brand_logo");
                                    Log.debug(TAG, "Config.BRAND_LOGO = " + Config.BRAND_LOGO);

                                    // Initializes only the third-party login providers whose
                                    // positions in `loginType` are set.
                                    setInitChannel(activity, loginType);

                                    // The Apple client id and redirect URI are replaced only when
                                    // the server sends non-empty values.
                                    if (!StringUtil.isEmpty(configjson.optString("Apple_ClientId"))) {
                                        Config.APPLE_LOGIN_CLIENT_ID = configjson.optString("Apple_ClientId");
                                    }
                                    if (!StringUtil.isEmpty(configjson.optString("Apple_RedirectUri"))) {
                                        Config.APPLE_LOGIN_REDIRECT_URI = configjson.optString("Apple_RedirectUri");
                                    }

                                    // Records an analytics event for a successful initialization,
                                    // with the login type as its value.
                                    FirebaseHelper.setAnalyticsData(activity,"GalmeRa_\u521d\u59cb\u5316\u6210\u529f", loginType);

                                } catch (Exception e) {
                                    Log.debug(TAG, "config json error" + e.getMessage());
                                    e.printStackTrace();
                                }

                                // Passes the client-config response map to `agreement`, which adds
                                // the agreement URLs to it before calling back.
                                agreement(activity, data, callback);
                            }
                        }
                    }, true);
                }
            }
        });
    }

    /**
     * Logs the user in through auto-login or the fallbacks in `loginNoResume`. The checks run in
     * order: initialized, no login already pending, then (for non-channel logins) a known
     * `loginType`.
     */
    @Override
    protected void loginUI(final Activity activity, final boolean isChannelLogin, final IGHomeApi.Callback callback) {

        if (!Config.initOK()) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), "loginUI");
            Log.debug(TAG,"not init");
            return;
        }

        // A login is already in progress, so this call is rejected with `ERROR_IS_LOGIN` rather
        // than started a second time.
        if (!canLogin) {
            doCallback(activity, callback, ErrorCode.ERROR_IS_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_IS_LOGIN), new HashMap<String, String>(),"loginUI");
            Log.debug(TAG, "cannot login");
            return;
        } else if (!isChannelLogin) {
            if (StringUtil.isEmpty(loginType)) {
                ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_logintype_isnull"));
                return;
            }
        }

        // Cleared before the asynchronous login begins. The handler below sets it back on every
        // result code.
        canLogin = false;

        loginNoResume(activity, isChannelLogin, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                canLogin = true;

                if (code == 0) {
                    isLogin = true;

                    // Only the exact string `true` counts as a guest. A missing or empty value, or
                    // any other text, is treated as a non-guest.
                    String isGuest = data.get("isGuest");
                    if (TextUtils.isEmpty(isGuest)) {
                        Log.debug(TAG, "data.get = null, GHome.isGuest false");
                    } else if (isGuest.equals("true")) {
                        Log.debug(TAG, "GHome.isGuest true");
                        // Records that a default guest login has succeeded. If auto-login fails
                        // later, `loginNoResume` then takes the `hasAutoLogin` branch and shows
                        // the mode selection instead of the guest login.
                        if (Config.isDefaultGuestLogin == 1) {
                            if (!SharedPreferencesUtil.getSharedPreferencesValue(activity, "hasAutoLogin", false)) {
                                SharedPreferencesUtil.setSharedPreferences(activity, "hasAutoLogin", true);
                            }
                        }
                    } else {
                        Log.debug(TAG, "GHome.isGuest false");
                    }

                    // When `phone_md5` is present, the log library receives `mid_md5` for all
                    // three ids. Otherwise it receives `userid`.
                    if(null != data.get("phone_md5") && !data.get("phone_md5").equals("")){
                        GalmeRaLog.reportAppInfo(data.get("mid_md5"), data.get("mid_md5"), data.get("mid_md5"));
                    }else{
                        GalmeRaLog.reportAppInfo(data.get("userid"), data.get("userid"), data.get("userid"));
                    }

                    FirebaseHelper.setAnalyticsData(activity,"GalmeRa_\u767b\u5f55\u6210\u529f", data.toString());

                    // Stores the user id, which `logoutUI` and `create` later reset to an empty
                    // string.
                    SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", data.get("userid"));

                    doCallback(activity, callback, code, msg, data, "GHome.loginUI");
                } else if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "GHome.loginUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "GHome.loginUI");
                }
            }
        });
    }

    /**
     * Sends the chosen area code to the core library. The result is only logged and no callback is
     * invoked.
     */
    @Override
    public void loginAreaUI(Activity activity, String areaCode, String extra) {
        Log.debug(TAG, "loginAreaUI");
        GHCApi.my_loginArea(activity, areaCode, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "code: " + code + ",msg: " + msg);
            }
        });
    }

    /**
     * The local login state and stored user id are reset before the server logout call. The client
     * is therefore logged out locally whatever code `my_logout` returns.
     */
    @Override
    public void logoutUI(final Activity activity, final IGHomeApi.Callback callback) {
        canLogin = true;
        isLogin = false;
        Log.debug(TAG, "logout");
        FirebaseHelper.setAnalyticsData(activity,"GalmeRa_\u9000\u51fa\u6210\u529f", "loginout success");
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "");
        GHCApi.my_logout(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "GHome-logout code=" + code + ",msg=" + msg);
                doCallback(activity, callback, code, msg, data, "logoutUI");
            }
        });
    }

    /**
     * Uses payment type 1. A result of -10869543 is reported as -10869560 with that code's
     * message, and every other code is passed through.
     */
    @Override
    public void payUI(final Activity activity, String roleId, String goodsId, String userId, String extra, final IGHomeApi.Callback callback) {

        toPay(activity, roleId, goodsId, userId, 1, extra, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == -10869543) {
                    Log.error(TAG, "handshake network error");
                    doCallback(activity, callback, -10869560, ErrorCode.getErrMsg(-10869560), data, "payUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "payUI");
                }
            }
        });
    }

    /**
     * Pays with the given payment type. Handshake failures become network errors, and results are
     * labelled `payPrepareUI`.
     */
    @Override
    public void payUI(final Activity activity, String roleId, String goodsId, String userId, int paymentType, String extra, final IGHomeApi.Callback callback) {

        toPay(activity, roleId, goodsId, userId, paymentType, extra, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "handshake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "payPrepareUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "payPrepareUI");
                }
            }
        });
    }

    /**
     * Goes through `toPay` with the same role, goods, user, payment type and extra values as the
     * other overloads, and maps handshake failures to network errors.
     */
    @Override
    public void payUI(final Activity activity, String roleId, String goodsId, String userId, int paymentType, String charId, String serverId, String extra, final IGHomeApi.Callback callback) {

        toPay(activity, roleId, goodsId, userId, paymentType, extra, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "handshake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "payUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "payUI");
                }
            }
        });
    }

    /**
     * Exchanges a third-party id and token for a ticket. On success the server message is replaced
     * by the standard message for code 0.
     */
    @Override
    public void getTicketUI(final Activity activity, String thirdPartId, String token, final IGHomeApi.Callback callback) {
        GHomeRequest.getTicket(activity, thirdPartId, token, new GHCApi.ResultHandler() {

            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    doCallback(activity, callback, 0, ErrorCode.getErrMsg(0), data, "getTicketUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "getTicketUI");
                }
            }
        });
    }

    /**
     * Besides logging, this sets `canLogin` back to true, so `loginUI` can be called again after a
     * pause even if the earlier login never reported back.
     */
    @Override
    public void pause(Activity activity) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onPause", GLogUtil.getJsonParams(null, "{}"));
        canLogin = true;
    }

    /**
     * Posts an `onResume` lifecycle event to the log service.
     */
    @Override
    public void resume(Activity activity) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onResume", GLogUtil.getJsonParams(null, "{}"));
    }

    /**
     * Clears the stored user id at creation, so it is only set after a successful login in this
     * session. It also records the SDK engine and version in preferences.
     */
    @Override
    public void create(Activity activity) {
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "");
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onCreate", GLogUtil.getJsonParams(null, "{}"));
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_Enging", Config.SDK_ENGINE);
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_Version", Config.SDK_VERSION);
    }

    /**
     * Posts an `onStart` lifecycle event.
     */
    @Override
    public void start(Activity activity) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onStart", GLogUtil.getJsonParams(null, "{}"));
    }

    /**
     * Posts an `onReStart` lifecycle event.
     */
    @Override
    public void restart(Activity activity) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onReStart", GLogUtil.getJsonParams(null, "{}"));
    }

    /**
     * Posts an `onStop` lifecycle event.
     */
    @Override
    public void stop(Activity activity) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onStop", GLogUtil.getJsonParams(null, "{}"));

    }

    /**
     * Posts an `onNewIntent` lifecycle event. The intent itself is not inspected.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onNewIntent", GLogUtil.getJsonParams(null, "{}"));

    }

    /**
     * Posts an `onActivityResult` event. Result routing to the login providers goes through
     * `handleActivityResult` instead.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onActivityResult", GLogUtil.getJsonParams(null, "{}"));

    }

    /**
     * Runs `FirebaseHelper.setFirebaseDevId` on a new background thread, then switches to the UI
     * thread to start the log library, post a `GHome.init` event and call `GHCApi.my_initial`.
     * `appId` must be a decimal integer string, or `Integer.parseInt` throws on the UI thread.
     */
    private void toInitial(final Activity context, final String appId, final GHCApi.IGPay iGPay, final GHCApi.ResultHandler handler) {
        canLogin = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseHelper.setFirebaseDevId(context);
                Log.debug(TAG, "google ad = ");

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.setSandbox(false);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("appId", Integer.parseInt(appId));
                        params.put("gameId", Integer.parseInt(appId));
                        params.put("sdkAppId", Integer.parseInt(appId));
                        params.put("sdkVersion", Config.SDK_VERSION);
                        params.put("productId", "galmera_global");

                        // A stored, non-empty `gpop_guid` switches the log library into its test
                        // mode and sends the guid as `file_uuid`.
                        if (!TextUtils.isEmpty(SharedPreferencesUtil.getSharedPreferencesValue(context, "gpop_guid", ""))) {
                            GalmeRaLogConfig.IS_GPOP_TEST = true;
                            Config.GPOP_GUID = SharedPreferencesUtil.getSharedPreferencesValue(context, "gpop_guid", "");
                            params.put("file_uuid", Config.GPOP_GUID);
                        } else {
                            GalmeRaLogConfig.IS_GPOP_TEST = false;
                        }
                        GalmeRaLogConfig.IS_CACHE = false;
                        // Caching is turned off before `init`, and the report URL uses the log
                        // host set earlier by `initializeUI` or `setLogHostConfig`.
                        GalmeRaLog.init(context, Domain.GLOG_LOG_HOST + "/report/ge/app", params);

                        Log.debug(TAG, "callInUIThread, initial");

                        Log.addAdapter(new ConsoleAdapter(10));

                        HashMap<String, Object> p = new HashMap<String, Object>();
                        // Both helpers add a persisted id and its creation time to the params of
                        // the `GHome.init` event.
                        setAppTraceId(context, p);
                        setAppRunStartId(context, p);
                        GalmeRaLog.onEvent(context, "GHome.init", p);

                        // Passes the Google login object and the caller's handler. `initializeUI`
                        // continues from that handler's result.
                        GHCApi.my_initial(context, appId, LoginConfig.mLogin, iGPay, handler);
                    }
                });
            }
        }).start();

    }

    /**
     * Reuses the trace id saved in preferences. A new one is created only when the id or its
     * timestamp is empty. A new id is the fixed prefix plus the MD5 of a random UUID, and its time
     * is `System.currentTimeMillis()` as a decimal string. If only the timestamp is missing, both
     * values are regenerated and saved.
     */
    private void setAppTraceId(Activity activity, Map<String, Object> params) {
        String gHome_appTraceId = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppTraceId", "");
        String app_trace_id_set_time = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppTraceIdSetTime", "");
        if ("".equals(gHome_appTraceId) || gHome_appTraceId == null || "".equals(app_trace_id_set_time) || app_trace_id_set_time == null) {
            gHome_appTraceId = "Android_GHOME_AppTraceId_" + MD5Util.md5(UUID.randomUUID().toString());
            app_trace_id_set_time = String.valueOf(System.currentTimeMillis());
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppTraceId", gHome_appTraceId);
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppTraceIdSetTime", app_trace_id_set_time);
        }

        Log.debug(TAG, "gHome_appTraceId: " + gHome_appTraceId);
        Log.debug(TAG, "app_trace_id_set_time: " + app_trace_id_set_time);
        params.put("app_trace_id", gHome_appTraceId);
        params.put("app_trace_id_set_time", app_trace_id_set_time);
    }

    /**
     * Follows the same create-once scheme as `setAppTraceId`, but with its own preference keys and
     * prefix. The stored id persists until its id or timestamp entry is cleared.
     */
    private void setAppRunStartId(Activity activity, Map<String, Object> params) {
        String gHome_app_run_start_id = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppRunStartId", "");
        String app_run_start_id_set_time = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppRunStartIdSetTime", "");
        if ("".equals(gHome_app_run_start_id) || gHome_app_run_start_id == null || "".equals(app_run_start_id_set_time) || app_run_start_id_set_time == null) {
            gHome_app_run_start_id = "Android_GHOME_AppRunStartId_" + MD5Util.md5(UUID.randomUUID().toString());
            app_run_start_id_set_time = String.valueOf(System.currentTimeMillis());
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppRunStartId", gHome_app_run_start_id);
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppRunStartIdSetTime", app_run_start_id_set_time);
        }

        Log.debug(TAG, "app_run_start_id: " + gHome_app_run_start_id);
        Log.debug(TAG, "app_run_start_id_set_time: " + app_run_start_id_set_time);
        params.put("app_run_start_id", gHome_app_run_start_id);
        params.put("app_run_start_id_set_time", app_run_start_id_set_time);
    }

    /**
     * Example: `1000101` has length 7, so Line (index 0), Google (index 4) and Guest (index 6) are
     * initialized, while Twitter (index 1) and Facebook (index 5) are not. Positions 4 and 5 from
     * the end are never read. Any character other than `1` disables that channel, and an empty
     * string initializes nothing.
     */
    private void setInitChannel(Activity activity, String types) {
        //each channel is enabled by a '1' at a fixed position counted from the end:
        //1 = Guest, 2 = Facebook, 3 = Google, 6 = Twitter, 7 = Line

        //Line
        if (types.length() >= 7) {
            int index = types.length() - 7;
            if (types.charAt(index) == '1') {
                LoginConfig.mLineLogin.initial(activity, null);
            }
        }

        //Google
        if (types.length() >= 3) {
            int index = types.length() - 3;
            if (types.charAt(index) == '1') {
                LoginConfig.mLogin.initial(activity, null);
            }
        }

        //Guest
        if (types.length() >= 1) {
            int index = types.length() - 1;
            if (types.charAt(index) == '1') {
                LoginConfig.mGuestLogin.initial(activity, null);
            }
        }

        //Twitter
        if (types.length() >= 6) {
            int index = types.length() - 6;
            if (types.charAt(index) == '1') {
                LoginConfig.mTwitterLogin.initial(activity, null);
            }
        }

        //Facebook
        if (types.length() >= 2) {
            int index = types.length() - 2;
            if (types.charAt(index) == '1') {
                LoginConfig.mLoginFacebook.initial(activity, null);
            }
        }
    }

    /**
     * Get VersionName
     */
    public static String getVersionName(Context context) {
        // Reads `versionName` of the running package. If the package lookup fails it returns an
        // empty string.
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getSdkVersionName() {
        return Config.SDK_VERSION;
    }

    /**
     * Returns the same id that `bindAccountUI` sends as `deviceId`.
     */
    public static String getSdkDeviceId(Context context) {
        return SystemInfo.getDeviceIdAndroidId(context);
    }

    /**
     * Tries auto-login first. Success, network failure and the birth-date error are reported
     * directly. Any other failure falls back in this order: a stored `hasAutoLogin` flag leads to
     * the mode-selection dialog; otherwise default guest login (with an optional confirmation)
     * calls `GHCApi.my_login` as a guest; otherwise the mode-selection dialog is shown. Channel
     * logins report the failure instead of showing a dialog.
     */
    private void loginNoResume(final Activity context, final boolean isChannelLogin, final GHCApi.ResultHandler handler) {

        Log.debug(TAG,"login");

        Login.autoLogin(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "code = " + code + ",msg = " + msg + ",data=" + data.toString());
                if (code == 0) {
                    if (handler != null) handler.handleResult(0, ErrorCode.getErrMsg(0), data);
                } else if (code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE || code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    handler.handleResult(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                } else if (code == ErrorCode.ERROR_CODE_BIRTH_NOT_CHOOSE) {
                    handler.handleResult(ErrorCode.ERROR_CODE_BIRTH_NOT_CHOOSE, ErrorCode.getErrMsg(ErrorCode.ERROR_CODE_BIRTH_NOT_CHOOSE), data);
                } else {
                    // The user has auto-logged in as a guest before, so the saved auto-login key
                    // is cleared and the user chooses a login mode again.
                    if (SharedPreferencesUtil.getSharedPreferencesValue(context, "hasAutoLogin", false)) {
                        SharedPreferencesUtil.setSharedPreferences(context, "AutoKey", "");
                        if (!isChannelLogin) {
                            // The dialog theme is looked up by resource name at runtime.
                            int themeResId = ResourceHelper.getId(context, "R.style.GLCustomDialog");
                            SelectModeDialog dialog = new SelectModeDialog(context, themeResId, loginType, handler);
                            dialog.show();
                        } else if (handler != null) handler.handleResult(code, msg, data);
                    } else if (Config.isDefaultGuestLogin == 1) {
                        if (Config.isShowGuestRemark == 1) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setTitle(ResourceFinder.getString(context, "gl_guest_warn"));
                            builder.setLeftString(ResourceFinder.getString(context, "gl_guest_cancel")).setLeftOnClickListener(new CustomDialog.DialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    // Cancelling reports `ERROR_LOGIN_CANCELED` with an empty map,
                                    // so `loginUI` sets `canLogin` back to true without logging
                                    // in.
                                    dialog.cancel();
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), params);
                                }
                            });
                            builder.setRightString(ResourceFinder.getString(context, "gl_guest_confirm")).setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    // The guest login object is registered in `Config` before
                                    // `my_login`, which presumably performs the login with it.
                                    Config.setILogin(LoginConfig.mGuestLogin);
                                    GHCApi.my_login(context, false, handler);
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else {
                            // Without the remark flag, the guest login runs at once with no
                            // dialog.
                            Config.setILogin(LoginConfig.mGuestLogin);
                            GHCApi.my_login(context, false, handler);
                        }

                    } else {
                        // This branch is reached when there is no earlier auto-login and no
                        // default guest login. It clears the saved key and asks the user for a
                        // mode, or reports the failure for channel logins.
                        SharedPreferencesUtil.setSharedPreferences(context, "AutoKey", "");
                        if (!isChannelLogin) {
                            int themeResId = ResourceHelper.getId(context, "R.style.GLCustomDialog");
                            SelectModeDialog dialog = new SelectModeDialog(context, themeResId, loginType, handler);
                            dialog.show();
                        } else if (handler != null) handler.handleResult(code, msg, data);
                    }
                }
            }
        });
    }

    /**
     * All three `payUI` overloads go through here, with `paymentType` already chosen.
     */
    private void toPay(Activity activity, String roleId, String goodsId, String userId, int paymentType, String extra, final GHCApi.ResultHandler handler) {
        to_my_pay(activity, roleId, goodsId, userId, paymentType, extra, handler);
    }

    /**
     * Forwards the core library's result unchanged. `handler` must not be null, because it is
     * called without a check.
     */
    public void to_my_pay(Activity activity, String roleId, String goodsId, String userId, int paymentType, String extra, final GHCApi.ResultHandler handler) {
        GHCApi.my_pay(activity, roleId, goodsId, userId, paymentType, extra, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                handler.handleResult(code, msg, data);
            }
        });
    }

    /**
     * Posts the `onDestroy` log event, then calls `GHCApi.my_destroy` on the UI thread and maps
     * handshake failures to network errors.
     */
    public void destroy(final Activity activity, final IGHomeApi.Callback callback) {
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onDestroy", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, destroy");
                GHCApi.my_destroy(activity, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                            Log.error(TAG, "network error");
                            doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "GHome.destroy");
                        } else {
                            doCallback(activity, callback, code, msg, data, "GHome.destroy");
                        }
                    }
                });
            }
        });
    }

    /**
     * Delegates to `destroy` with the same arguments.
     */
    public void destrory(final Activity activity, final IGHomeApi.Callback callback) {
        destroy(activity, callback);
    }

    /**
     * Passes activity results to the core library and returns whether it handled them.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "handleActivityResult");
        return GHCApi.my_handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries the area info and reports the core library's result unchanged through `doCallback`.
     */
    @Override
    public void queryAreaInfoUI(final Activity activity, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "callInUIThread, queryAreaInfo");
        GHCApi.my_queryAreaInfo(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                doCallback(activity, callback, code, msg, data, "queryAreaInfoUI");
            }
        });
    }

    /**
     * Queries the product info and reports through `doCallback`.
     */
    @Override
    public void queryProductInfoUI(final Activity activity, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "callInUIThread, queryProductInfo");
        GHCApi.my_queryProductInfo(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                doCallback(activity, callback, code, msg, data, "queryProductInfoUI");
            }
        });
    }

    /**
     * This overload hands the caller's handler straight to the core library, without `doCallback`
     * or any code mapping.
     */
    @Override
    public void queryProductInfoUI(final Activity activity, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "callInUIThread, queryProductInfo");
        GHCApi.my_queryProductInfo(activity, handler);
    }

    /**
     * Switches the core library to its gray-test hosts.
     */
    @Override
    public void setGrayTestHostUI(){
        GHCApi.my_setGrayTest();
    }

    /**
     * Asks the server which company ids are not yet bound to this device. If there are any, it
     * opens the binding dialog for them. An empty list reports `ERROR_ISALL_BIND`.
     */
    @Override
    public void bindAccountUI(final Activity activity, final IGHomeApi.Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", SystemInfo.getDeviceIdAndroidId(activity));
        GHomeRequest.PostSecurity(activity, Domain.HOST + "/nation/account/queryUnbindCompanyIds", params, null, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG,"query unbind map: "+data);
                try {
                    if (code == 0 && data != null) {
                        String dataStr = data.get("data");
                        if (dataStr != null) {
                            JSONObject json = new JSONObject(dataStr);
                            // `getJSONArray` throws when the key is missing or not an array. The
                            // catch below only logs that case.
                            JSONArray companyIds = json.getJSONArray("unbindCompanyIds");
                            if (null != companyIds && companyIds.length() > 0) {
                                //show binding account UI
                                showBindDialog(activity,callback,companyIds);
                            } else {
                                //no account to bind
                                doCallback(activity, callback, ErrorCode.ERROR_ISALL_BIND, ErrorCode.getErrMsg(ErrorCode.ERROR_ISALL_BIND), emptyHashMap, "bindAccountUI");
                            }
                        }
                    } else {
                        doCallback(activity, callback, code, msg, emptyHashMap, "bindAccountUI");
                    }
                } catch (Exception e) {
                    Log.debug(TAG, "get binddata json error" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Opens the guest-upgrade dialog for the unbound company ids and converts its login-style
     * results into binding results before reporting them.
     */
    void showBindDialog(Activity activity,IGHomeApi.Callback callback,JSONArray companyIds){
        int styleId = ResourceHelper.getId(activity, "R.style.GLCustomDialog");
        Dialog dialog = new GuestUpgradeDialog(activity, styleId, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                // For example, a login failure with message m is reported as `ERROR_BIND_FAIL`
                // with the bind-fail message, a comma and m. A cancellation becomes
                // `ERROR_BIND_CANCEL` in the same way.
                if (code == ErrorCode.ERROR_LOGIN_FAILED) {
                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_FAIL) + ", " + msg;
                    code = ErrorCode.ERROR_BIND_FAIL;
                } else if (code == ErrorCode.ERROR_LOGIN_CANCELED) {
                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL) + ", " + msg;
                    code = ErrorCode.ERROR_BIND_CANCEL;
                }

                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "hand shake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "bindAccountUI");

                } else if (code == 601) {
                    String msg2 = ResourceFinder.getString(activity, "gl_has_bind_account");
                    doCallback(activity, callback, code, msg2, data, "bindAccountUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "bindAccountUI");
                }
            }
        }, companyIds);
        dialog.show();
    }

    /**
     * Fetches the supplement order list on the UI thread. A null activity returns with no
     * callback.
     */
    @Override
    public void querySupplementOrderListUI(final Activity activity, final IGHomeApi.Callback callback) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                PayPrepareResponse orderListResponse = new PayPrepareResponse();
                // `PostSecurity` is given `orderListResponse` to fill. The handler then reads the
                // list from it rather than from `data`.
                GHomeRequest.PostSecurity(activity, Domain.HOST_PAY + "/pay/querySupplementOrderList", params, orderListResponse, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        if (code == 0 && orderListResponse != null) {
                            Map<String, String> extra = new HashMap<String, String>();
                            // On success the `supplementOrderList` key is present only when the
                            // list is non-empty. Otherwise the callback gets an empty map with
                            // code 0.
                            if (!StringUtil.isEmpty(orderListResponse.getSupplementOrderList())) {
                                extra.put("supplementOrderList", orderListResponse.getSupplementOrderList());
                            }
                            doCallback(activity, callback, code, msg, extra, "querySupplementOrderListUI");
                        } else {
                            doCallback(activity, callback, code, msg, emptyHashMap, "querySupplementOrderListUI");
                        }
                    }
                }, true);
            }
        });
    }

    /**
     * Requires initialization and a login. It stores the callback and activity for the scan flow,
     * then either requests the camera permission or opens `QRCodeScanActivity`.
     */
    @Override
    public void scanQRCodeUI(Activity activity, IGHomeApi.Callback callback) {
        if (!Config.initOK()) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), "scanQRCodeUI");
            Log.debug(TAG,"not init");
            return;
        }

        if (!isLogin) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>(), "scanQRCodeUI");
            return;
        }
        // Kept as soft references in static fields, so the scan flow can reach them without
        // keeping them alive. A cleared reference returns null from `get()`.
        QRCodeStaticField.qrcodeCallback = new SoftReference<IGHomeApi.Callback>(callback);
        QRCodeStaticField.qrcodeActivity = new SoftReference<Activity>(activity);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request code identifies the camera permission result. The scan activity is not
            // started from here in that case.
            PermissionMgrHelper.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},GlConstants.REQUEST_CAMERA_PERMISSION_CODE);
        } else {
            QRCodeStaticField.qrcodeActivity.get().startActivity(new Intent(activity, QRCodeScanActivity.class));
        }
    }

    /**
     * Requires initialization and a login. It then shows the logoff dialog, which uses the revoke
     * endpoint on the picture host.
     */
    @Override
    public void logoffUI(final Activity activity, String entityId, final IGHomeApi.Callback callback) {
        if (!Config.initOK()) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), "logoffUI");
            Log.debug(TAG,"not init");
            return;
        }

        if (!isLogin) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>(), "logoffUI");
            return;
        }

        LogoffDialog dialog = new LogoffDialog(activity, entityId, Domain.WLOGIN_PIC_HOST + "/revoke", new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                // After a successful logoff, Google access is revoked for Google accounts. The
                // token and saved login data are cleared before logging out.
                if(code == 0) {
                    String loginType = SharedPreferencesUtil.getSharedPreferencesValue(activity, "LoginType", "");
                    if (loginType.equals("google")) {
                        LoginConfig.mLogin.revokeAccess(activity);
                    }
                    HttpConfig.TOKEN = "";
                    SharedPreferencesUtil.setSharedPreferences(activity, "UserId", "");
                    SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "");
                    SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "");

                    // Logs out with a null callback. The caller learns the result only from the
                    // `doCallback` below, which runs for every code.
                    GCoreGHome.getInstance().logout(activity,null);
                }
                doCallback(activity, callback, code, msg, data, "logoffUI");
            }
        });
        dialog.show();
    }

    /**
     * Runs the base class's destroy first and then posts an `onDestroy` event. The two-argument
     * `destroy` posts the same event.
     */
    @Override
    public void destroy(Activity activity) {
        super.destroy(activity);
        GLogUtil.gLogPost(activity, "GHomeInternationallifeCycle", "onDestroy", GLogUtil.getJsonParams(null, "{}"));
    }
}
