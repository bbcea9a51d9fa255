// Stand-in for the LINE SDK's login screen: started for a result by the caller with the intent of
// LineLoginApi.getLoginIntent, it answers at once, as the person would, and finishes: a success with
// the token and user id of the LINE account that the stand-in holds (standin.Accounts, provider
// "line"); a cancel or an error when a test asked for one (Accounts.cancelNext/failNext("line", ...))
// or when the intent names no channel. Under Robolectric the host runs it and hands its result back.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;

import standin.Accounts;

public class LineAuthenticationActivity extends Activity {
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String next = Accounts.takeNext("line");
        Intent result = new Intent();
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_CHANNEL_ID))) {
            result.putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.INTERNAL_ERROR.name())
                    .putExtra(EXTRA_ERROR, "no channel id");
        } else if (Accounts.CANCEL.equals(next)) {
            result.putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.CANCEL.name());
        } else if (next != null) {
            result.putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.INTERNAL_ERROR.name())
                    .putExtra(EXTRA_ERROR, next);
        } else {
            result.putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS.name())
                    .putExtra(EXTRA_ACCESS_TOKEN, Accounts.token("line"));
            // the profile is given only to a login that asked for it
            String scopes = " " + getIntent().getStringExtra(EXTRA_SCOPES) + " ";
            if (scopes.contains(" " + Scope.PROFILE.getCode() + " ")) {
                result.putExtra(EXTRA_USER_ID, "U" + Accounts.account("line"));
            }
        }
        setResult(LineApiResponseCode.SUCCESS.name().equals(result.getStringExtra(EXTRA_RESPONSE_CODE))
                ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
