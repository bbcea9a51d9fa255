/*
 * Adapts Twitter sign-in to the GHCApi.ILogin contract. initial configures the Twitter SDK from
 * manifest meta-data, login installs a success/failure callback on a fresh TwitterLoginUtils
 * helper, and onActivityResult forwards the auth result to that helper, which fires the callback.
 * On success the session token, secret and user id go to Login.login; on failure the handler gets
 * an error code. Both paths post timing to GLogUtil and end with iLoginProcess.onLoginProcessEnd.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.google.utils.TwitterLoginUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.HashMap;
import java.util.Map;

public class TwitterLogin implements GHCApi.ILogin {
    private static final String TAG = "GHome-TwitterLogin";

    /**
     * Replaced on every login call, read by onActivityResult and set to null by destrory, so
     * results are forwarded only between a login and a destrory.
     */
    private TwitterLoginUtils twitterLoginUtils;

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler handler) {
        Log.d(TAG, "initial");
        // init twitter
        String twitterConsumerKey = ManifestUtil.getMetaData(activity, "twitterConsumerKey");
        String twitterConsumerSecret = ManifestUtil.getMetaData(activity, "twitterConsumerSecret");
        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build();

        // Sets up the SDK-wide singleton that TwitterCore.getInstance() returns later inside
        // login.
        Twitter.initialize(config);

        // Initialization always reports code 0 with an empty map, since nothing above signals
        // failure.
        if (null != handler) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void setExtendParam(String key, String val) {

    }

    @Override
    public void login(final Activity context, final boolean isGuestUpgrade, final GHCApi.ResultHandler handler, final ILoginProcess iLoginProcess) {
        // Both callbacks subtract this from the current time for api_cosuming; started at 1000 ms
        // and answered at 3500 ms, the map stores "2500".
        final long startTime = System.currentTimeMillis();
        // Shared by both callbacks: posted to the log on either path and also handed to the
        // handler on failure.
        final Map<String, String> actionMap = new HashMap<String, String>();
        twitterLoginUtils = new TwitterLoginUtils(context);
        twitterLoginUtils.setOnLoginByTwitterClick(new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> result) {
                actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                TwitterSession session = result.data;
                final String userName = session.getUserName();
                // The request is enqueued and runs asynchronously, so the login below goes ahead
                // without waiting, and its outcome is only logged.
                TwitterCore.getInstance().getApiClient().getAccountService()
                        .verifyCredentials(false, true, false).enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        Log.d(TAG, "success token = " + userResult.data);
                        String userMessage = userResult.data.profileImageUrl;

                        Log.d(TAG, "userMessage--->" + userMessage);
                        Log.d(TAG, "userName--->" + userName);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        // This fires after the outer success path has already called Login.login
                        // and onLoginProcessEnd, so the credential check failure is only logged.
                        Log.e(TAG, "verifyCredentials failed!(0x1000009):", e);
                    }
                });
                Log.d(TAG, "accessToken received");
                Log.d(TAG, "accessTokenSecret received");
                actionMap.put("api_return_msg", "twitter login success");
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_TwitterLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                // Login.login runs only while the soft-referenced activity is still reachable; if
                // it was collected, the call is skipped but onLoginProcessEnd below still runs.
                if (Login.activitySoftReference.get() != null) {
                    // The login type comes from Config.loginInst, not from getLoginType(), and the
                    // numeric user id is turned into a string by concatenation.
                    Login.login(Login.activitySoftReference.get(), Config.loginInst.getLoginType(), session.getAuthToken().token, isGuestUpgrade, session.getAuthToken().secret, session.getUserId() + "");
                }
                // On success the handler is not called here; only the process-end hook fires.
                iLoginProcess.onLoginProcessEnd();
            }

            @Override
            public void failure(TwitterException e) {
                actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                actionMap.put("api_return_msg", "twitter login failed: " + e.getMessage());
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_TwitterLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                Log.e(TAG, "login failed:", e);
                if (null != handler) {
                    // The "!(0x1000010)" suffix sets this failure apart from the credential-check
                    // message above.
                    handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000010)", actionMap);
                }
                iLoginProcess.onLoginProcessEnd();
            }
        });
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler handler) {
        if (null != handler) {
            // Logout only reports code 0 and leaves the Twitter session as it is.
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler handler) {
        // Dropping the helper means a later onActivityResult is ignored until login runs again.
        if (twitterLoginUtils != null)
            twitterLoginUtils = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Twitter auth request code
        if (requestCode == 140 && twitterLoginUtils != null) {
            twitterLoginUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getLoginType() {
        // The type string this adapter reports to callers.
        return "twitter";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
