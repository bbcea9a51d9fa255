// Stand-in for the LINE SDK's LineLoginApi: the login intent opens the stand-in's LINE login screen
// (LineAuthenticationActivity), whose activity result getLoginResultFromIntent reads.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    /** Login through the LINE app. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // Only the scope codes of params reach the screen, unlike the LINE SDK, which hands its
        // login screen the whole params.
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
                .putExtra(LineAuthenticationActivity.EXTRA_SCOPES, params.scopeCodes());
    }

    /** Login in the browser, without the LINE app; the stand-in has one screen for both. */
    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return getLoginIntent(context, channelId, params);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE)) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("no login result"));
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(data.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE));
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null, new LineApiError(data.getStringExtra(LineAuthenticationActivity.EXTRA_ERROR)));
        }
        String userId = data.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID);
        return new LineLoginResult(code,
                new LineCredential(new LineAccessToken(data.getStringExtra(LineAuthenticationActivity.EXTRA_ACCESS_TOKEN))),
                userId == null ? null : new LineProfile(userId), null);
    }
}
