// Stand-in for the Facebook SDK's LoginManager: logs in as the account that the stand-in holds
// (standin.Accounts, provider "facebook"). The login screen answers through the activity's
// onActivityResult, which the host forwards to the registered CallbackManager; on success the
// current AccessToken is set before onSuccess. Accounts.cancelNext/failNext("facebook", ...) make
// the next login cancel or fail.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

import standin.Accounts;

public class LoginManager {
    /** The request code of the login screen. */
    public static final int REQUEST_CODE = 0xfb01;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The behaviour is ignored here, while the SDK's LoginManager keeps it for the next login.
     */
    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        // the stand-in has one login screen for every behaviour
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (FacebookSdk.dispatch(resultCode, data, callback)) {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregister(REQUEST_CODE);
    }

    /**
     * The permissions are ignored here, while the SDK asks the person to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent ok = new Intent()
                .putExtra("access_token", Accounts.token("facebook"))
                .putExtra("user_id", Accounts.account("facebook"));
        FacebookSdk.answer(activity, REQUEST_CODE, ok);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
