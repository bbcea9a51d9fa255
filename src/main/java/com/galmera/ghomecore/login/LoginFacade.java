package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.api.GHCApi.ResultHandler;
import com.galmera.ghomecore.config.Config;

import java.util.Map;

/**
 * GHomeCore login class.
 *
 */
public class LoginFacade {
    private static String TAG = "GHome-GHCore-LoginFacade";

    /**
     * Passes the extend parameters to the current login instance and
     * initializes it.
     *
     * @param cctx
     *            activity
     * @param typeName
     *            first extend parameter
     * @param param
     *            second extend parameter
     * @param resultHandler
     *            not used
     *
     */
    public void initial(Activity cctx,
                        String typeName, String param,
                        final ResultHandler resultHandler) {

        Log.debug(TAG, "initial");

        // With no login instance set, initial does nothing and no callback is ever made.
        if (Config.loginInst != null) {
            Config.loginInst.setExtendParam(typeName, param);
            Config.loginInst.initial(cctx, new GHCApi.ResultHandler() {

                @Override
                public void handleResult(int result, String type,
                                         Map<String, String> data) {

                    // The init result is only logged and never reported to the caller.
                    Log.debug(TAG, Config.loginInst.getLoginType() + " init code " + result);
                }
            });
        }
    }

    /* starts the login
     * @cctx :any activity context
     * @isFirstLogin: passed on to Login.login
     * @resultHandler:callback handler
     */
    public void login(Activity cctx, boolean isFirstLogin, ResultHandler resultHandler) {
        Login.login(cctx, isFirstLogin, resultHandler);
    }

    /*
     * Stores the area id in the environment and logs in to that area.
     *
     * @param cctx any activity context
     */
    public void loginArea(Activity cctx, final String areaId, final ResultHandler resultHandler) {
        Log.debug(TAG, "loginArea");
        // The area id is stored in the environment before the login call, so code running during
        // that login already reads the new value.
        Environment.setValue("areaId", areaId);
        Login.loginArea(cctx, areaId, resultHandler);
    }

    /*
     * Logs out of the login instance, then of the core login on success.
     *
     * @param cctx any activity context
     */
    public void logout(final Activity context,
                       final ResultHandler handler) {

        Log.debug(TAG, "logout");
        // With no login instance set, logout never calls back, and the handler is left waiting.
        if (Config.loginInst != null) {
            Config.loginInst.logout(context, new GHCApi.ResultHandler() {

                @Override
                public void handleResult(int result, String errorMsg,
                                         Map<String, String> ret) {
                    // The core logout runs only after the login instance reports 0. Any other code
                    // goes straight to the handler, which must then be non-null.
                    if (result == 0) {
                        Login.logout(context, handler);
                    } else {
                        // Only failures reach the handler here; on success it is called by
                        // Login.logout.
                        handler.handleResult(result, errorMsg, ret);
                    }
                }
            });
        }
    }

    /**
     *
     * @param requestCode
     *            requestCode
     * @param resultCode
     *            resultCode
     * @param data
     *            data
     * @return always false
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "handleActivityResult");
        return false;
    }

    /**
     * Only logs the call.
     *
     */
    public void destrory(Activity cctx, final ResultHandler resultHandler) {
        Log.debug(TAG, "destory");
    };
}
