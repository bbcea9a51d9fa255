/*
 * Holds the SDK's static state (init status, login facade, pay module, login instance, agreement
 * and brand settings, feature flags) and runs init and device activation. Init is a small state
 * machine: a negative initStat (NO_INIT or INIT_ERR) allows a start, INIT_IN_PROGRESS blocks
 * repeats, and a failed handshake sets INIT_ERR so init can be retried. noInit turns the current
 * state into an error result for callers that found init unfinished. activate uploads device
 * identifiers once per identifier pair, recorded in shared preferences, with a single retry.
 */
package com.galmera.ghomecore.config;

import android.app.Activity;
import android.content.Context;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.login.LoginFacade;
import com.galmera.ghomecore.pay.GModePay;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Config {
    public final static String TAG = "GHome-Config";
    public static final String KEY_ACTIVATOR_DEVICE_INFO = "KEY_ACTIVATOR_DEVICE_INFO";
    public static final String KEY_AGREEMENT_CHECKBOX_SELECTED = "agreement_checkbox_selected";
    public static String clientExt = "";
    /**
     * canInit treats every negative value as startable, so the error and never-started states must
     * stay below zero and the running and done states at or above it.
     */
    public final static int NO_INIT = -1;
    public final static int INIT_IN_PROGRESS = 1;
    public final static int INIT_OK = 0;
    public final static int INIT_ERR = -2;
    public static int initStat = NO_INIT;
    public static int isShowGuestRemark = 0;
    public static int isDefaultGuestLogin = 0;
    /**
     * Created eagerly, so mLoginFacade is never null; mModePay is null until init receives an
     * IGPay.
     */
    public static LoginFacade mLoginFacade = new LoginFacade();
    public static GModePay mModePay = null;
    public static GHCApi.ILogin loginInst = null;
    public static String AGREEMENT_URL_PRIVACY = "";
    public static String AGREEMENT_URL_SERVICE = "";
    public static String BRAND_LOGO = "";
    public static String BRAND_FILE_NAME = "g_logo";

    public static String SDK_VERSION = "";
    public static String SDK_ENGINE = "";
    public static String GAME_ENGINE = "android";

    public static String DEVICEIDSERC = "";

    public static String GPOP_GUID = "";
    public static String APPLE_LOGIN_CLIENT_ID = "";
    public static String APPLE_LOGIN_REDIRECT_URI = "";

    public static int emailRegister = 1;
    public static int emailResetPwd = 1;
    public static int emailPwdLogin = 1;
    public static int emailCodeLogin = 1;

    //SDK开关标志
    public static int debug = 1;    //SDKDebug


    public static void instance(GHCApi.ILogin login, GHCApi.IGPay pay) {
        Log.debug(TAG, "instance");
    }

    /**
     * Replaces the login instance directly; a later init overwrites it again with its own
     * argument.
     */
    public static void setILogin(GHCApi.ILogin _loginInst) {
        Config.loginInst = _loginInst;
    }

    static public void init(Activity activity, final String appId, final GHCApi.ILogin _loginInst, final GHCApi.IGPay _payInst, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "init");

        // Runs when initStat is 0 or 1, and reports INIT_OK either way. Example: a second call
        // while the handshake is still pending (initStat 1) gets INIT_OK at once.
        if (!canInit()) {
            if (handler != null) {
                handler.handleResult(INIT_OK, ErrorCode.getErrMsg(INIT_OK), new HashMap<String, String>());
            }
            return;
        }

        // Set before the pay setup and the asynchronous handshake so any init call made meanwhile
        // is turned away by canInit.
        initStat = INIT_IN_PROGRESS;
        Config.loginInst = _loginInst;
        if (_payInst != null) {
            Config.mModePay = new GModePay(_payInst);
            // The pay module is set up with a null handler, so its own init result is never
            // reported to the caller.
            Config.mModePay.initial(activity, null);
        }

        Log.debug(TAG, Domain.HOST);
        //pub_params
        Map<String, String> pub_params = new TreeMap<>();
        // Seconds since the epoch, not milliseconds.
        pub_params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        pub_params.put("device", "Android");
        // Read before write: the first init on a device reads the default "0" and stores "1", so
        // every later init reads "1", even if this handshake fails.
        String hasActive = SharedPreferencesUtil.getSharedPreferencesValue(activity, "hasActive", "0");
        pub_params.put("hasActive", hasActive);
        SharedPreferencesUtil.setSharedPreferences(activity, "hasActive", "1");
        pub_params.put("deviceId", SystemInfo.getDeviceIdAndroidId(activity));
        String channelName = ManifestUtil.getMetaData(activity, "GAMEPLUS_CHANNEL");
        pub_params.put("channelName", channelName);


        // The handler gets the handshake's result; a refused handshake fails the init, which can
        // then be tried again.
        Init.handshake(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int resultCode, String desc, Map<String, String> infoMap) {
                // Any non-zero code moves to INIT_ERR, which makes canInit true again; this
                // callback never sets INIT_OK itself.
                if (resultCode != INIT_OK) {
                    initStat = INIT_ERR;
                }
                if (handler != null) {
                    // The handshake's own desc is dropped and replaced by the ErrorCode text for
                    // the code.
                    handler.handleResult(resultCode, ErrorCode.getErrMsg(resultCode), infoMap);
                }
            }
        });
    }

    /**
     * Calls the handler without a null check, so it must not be null. INIT_OK has no case and
     * reports ERROR_NO_INIT through default, which is what a caller such as my_pay sees when init
     * finished but a needed module is missing.
     */
    static public void noInit(GHCApi.ResultHandler handler) {
        switch (Config.initStat) {
            case INIT_IN_PROGRESS:
                handler.handleResult(ErrorCode.ERROR_INIT_IN_PROGRESS, ErrorCode.getErrMsg(ErrorCode.ERROR_INIT_IN_PROGRESS), new HashMap<String, String>());
                break;
            case INIT_ERR:
                handler.handleResult(ErrorCode.ERROR_INIT_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_INIT_ERROR), new HashMap<String, String>());
                break;
            case NO_INIT:
            default:
                handler.handleResult(ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>());
                break;
        }
    }

    static public boolean canInit() {
        return initStat < 0;
    }

    static public boolean initOK() {
        return initStat == INIT_OK;
    }

    /**
     * Skips the upload when the stored string matches the current identifiers, e.g. stored
     * "deviceidAndroidid=A&androidId=B" against the same A and B, and then answers with a built
     * "already active" result.
     */
    public static void activate(final Context ctx, String advertisingId, final GHCApi.ResultHandler _callback) {
        if (ctx == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // The application context is the one used to write the preference in the success
        // callbacks.
        Context _context = ctx.getApplicationContext();
        String deviceInfo = SharedPreferencesUtil.getSharedPreferencesValue(ctx, KEY_ACTIVATOR_DEVICE_INFO, "");

        // String concatenation turns a null device id into the text "null" instead of throwing.
        String deviceId = "" + SystemInfo.getDeviceIdAndroidId(ctx);
        String androidId = SystemInfo.getAndroidId(ctx);

        String deviceInfoPrefix = "deviceidAndroidid=" + deviceId;
        final String storeDeviceInfo = deviceInfoPrefix + "&androidId=" + androidId;

        String params = PhoneInfoUtil.getInfoJson(ctx);
        Log.debug(TAG, storeDeviceInfo);
        // On first use the stored value is the empty default, which never matches because the
        // built string always has its prefix.
        if (!storeDeviceInfo.equals(deviceInfo)) {
            Log.debug(TAG, "activate device, upload deviceinfo");

            final Context finalContext1 = _context;

            final Map<String, String> bodys = new HashMap<>();
            bodys.put("data", params);
            bodys.put("type", "android");
            bodys.put("androidId", androidId);
            bodys.put("deviceid", deviceId);
            bodys.put("advertising_id", advertisingId);

            GHomeRequest.PostNoSign(ctx, Domain.HOST + "/fh/account/active", bodys, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int retCode, String resultMsg, Map<String, String> resultInfo) {
                    Log.debug(TAG, "code = " + retCode + ",msg = " + resultMsg);
                    // Success records the identifier string, so later calls with the same
                    // identifiers take the else branch and send nothing.
                    if (retCode == 0) {
                        //成功
                        SharedPreferencesUtil.setSharedPreferences(finalContext1, KEY_ACTIVATOR_DEVICE_INFO, storeDeviceInfo);
                        if (_callback != null)
                            _callback.handleResult(retCode, resultMsg, resultInfo);
                    } else {
                        //失败
                        Log.debug(TAG, "activate device, upload deviceinfo again");
                        // One retry with the same body; a second failure goes to the callback and
                        // nothing is stored, so the next activate call uploads again.
                        GHomeRequest.PostNoSign(ctx, Domain.HOST + "/fh/account/active", bodys, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int retCode, String resultMsg, Map<String, String> resultInfo) {
                                Log.debug(TAG, "code = " + retCode + ",msg = " + resultMsg);
                                if (retCode == 0) {
                                    //成功
                                    SharedPreferencesUtil.setSharedPreferences(finalContext1, KEY_ACTIVATOR_DEVICE_INFO, storeDeviceInfo);
                                    if (_callback != null)
                                        _callback.handleResult(retCode, resultMsg, resultInfo);
                                } else if (_callback != null) {
                                    _callback.handleResult(retCode, resultMsg, resultInfo);
                                }
                            }
                        }, true);
                    }
                }
            }, true);
        } else {
            // Built locally with code 0 and "success", so callers can treat an earlier activation
            // the same way as a fresh successful upload.
            Map<String, String> feedbackMap = new HashMap<>();
            feedbackMap.put("code", "0");
            feedbackMap.put("message", "");
            feedbackMap.put("data", "{\"result\" : 1,\"message\" : \"已激活\"}");
            if (_callback != null)
                _callback.handleResult(0, "success", feedbackMap);
        }
    }
}
