// Stand-in for Twitter Kit's TwitterAuthClient: authorize opens the stand-in's Twitter sign-in
// screen, which answers at once through the activity's onActivityResult (request code 140); the
// host forwards that to onActivityResult here, which sets the active session of the Twitter
// account the stand-in holds (standin.Accounts, provider "twitter") and reports it. A cancel
// (Accounts.cancelNext("twitter")), an error (failNext("twitter", ...)) or a missing consumer key
// reach failure().
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.Accounts;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    /**
     * A null activity or callback and a finishing activity are not checked here, unlike Twitter
     * Kit, which throws IllegalArgumentException for the nulls and does not start sign-in on a
     * finishing activity.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterAuthConfig config = Twitter.authConfig();
        if (config == null || TextUtils.isEmpty(config.getConsumerKey()) || TextUtils.isEmpty(config.getConsumerSecret())) {
            callback.failure(new TwitterException("Twitter is not initialised with a consumer key and secret"));
            return;
        }
        pending = callback;
        String next = Accounts.takeNext("twitter");
        if (Accounts.CANCEL.equals(next)) {
            Accounts.deliver(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
        } else if (next != null) {
            Accounts.deliver(activity, REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("error", next));
        } else {
            String account = Accounts.account("twitter");
            Accounts.deliver(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent()
                    .putExtra("token", Accounts.token("twitter"))
                    .putExtra("secret", "twitter-secret-" + account)
                    .putExtra("user_id", account.matches("\\d{1,18}") ? Long.parseLong(account) : account.hashCode() & 0x7fffffffL)
                    .putExtra("screen_name", "player" + account));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            String error = data == null ? null : data.getStringExtra("error");
            callback.failure(new TwitterException(error == null ? "Authorization failed, request was canceled." : error));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
        TwitterCore.getInstance().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
