/*
 * An email login adapter whose methods either do nothing or, in initial and logout, report success
 * code 0 with an empty map to a non-null handler.
 */
package com.galmera.google.login.email;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;

import java.util.HashMap;

public class EmailLogin implements GHCApi.ILogin {
    private static final String TAG = "GHome-EmailLogin";

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        if (null != handler) {
            // The result is reported at once, and nothing else is set up first.
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void setExtendParam(String key, String val) {

    }

    @Override
    public void login(final Activity activity, final boolean isGuestUpgrade, final GHCApi.ResultHandler handler, final ILoginProcess iLoginProcess) {


    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler handler) {
        if (null != handler) {
            // Reports success without any session state to clear.
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public String getLoginType() {
        // The type string this adapter reports to callers.
        return "email";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler handler) {

    }
}
