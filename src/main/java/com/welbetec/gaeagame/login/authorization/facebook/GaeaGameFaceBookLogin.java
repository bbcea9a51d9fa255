/*
 * Drives the Facebook SDK login and turns its outcome into either a user-info request or a failure
 * broadcast. The first constructor call creates the shared CallbackManager and registers the
 * callback; later instances reuse it. login starts the SDK flow, and the host Activity must pass
 * its results to the static onActivityResult, which forwards them to the CallbackManager so the
 * registered callback fires. On success the SDK access token goes to
 * GaeaGameFaceBookLoginObject.getUserInfo, while cancel and error each broadcast a login intent
 * carrying a GaeaException.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welbetec.gaeagame.base.android.GaeaException;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.Arrays;

public class GaeaGameFaceBookLogin {
    /**
     * Static so that onActivityResult can reach it without an instance. It stays null until the
     * first constructor call.
     */
    public static CallbackManager callbackManager;
    private static final String TAG = "GaeaGameFaceBookLogin";

    public GaeaGameFaceBookLogin() {
        // Guards registration so the callback is attached once, however many instances are
        // created.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();

            // Callback registration
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Passes the SDK's AccessToken object, whereas the web flow passes the
                            // token string.
                            GaeaGameFaceBookLoginObject.getInstance().getUserInfo(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {
                            GaeaException exception =new GaeaException();
                            exception.setErrorMessage("LoginManager onCancel");
                            // This message is only a carrier for the bundle and is never sent. Its
                            // bundle holds only the action and "data", so "data2" and
                            // "access_token" read back as null, and SwitchAccount reads back as 0.
                            Message msg = GaeaGameFaceBookLoginObject.getInstance().handler.obtainMessage(1);
                            Bundle b = new Bundle();
                            b.putString("LOGIN_CENTER_INTENT", GaeaGameFaceBookLoginObject.LOGIN_CENTER_INTENT);
                            b.putSerializable("data",exception);
                            msg.setData(b);
                            Intent loginIntent = new Intent(msg.getData().getString("LOGIN_CENTER_INTENT"));
                            int switchAccount = msg.getData().getInt("SwitchAccount");
                            String data = msg.getData().getString("data");
                            loginIntent.putExtra("SwitchAccount", switchAccount);

                            loginIntent.putExtra("data", data);
                            // 还原data2信息
                             String data2 = msg.getData().getString("data2");
                            loginIntent.putExtra("data2", data2);
                            loginIntent.putExtra("GaeaGameLoginType", 1);
                            loginIntent.putExtra("access_token",
                                    msg.getData().getString("access_token"));
                            GaeaGame.CONTEXT.sendBroadcast(loginIntent);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            GaeaLog.e(TAG, "onError=" + e.getMessage());
                            GaeaException exception =new GaeaException();
                            // The SDK's error message becomes the exception message. The broadcast
                            // built below matches the one in onCancel and differs only in this
                            // message.
                            exception.setErrorMessage(e.getMessage());
                            Message msg = GaeaGameFaceBookLoginObject.getInstance().handler.obtainMessage(1);
                            Bundle b = new Bundle();
                            b.putString("LOGIN_CENTER_INTENT", GaeaGameFaceBookLoginObject.LOGIN_CENTER_INTENT);
                            b.putSerializable("data",exception);
                            msg.setData(b);
                            // The intent action is LOGIN_CENTER_INTENT, read back from the bundle
                            // that was just filled.
                            Intent loginIntent = new Intent(msg.getData().getString("LOGIN_CENTER_INTENT"));
                            int switchAccount = msg.getData().getInt("SwitchAccount");
                            String data = msg.getData().getString("data");
                            loginIntent.putExtra("SwitchAccount", switchAccount);

                            loginIntent.putExtra("data", data);
                            // 还原data2信息
                            String data2 = msg.getData().getString("data2");
                            loginIntent.putExtra("data2", data2);
                            loginIntent.putExtra("GaeaGameLoginType", 1);
                            loginIntent.putExtra("access_token",
                                    msg.getData().getString("access_token"));
                            GaeaGame.CONTEXT.sendBroadcast(loginIntent);
                        }


                    });
        }
    }

    /**
     * Results that arrive before any instance exists are dropped, because there is no
     * CallbackManager to route them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            GaeaLog.e(TAG, "callbackManager requestCode : " + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    public void login(Activity activity) {
        // Asks only for public_profile. The outcome returns to the host Activity, which must pass
        // it to onActivityResult for the callback above to run.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}
