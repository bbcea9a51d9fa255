/*
 * Wraps TwitterAuthClient, so that an activity can start a Twitter sign-in and later pass the
 * activity result on to the same client.
 */
package com.galmera.google.utils;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Runs Twitter Kit's sign-in for one login: setOnLoginByTwitterClick starts the authorization at
 * once, and the activity result (request code 140) is handed back through onActivityResult.
 */
public class TwitterLoginUtils {
    private final Activity activity;
    private TwitterAuthClient authClient;

    public TwitterLoginUtils(Activity activity) {
        this.activity = activity;
    }

    public void setOnLoginByTwitterClick(Callback<TwitterSession> callback) {
        // A new client is made on every call. The client from the latest call is the one
        // onActivityResult forwards to.
        authClient = new TwitterAuthClient();
        // The callback hears the session or the failure only after onActivityResult has forwarded
        // the result.
        authClient.authorize(activity, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any sign-in has started there is no client, and results are dropped.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
