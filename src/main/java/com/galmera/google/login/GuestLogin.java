/*
 * Guest sign-in that needs no credential: login passes an empty token to the shared Login.login,
 * together with the configured login type and the upgrade flag, then ends the login process.
 * initial and logout only report success, code 0 with an empty map, to a non-null handler, and the
 * other lifecycle hooks do nothing.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;
import com.galmera.ghomecore.login.Login;

import java.util.HashMap;
import java.util.Map;

public class GuestLogin implements GHCApi.ILogin {
    private static final String TAG = "GHome-GuestLogin";

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "initial");
        if (resultHandler != null) {
            Map<String, String> params = new HashMap<>();
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), params);
        }
    }

    @Override
    public void login(Activity activity, boolean isUpgrade, GHCApi.ResultHandler resultHandler, ILoginProcess iLoginProcess) {
        // If the shared Login activity is gone, no login call is made but onLoginProcessEnd still
        // runs; resultHandler is never used here.
        if (Login.activitySoftReference.get() != null) {
            Login.login(Login.activitySoftReference.get(), Config.loginInst.getLoginType(), "", isUpgrade, null, null);
        }
        iLoginProcess.onLoginProcessEnd();
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler resultHandler) {
        if (resultHandler != null) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler resultHandler) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getLoginType() {
        return "guest";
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
