/*
 * Drives Facebook sign-in through the SDK's LoginManager and hands the access token to the shared
 * Login.login flow. initial turns off automatic app-event logging and selects native login with
 * fallback. login registers a callback on a new CallbackManager, then either reuses a token
 * already held or starts a read-permission request for email. The host Activity must forward
 * onActivityResult here, because that is how callbackManager receives the SDK's answer. Each
 * outcome of login, the reuse path included, ends with loginProcess.onLoginProcessEnd, and
 * destrory unregisters the callbackManager from the latest login.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.util.GLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FacebookLogin implements GHCApi.ILogin {
    private static final String EMAIL = "email";
    private static final String TAG = "GHome-FacebookLogin";

    /**
     * Replaced on each login call and shared with onActivityResult and destrory; null until login
     * first runs.
     */
    private CallbackManager callbackManager;
    /**
     * Time the permission request started, in milliseconds; each callback subtracts it from the
     * current time to give api_cosuming.
     */
    private long startTime;

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        if (handler != null) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void login(final Activity context, final boolean isGuestUpgrade, final GHCApi.ResultHandler handler,
                      final ILoginProcess loginProcess) {
        // The callback is registered before the request starts, so the result routed through
        // onActivityResult has a receiver.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Map<String, String> params = new HashMap<>();
                params.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                params.put("api_return_msg", "facebook login success");
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_FacebookLogin", GLogUtil.getJsonParams(params, "{}"));

                Log.debug(TAG, "success token = " + loginResult.getAccessToken());
                // Success does not call handler; the token goes to Login.login, which is skipped
                // if the stored Activity reference was cleared, and onLoginProcessEnd runs in both
                // cases.
                if (Login.activitySoftReference.get() != null) {
                    // Passes the SDK's current access token, not the one in loginResult, with the
                    // login type of Config.loginInst.
                    Login.login(Login.activitySoftReference.get(), Config.loginInst.getLoginType(), AccessToken.getCurrentAccessToken().getToken(), isGuestUpgrade, null, null);
                }
                loginProcess.onLoginProcessEnd();
            }

            @Override
            public void onCancel() {
                // 取消登录回调
                Map<String, String> params = new HashMap<>();
                params.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                params.put("api_return_msg", "facebook login cancel");
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_FacebookLogin", GLogUtil.getJsonParams(params, "{}"));
                if (handler != null) {
                    // Cancel reports ERROR_LOGIN_CANCELED with the timing params as its data.
                    handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), params);
                }
                loginProcess.onLoginProcessEnd();
            }

            @Override
            public void onError(FacebookException e) {
                // 认证错误回调
                Map<String, String> params = new HashMap<>();
                params.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                params.put("api_return_msg", "facebook login fail: " + e.getMessage());
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_FacebookLogin", GLogUtil.getJsonParams(params, "{}"));
                if (handler != null) {
                    // Error reports ERROR_LOGIN_FAILED with a fixed suffix on the message; the
                    // SDK's own message goes into api_return_msg.
                    handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000001)", params);
                }
                loginProcess.onLoginProcessEnd();
            }
        });
        // A token already held skips the SDK request and goes straight to Login.login; startTime
        // is set only when a request starts.
        if (AccessToken.getCurrentAccessToken() == null) {
            startTime = System.currentTimeMillis();
            LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList(EMAIL));
        } else {
            if (Login.activitySoftReference.get() != null) {
                Login.login(Login.activitySoftReference.get(), Config.loginInst.getLoginType(), AccessToken.getCurrentAccessToken().getToken(), isGuestUpgrade, null, null);
            }
            loginProcess.onLoginProcessEnd();
        }
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler handler) {
        // logOut is called only once the SDK is initialized, but the handler is told of success
        // either way.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        if (handler != null) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler handler) {
        // A null field means login never ran, so there is nothing to unregister.
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the Activity result so the SDK can deliver onSuccess, onCancel or onError;
        // ignored before the first login.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getLoginType() {
        // Identifies this provider; the success path itself passes the type of Config.loginInst to
        // Login.login.
        return "facebook";
    }

    @Override
    public void setExtendParam(String key, String value) {

    }
}
