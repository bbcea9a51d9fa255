/*
 * Signs a user in through the LINE SDK by launching its login activity and reading the outcome in
 * onActivityResult, which the host activity has to forward. initial reads the lineAppId meta-data.
 * login stores the handler, activity, process and upgrade flag, then starts either the flow that
 * uses the installed LINE app or the one that does not. On success the access token and profile
 * user ID go to Login.login; a cancel or an error is reported to the stored handler. Every branch
 * of onActivityResult ends by calling onLoginProcessEnd.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.util.GLogUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineLogin implements GHCApi.ILogin {
    private static final String TAG = "GHome-LineLogin";
    /**
     * Tags the launched login activity. onActivityResult treats any other request code as a
     * failure, so forwarding an unrelated result ends a pending login.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    /**
     * Set just before the intent is built and read in onActivityResult, so a result has to follow
     * a login call.
     */
    private Long startTime;
    public SoftReference<GHCApi.ResultHandler> handler;
    private SoftReference<Context> context;
    private String lineAppId;
    private ILoginProcess iLoginProcess;
    /**
     * Kept from login because the upgrade flag is needed only when the result comes back.
     */
    private boolean isGuestUpgrade;

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "initial");
        // A missing meta-data value does not stop initial from reporting success.
        lineAppId = ManifestUtil.getMetaData(activity, "lineAppId");

        if (resultHandler != null) {
            Map<String, String> params = new HashMap<>();
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), params);
        }
    }

    @Override
    public void login(Activity activity, boolean isUpgrade, GHCApi.ResultHandler resultHandler, ILoginProcess iLoginProcess) {
        Log.debug(TAG, "login start");
        handler = new SoftReference<>(resultHandler);
        context = new SoftReference<>(activity);
        this.iLoginProcess = iLoginProcess;
        isGuestUpgrade = isUpgrade;
        // Any exception while building or launching the intent is reported as ERROR_LOGIN_FAILED
        // with an empty map and no timing data.
        try {
            startTime = System.currentTimeMillis();
            Intent loginIntent;
            // Both branches request only the PROFILE scope; the first lets the installed LINE app
            // authenticate, the second does not use it.
            if (checkInstall(activity)) {
                loginIntent = LineLoginApi.getLoginIntent(activity, lineAppId,
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(
                                        Scope.PROFILE))
                                .build());
            } else {
                loginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(activity, lineAppId, new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
            }
            // The result returns to the host activity, and only a forwarded call to
            // onActivityResult completes this login.
            activity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            if (resultHandler != null) {
                resultHandler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED), new HashMap<>());
            }
            if (iLoginProcess != null) {
                iLoginProcess.onLoginProcessEnd();
            }
        }
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "signOut");
        // Reports success only; the LINE SDK is not called.
        if (resultHandler != null) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler resultHandler) {
        if (context != null) {
            context.clear();
            context = null;
        }
        if (iLoginProcess != null) {
            iLoginProcess = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult requestCode = " + requestCode + ",resultCode = " + resultCode);
        Map<String, String> actionMap = new HashMap<>();
        // Elapsed time is computed before the request code check, so every posted event carries
        // api_cosuming.
        actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
        if (requestCode == REQUEST_CODE) {
            // The switch handles SUCCESS and CANCEL explicitly; every other response code falls to
            // default.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // The access token string becomes Login.login's token argument, and the
                    // profile user ID is passed alongside it.
                    String token = result.getLineCredential().getAccessToken().getTokenString();
                    actionMap.put("api_return_msg", "line login success");
                    GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                            "login_LineLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                    if (Login.activitySoftReference.get() != null) {
                        Login.login(Login.activitySoftReference.get(), Config.loginInst.getLoginType(), token,
                                isGuestUpgrade, result.getLineProfile().getUserId(), null);
                    }
                    iLoginProcess.onLoginProcessEnd();
                    break;

                case CANCEL:
                    Log.error(TAG, "Activity.RESULT_CANCELED");
                    actionMap.put("api_return_msg", ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED));
                    GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                            "login_LineLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                    // handler is a soft reference, so a reclaimed handler misses the cancel, while
                    // the process still ends.
                    if (handler.get() != null) {
                        handler.get().handleResult(ErrorCode.ERROR_LOGIN_CANCELED,
                                ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), actionMap);
                    }
                    iLoginProcess.onLoginProcessEnd();
                    break;

                default:
                    // The error data's text is used for both the local log and the posted message.
                    Log.error(TAG, result.getErrorData().toString());
                    actionMap.put("api_return_msg", result.getErrorData().toString());
                    GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                            "login_LineLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                    if (handler.get() != null) {
                        handler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000005)", actionMap);
                    }
                    iLoginProcess.onLoginProcessEnd();
                    break;
            }
        } else {
            // A result with another request code still ends the current login as failed, and it is
            // posted under a different event name from the other branches.
            actionMap.put("api_return_msg", "Activity.requestCode!=REQUEST_CODE");
            GLogUtil.gLogPost(context.get(), "LineSDK", "login", GLogUtil.getJsonParams(actionMap, "{}"));
            if (handler.get() != null) {
                handler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000006)", actionMap);
            }
            iLoginProcess.onLoginProcessEnd();
        }
    }

    /**
     * Scans every installed package for the LINE package name. A null list or any exception gives
     * false, which selects the flow that does not use the LINE app.
     */
    public static boolean checkInstall(Activity context) {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if (packageInfo.packageName.equals(LINE_PACKAGE)) {
                        return true;
                    }
                }
            }
        } catch (Exception ee) {
        }
        return false;
    }

    @Override
    public String getLoginType() {
        return "line";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setExtendParam(String key, String value) {

    }
}
