/*
 * Manages the SDK's login lifecycle: it opens the login screen, resumes a session from stored
 * credentials, sends third-party and guest login or bind requests, logs into a game area, logs
 * out, and keeps the user id, autokey and login type in shared preferences. login(Activity,
 * boolean, handler) stores the caller's handler in a static soft reference and prebuilds two
 * dialogs before starting LoginActivity. The channel login(...) callbacks later read those
 * statics, so that entry point has to run first. Successful responses go through loginSuccess or
 * loginSuccessWithSaveData, which persist the session and report a string map to the stored
 * handler.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.google.deleteaccount.LoginCancleTipDialog;
import com.galmera.google.supplement.SupplementDialog;
import com.galmera.google.utils.ChooseBirthDialogUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import static com.galmera.android.utils.log.Log.debug;
import static com.galmera.android.utils.log.Log.info;

/**
 * 登录
 */
public class Login {
    private final static String TAG = "GHome-GHCore-Login";

    /**
     * Handler set by login(Activity, boolean, handler) and replaced by autoLogin. loginSuccess,
     * loginSuccessWithSaveData and loginError report through it. Because it is a soft reference,
     * the garbage collector may clear it; loginError and the no-collect branches then skip
     * reporting.
     */
    public static SoftReference<GHCApi.ResultHandler> mResultHandler;
    /**
     * Set only by login(Activity, boolean, handler) and holds the activity that opened the login
     * screen.
     */
    public static SoftReference<Activity> activitySoftReference;
    /**
     * Key of the boolean Intent extra that tells LoginActivity whether the login upgrades a guest
     * account.
     */
    public final static String IS_GUEST_UPGRADE = "isGuestUpgrade";
    /**
     * Built in login(Activity, boolean, handler) and shown by the channel and guest login
     * callbacks when the server returns -4100611. The callbacks depend on it having been created
     * first.
     */
    private static SoftReference<SupplementDialog> supplementDialog;
    /**
     * Built alongside supplementDialog and shown by the same callbacks when the server returns
     * ERROR_LOGIN_HAVE_HESITATE.
     */
    private static SoftReference<LoginCancleTipDialog> loginCancleTipDialog;
    /**
     * 登录
     *
     * @param handler
     * @param isGuestUpgrade 是否游客升级
     */
    public static void login(Activity context, boolean isGuestUpgrade, final GHCApi.ResultHandler handler) {
        debug(TAG, "login");
        // Both references must be stored before the activity starts, because the channel
        // login(...) triggered from that screen reports only through these statics.
        activitySoftReference = new SoftReference<>(context);
        mResultHandler = new SoftReference<>(handler);
        String domain = Domain.SUPPLEMENT_URL_DEFAULT+ "/refund";
        // Both dialogs are bound to this activity and handler now, so the later request callbacks
        // can show them without receiving the handler again.
        supplementDialog = new SoftReference<>(new SupplementDialog(context, domain, handler));
        loginCancleTipDialog = new SoftReference<>(new LoginCancleTipDialog(context, handler));
        startLoginActivity(context, isGuestUpgrade);
    }

    /**
     * 自动登录
     *
     * @param handler
     */
    public static void autoLogin(Activity context, final GHCApi.ResultHandler handler) {
        debug(TAG, "autoLogin");
        // Replaces any handler from an earlier login, so loginSuccess reports this auto-login's
        // result to the new caller.
        mResultHandler = new SoftReference<>(handler);
        // Calling get() on a fresh WeakReference at once returns the same activity, because the
        // parameter still holds it strongly.
        Activity mActivity = new WeakReference<>(context).get();
        // getLoginInfo returns a response with user id and autokey filled only when a non-empty
        // UserId is stored. Otherwise neither field is set.
        LoginResponse mLoginInfoModel = getLoginInfo(mActivity, Config.loginInst.getLoginType());
        debug(TAG, "mLoginInfoModel.getUserid=" + mLoginInfoModel.getUserid() + ",mLoginInfoModel.getAutokey=" + mLoginInfoModel.getAutokey());
        // When StringUtil.isNull flags either stored value, there is no session to resume. The
        // method reports ERROR_NO_LOGIN with an empty map and sends no request.
        if (StringUtil.isNull(mLoginInfoModel.getUserid(), false) || StringUtil.isNull(mLoginInfoModel.getAutokey(), false)) {
            if (handler != null) {
                handler.handleResult(ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>());
            }
            return;
        }
        final Activity mActivityTemp = new WeakReference<>(mActivity).get();
        // Empty response object handed to PostSecurity; on code 0 the same object goes to
        // loginSuccess as the login result.
        final LoginResponse mLoginInfoModelTemp = new LoginResponse();
        // Concatenating with "" makes the id a String and yields "null" if the call returns null.
        final String deviceid = SystemInfo.getDeviceIdAndroidId(mActivity) + "";
        info(TAG, "deviceid = " + deviceid);
        Map<String, String> params = new HashMap<String, String>();
        params.put("autokey", mLoginInfoModel.getAutokey());
        params.put("user_id", mLoginInfoModel.getUserid());
        params.put("deviceid", deviceid);
        // Sends the stored autokey and user id together with the device id to the auto-login
        // endpoint.
        GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/fh/account/loginauto", params, mLoginInfoModelTemp, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                debug(TAG, "auto login response = " + data.toString());
                if (code == 0) {
                    // The type passed on is whatever was last stored under LoginType. loginSuccess
                    // then clears that key and writes this value back, so it is preserved.
                    String loginType = SharedPreferencesUtil.getSharedPreferencesValue(mActivityTemp, "LoginType", "");
                    loginSuccess(mActivityTemp, loginType, mLoginInfoModelTemp);
                } else if (-4100611 == code) {
                    SupplementDialog supplementDialog = new SupplementDialog(mActivityTemp, Domain.SUPPLEMENT_URL_DEFAULT + "/refund", handler);
                    supplementDialog.show();
                } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == code) {// 此账号将于x天后进行删除
                    // Same reasoning as above: a fresh dialog bound to this call's handler is
                    // shown for the hesitate-deletion code.
                    LoginCancleTipDialog loginCancleTipDialog = new LoginCancleTipDialog(mActivityTemp, handler);
                    loginCancleTipDialog.show();
                } else {
                    // Every other code, success excluded, is passed through to the caller
                    // unchanged together with the server's data map.
                    if (handler != null) {
                        handler.handleResult(code, msg, data);
                    }
                }
            }
        }, true);
    }

    /**
     * 登录区服
     *
     * @param context
     * @param areaid
     * @param handler
     */
    public static void loginArea(Activity context, String areaid, final GHCApi.ResultHandler handler) {
        // Only the stored user id is needed here; the autokey is not sent with the area login.
        LoginResponse mLoginInfoModel = getLoginInfo(context, Config.loginInst.getLoginType());
        // The null check covers a null activity, for which getLoginInfo returns null.
        if (mLoginInfoModel == null || StringUtil.isNull(mLoginInfoModel.getUserid(), false)) {
            if (handler != null) {
                handler.handleResult(ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>());
            }
            return;
        }
        final String deviceid = SystemInfo.getDeviceIdAndroidId(context) + "";
        info(TAG, "deviceid = " + deviceid);
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceid);
        params.put("area", areaid);
        params.put("userid", mLoginInfoModel.getUserid());
        // The area id is stored before the request is sent, so logout later sends this area even
        // if the area login fails.
        Environment.setValue("Environment_GameAreaId", areaid);
        // Uses plain Post with the caller's handler directly. No response object is filled and no
        // local state changes on the result.
        GHomeRequest.Post(context, Domain.HOST + "/fh/basic/loginarea", params, handler, true);
    }

    /**
     * 渠道登录
     *
     * @param accountType 登陆类型
     * @param isGuest     是否游客升级
     * @param secret      密钥
     * @param thirdUserId 第三方登录id
     * @param token       登陆后得到的token
     */
    public static void login(Activity context, final String accountType, String token, boolean isGuest, String secret, String thirdUserId) {
        debug(TAG, "login isGuestUpgrade = " + isGuest);
        Activity mActivity = new WeakReference<>(context).get();
        // Prefixing "" turns the device id into a String, giving "null" when the call returns
        // null.
        final String deviceid = "" + SystemInfo.getDeviceIdAndroidId(mActivity);
        info("deviceid", "deviceid " + deviceid);
        Map<String, String> paramsMap = new HashMap<>();
        Activity mActivityTemp = new WeakReference<>(mActivity).get();
        final String aType = accountType;
        debug(TAG, "login,authType = " + accountType);
        // Switching on a null accountType throws NullPointerException. A value that matches no
        // case sends nothing and never calls any handler.
        switch (accountType) {
            case "google":
                // Each channel follows the same pattern. A guest upgrade posts to a bind endpoint,
                // goes to loginSuccessWithSaveData on success and to loginError on any failure. A
                // normal login posts to a login endpoint, stores LoginType and calls loginSuccess.
                if (isGuest) {// 游客升级
                    // Each channel sends its own fixed companyId. The bind requests carry the
                    // device id under the key deviceId.
                    paramsMap.put("companyId", "502");
                    paramsMap.put("isNewGoogleAuth", "1");
                    paramsMap.put("googleToken", token);
                    paramsMap.put("deviceId", deviceid);
                    debug(TAG, "token = " + token);
                    final LoginResponse loginGo = new LoginResponse();
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationgooglebind", paramsMap, loginGo, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> data) {
                            if (code == 0) {
                                // loginSuccessWithSaveData stores the new credentials but does not
                                // update the Environment session values the way loginSuccess does.
                                loginSuccessWithSaveData(mActivityTemp, aType, loginGo);
                            } else {
                                debug(TAG, "googleBind code " + code + "," + msg);
                                // Bind failures show no dialogs; the server code and message go
                                // straight to the stored handler.
                                loginError(mActivityTemp, code, msg);
                            }
                        }
                    }, true);
                } else {
                    paramsMap.put("companyId", "502");
                    paramsMap.put("isNewGoogleAuth", "1");
                    paramsMap.put("googleToken", token);
                    // The normal Google login sends the device id under the key deviceid, unlike
                    // the bind request above.
                    paramsMap.put("deviceid", deviceid);
                    debug(TAG, "token = " + token);
                    final LoginResponse loginGo = new LoginResponse();
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationlogin", paramsMap, loginGo, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> data) {
                            if (code == 0) {
                                // Stored before loginSuccess runs; loginSuccess clears the key and
                                // writes the same channel name again.
                                SharedPreferencesUtil.setSharedPreferences(mActivityTemp, "LoginType", aType);
                                loginSuccess(mActivityTemp, "google", loginGo);
                            } else if (-4100611 == code) {
                                // Shows the prebuilt dialog only while the soft reference still
                                // holds it; after collection, this code produces no dialog and no
                                // handler call.
                                if (supplementDialog.get() != null) {
                                    supplementDialog.get().show();
                                }
                            } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == code) {// 此账号将于x天后进行删除
                                // Same pattern for the pending-deletion code: the prebuilt dialog
                                // is shown if it is still referenced, and nothing else happens.
                                if (loginCancleTipDialog.get() != null) {
                                    loginCancleTipDialog.get().show();
                                }
                            } else {
                                debug(TAG, "googleLogin code " + code + "," + msg);
                                loginError(mActivityTemp, code, msg);
                            }
                        }
                    }, true);
                }
                break;
            case "facebook":
                final LoginResponse loginFb = new LoginResponse();
                if (isGuest) {
                    // Facebook uses the same bind-or-login split as Google, with the token sent as
                    // facebookToken.
                    paramsMap.put("companyId", "503");
                    paramsMap.put("facebookToken", token);
                    paramsMap.put("deviceId", deviceid);
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationfacebookbind", paramsMap, loginFb, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> data) {
                            if (code == 0) {
                                debug(TAG, "post success " + code + "," + msg + ",data = " + data.toString());
                                loginSuccessWithSaveData(mActivityTemp, aType, loginFb);
                            } else {
                                debug(TAG, "facebookBind code " + code + "," + msg);
                                loginError(mActivityTemp, code, msg);
                            }
                        }
                    }, true);
                } else {
                    paramsMap.put("companyId", "503");
                    paramsMap.put("facebookToken", token);
                    paramsMap.put("deviceid", deviceid);
                    // The normal Facebook login shares the nationlogin endpoint with Google; only
                    // companyId and the token key differ.
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationlogin", paramsMap, loginFb, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> data) {
                            if (code == 0) {
                                debug(TAG, "post success " + code + "," + msg + ",data = " + data.toString());
                                SharedPreferencesUtil.setSharedPreferences(mActivityTemp, "LoginType", aType);
                                loginSuccess(mActivityTemp, "facebook", loginFb);
                            } else if (-4100611 == code) {
                                if (supplementDialog.get() != null) {
                                    supplementDialog.get().show();
                                }
                            } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == code) {// 此账号将于x天后进行删除
                                if (loginCancleTipDialog.get() != null) {
                                    loginCancleTipDialog.get().show();
                                }
                            } else {
                                debug(TAG, "facebookLogin code " + code + "," + msg);
                                loginError(mActivityTemp, code, msg);
                            }
                        }
                    }, true);
                }
                break;
            case "twitter":
                final LoginResponse loginTw = new LoginResponse();
                if (isGuest) {// 游客升级
                    // Twitter sends both the access token and its secret plus the third-party user
                    // id, in bind and in login.
                    paramsMap.put("companyId", "505");
                    paramsMap.put("accessToken", token);
                    paramsMap.put("accessTokenSecret", secret);
                    paramsMap.put("thirdUserId", thirdUserId);
                    paramsMap.put("deviceId", deviceid);
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/twitterBind", paramsMap, loginTw, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, String msg, Map<String, String> data) {
                            if (resultCode == 0) {
                                debug(TAG, "post success " + resultCode + "," + msg + ",data = " + data.toString());
                                loginSuccessWithSaveData(mActivityTemp, aType, loginTw);
                            } else {
                                debug(TAG, "twitterBind code " + resultCode + "," + msg);
                                loginError(mActivityTemp, resultCode, msg);
                            }
                        }
                    }, true);
                } else {
                    paramsMap.put("companyId", "505");
                    paramsMap.put("accessToken", token);
                    paramsMap.put("accessTokenSecret", secret);
                    paramsMap.put("thirdUserId", thirdUserId);
                    paramsMap.put("deviceid", deviceid);
                    // Unlike Google and Facebook, Twitter uses its own twitterlogin endpoint.
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/twitterlogin", paramsMap, loginTw, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, String msg, Map<String, String> data) {
                            if (resultCode == 0) {
                                debug(TAG, "post success " + resultCode + "," + msg + ",data = " + data.toString());
                                SharedPreferencesUtil.setSharedPreferences(mActivityTemp, "LoginType", aType);
                                loginSuccess(mActivityTemp, "twitter", loginTw);
                            } else if (-4100611 == resultCode) {
                                if (supplementDialog.get() != null) {
                                    supplementDialog.get().show();
                                }
                            } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == resultCode) {// 此账号将于x天后进行删除
                                if (loginCancleTipDialog.get() != null) {
                                    loginCancleTipDialog.get().show();
                                }
                            } else {
                                debug(TAG, "twitterLogin code " + resultCode + "," + msg);
                                loginError(mActivityTemp, resultCode, msg);
                            }
                        }
                    }, true);
                }
                break;
            case "line":
                final LoginResponse loginLi = new LoginResponse();
                if (isGuest) { // 游客身份升级
                    paramsMap.put("companyId", "506");
                    paramsMap.put("lineToken", token);
                    paramsMap.put("deviceId", deviceid);
                    // For LINE, the value passed as secret goes out as thirdUserId, so callers
                    // must supply the LINE user id in that argument.
                    paramsMap.put("thirdUserId", secret);
                    // lineType is fixed at "1" in both the bind and the login request.
                    paramsMap.put("lineType", "1");
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/lineBind", paramsMap, loginLi, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, String msg, Map<String, String> data) {
                            if (resultCode == 0) {
                                debug(TAG, "post success " + resultCode + "," + msg + ",data = " + data.toString());
                                loginSuccessWithSaveData(mActivityTemp, aType, loginLi);
                            } else {
                                debug(TAG, "lineBind code " + resultCode + "," + msg);
                                loginError(mActivityTemp, resultCode, msg);
                            }
                        }
                    }, true);
                } else {
                    // 正常登录
                    paramsMap.put("companyId", "506");
                    paramsMap.put("lineToken", token);
                    paramsMap.put("thirdUserId", secret);
                    // The normal LINE login sends the device id as deviceId, the key the bind
                    // requests use, not deviceid.
                    paramsMap.put("deviceId", deviceid);
                    paramsMap.put("lineType", "1");
                    GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/linelogin", paramsMap, loginLi, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, String msg, Map<String, String> data) {
                            if (resultCode == 0) {
                                debug(TAG, "post success " + resultCode + "," + msg + ",data = " + data.toString());
                                SharedPreferencesUtil.setSharedPreferences(mActivityTemp, "LoginType", aType);
                                loginSuccess(mActivityTemp, "line", loginLi);
                            } else if (-4100611 == resultCode) {
                                if (supplementDialog.get() != null) {
                                    supplementDialog.get().show();
                                }
                            } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == resultCode) {// 此账号将于x天后进行删除
                                if (loginCancleTipDialog.get() != null) {
                                    loginCancleTipDialog.get().show();
                                }
                            } else {
                                debug(TAG, "lineLogin code " + resultCode + "," + msg);
                                loginError(mActivityTemp, resultCode, msg);
                            }
                        }
                    }, true);
                }
                break;
            // Guest login ignores isGuest and sends no companyId. It identifies the device by id,
            // log id and advertising id.
            case "guest":
                // GUEST
                paramsMap.put("deviceid", deviceid);
                paramsMap.put("logId", LogIDUtil.id(mActivity));
                paramsMap.put("clientDeviceId", SystemInfo.getAdvertisingId());
                final LoginResponse loginGs = new LoginResponse();
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationguestlogin", paramsMap, loginGs, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        if (code == 0) {
                            debug(TAG, "post success " + code + "," + msg + ",data = " + data.toString());
                            SharedPreferencesUtil.setSharedPreferences(mActivityTemp, "LoginType", aType);
                            loginSuccess(mActivityTemp, "guest", loginGs);
                        } else if (-4100611 == code) {
                            if (supplementDialog.get() != null) {
                                supplementDialog.get().show();
                            }
                        } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == code) {// 此账号将于x天后进行删除
                            if (loginCancleTipDialog.get() != null) {
                                loginCancleTipDialog.get().show();
                            }
                        } else {
                            debug(TAG, "guestLogin code " + code + "," + msg);
                            loginError(mActivityTemp, code, msg);
                        }
                    }
                }, true);
                break;
        }
    }

    /**
     * Reports the failure to the stored handler with an empty data map; nothing is reported if
     * that handler was collected.
     */
    public static void loginError(Activity context, int code, String msg) {
        if (mResultHandler.get() != null) {
            mResultHandler.get().handleResult(code, msg, new HashMap<String, String>());
        }
    }

    /**
     * 退出登录
     *
     * @param context
     */
    public static void logout(final Activity context, final GHCApi.ResultHandler handler) {
        debug(TAG, "logout");
        // Credentials come from preferences, not from the Environment values that loginSuccess
        // sets.
        final LoginResponse mLoginInfoModel = getLoginInfo(context, Config.loginInst.getLoginType());
        if (mLoginInfoModel == null || StringUtil.isNull(mLoginInfoModel.getUserid(), false)) {
            if (handler != null) {
                handler.handleResult(ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>());
            }
            return;
        }
        // Area id saved by loginArea; it is empty when no area has been stored.
        String gameAreaId = Environment.getValue("Environment_GameAreaId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("autokey", mLoginInfoModel.getAutokey());
        params.put("area", gameAreaId);
        params.put("user_id", mLoginInfoModel.getUserid());
        final LogoutResponse response = new LogoutResponse();
        // Local credentials are cleared and the secure key reset only when the server returns 0.
        // On any failure they are kept and the server's result is passed through.
        GHomeRequest.PostSecurity(context, Domain.HOST + "/fh/account/logout", params, response, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    // clearLoginInfo returns without clearing if the configured login type is
                    // null, although the handler is still told 0.
                    clearLoginInfo(context, Config.loginInst.getLoginType());
                    // Runs before the handler is notified, so the caller already sees a fully
                    // logged-out state when its callback runs.
                    Init.resetSecureKey();
                    if (handler != null) {
                        // Success is reported with code 0 and an empty map, not the server's data.
                        handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
                    }
                } else {
                    if (handler != null) {
                        handler.handleResult(code, msg, data);
                    }
                }
            }
        }, true);
    }

    /**
     * 获取登录数据
     *
     * @param context
     * @return
     */
    public static LoginResponse getLoginInfo(Activity context, String loginType) {
        // loginArea and logout check for this null; autoLogin uses the result without that check.
        if (context == null) {
            return null;
        }
        String userId = "";
        String autoKey = "";
        LoginResponse loginResponse = new LoginResponse();
        userId = SharedPreferencesUtil.getSharedPreferencesValue(context, "UserId", "");
        debug(TAG, "userId = " + userId);
        // The autokey is read only when a user id exists. For example, UserId "" returns a
        // response with neither field set, and autoLogin then reports ERROR_NO_LOGIN.
        if (!StringUtil.isEmpty(userId)) {
            autoKey = SharedPreferencesUtil.getSharedPreferencesValue(context, "AutoKey", "");
            loginResponse.setUserid(userId);
            loginResponse.setAutokey(autoKey);
        }
        return loginResponse;
    }

    /**
     * 登录成功
     *
     * @param context
     * @param loginType
     * @param object
     */
    public static void loginSuccess(Activity context, String loginType, Object object) {
        // The object must be a LoginResponse, or the cast throws ClassCastException.
        LoginResponse response = (LoginResponse) object;
        debug(TAG, "loginSuccess userid = " + response.getUserid() + ",autokey =" + response.getAutokey() + ",authType=" + loginType + ",data=" + object.toString());
        // Guest responses may have an empty user id. For example, userid "" with guestId "g1"
        // yields "g1", which is then stored and reported as the user id.
        String userid = TextUtils.isEmpty(response.getUserid()) ? response.getGuestId() : response.getUserid();
        // Publishes the session into Environment; logout and loginArea do not read these keys.
        Environment.setValue("Environment_UserId", userid);
        Environment.setValue("Environment_UserActivation", response.getActivation());
        Environment.setValue("Environment_Ticket", response.getTicket());
        Environment.setValue("Environment_Autokey", response.getAutokey());
        // Clearing first and then writing leaves exactly this login's values. A null loginType
        // skips the clear, but the writes below still happen.
        clearLoginInfo(context, loginType);
        SharedPreferencesUtil.setSharedPreferences(context, "UserId", userid);
        SharedPreferencesUtil.setSharedPreferences(context, "AutoKey", response.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(context, "LoginType", loginType);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", userid);
        hashMap.put("ticket", response.getTicket());
        // key isGuest value String类型"false"/"true"
        if (TextUtils.isEmpty(response.getGuestId())) {
            hashMap.put("isGuest", "false");
        } else {
            hashMap.put("isGuest", "true");
        }
        // key isBind value String类型"false"/"true"
        if(response.getIsBind() == 0){
            hashMap.put("isBind", "false");
        } else {
            hashMap.put("isBind","true");
        }
        // accountType is the channel name the caller passed, while loginType is the server's
        // numeric type as a string.
        hashMap.put("accountType", loginType);
        hashMap.put("loginType", String.valueOf(response.getLoginType()));
        debug(TAG, "accountType = " + loginType);
        // 后台判断是否需要收集信息
        if (response.getNeedCollectInfo() == 1) {
            ChooseBirthDialogUtil dialogUtil = new ChooseBirthDialogUtil(context, 1, response.getForceCollectInfo() == 1
                    , mResultHandler.get(), hashMap);
            dialogUtil.initCustomTimePicker();
        } else {
            if (mResultHandler.get() != null) {
                mResultHandler.get().handleResult(0, ErrorCode.getErrMsg(0), hashMap);
            }
        }
        // Pay setup runs after every successful login, whichever branch was taken.
        // afterLoginResumePay is called only when initial returns 0, and both results are only
        // logged.
        if (Config.mModePay != null){
            Config.mModePay.initial(context, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int code, String msg, Map<String, String> data) {
                    debug(TAG,"initial code = "+code+",msg = "+msg);
                    if (code == 0){
                        Config.mModePay.afterLoginResumePay(context, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> data) {
                                debug(TAG,"code = "+code+",msg="+msg+",data = "+data.toString());
                            }
                        });
                    } else {
                        debug(TAG,"initial fail");
                    }
                }
            });
        }
    }

    /*
     * 游客升级
     * */
    public static void loginSuccessWithSaveData(Activity context, String loginType, Object object) {
        // Unlike loginSuccess, this skips the guestId fallback, the Environment updates and the
        // clear before writing.
        LoginResponse response = (LoginResponse) object;
        String userId = response.getUserid();
        SharedPreferencesUtil.setSharedPreferences(context, "UserId", userId);
        SharedPreferencesUtil.setSharedPreferences(context, "AutoKey", response.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(context, "LoginType", loginType);
        HashMap<String, String> hashMap = new HashMap<>();
        // isBind is always "true" here. The map has no ticket, isGuest or accountType keys, so
        // handlers must not expect them after a bind.
        hashMap.put("isBind","true");
        hashMap.put("loginType",String.valueOf(response.getLoginType()));
        hashMap.put("userid",response.getUserid());
        debug(TAG, "bind guest userid = " + response.getUserid());
        // response.getNeedCollectInfo()获取是否需要收集信息,是,需要显示提示弹窗
        if (response.getNeedCollectInfo() == 1) {
            ChooseBirthDialogUtil dialogUtil = new ChooseBirthDialogUtil(context, 3, false
                    , mResultHandler.get(), hashMap);
            dialogUtil.initCustomTimePicker();
        } else {
            if (mResultHandler.get() != null) {
                mResultHandler.get().handleResult(0, ErrorCode.getErrMsg(0), hashMap);
            }
        }
    }

    public static void clearLoginInfo(Activity context, String loginType) {
        // loginType serves only as a null guard; any non-null value, including "", clears all
        // three keys.
        if (loginType == null || context == null) {
            return;
        }
        // Keys are set to "" rather than removed; getLoginInfo treats an empty UserId as not
        // logged in.
        SharedPreferencesUtil.setSharedPreferences(context, "UserId", "");
        SharedPreferencesUtil.setSharedPreferences(context, "AutoKey", "");
        SharedPreferencesUtil.setSharedPreferences(context, "LoginType", "");
    }

    private static void startLoginActivity(Activity context, boolean isGuestUpgrade) {
        debug(TAG, "startLoginActivity");
        // Explicit intent; LoginActivity reads the upgrade flag under IS_GUEST_UPGRADE.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(IS_GUEST_UPGRADE, isGuestUpgrade);
        context.startActivity(intent);
    }
}
