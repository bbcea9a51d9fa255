// Stand-in for the Facebook SDK's AccessToken: the token of the account signed in through the
// Facebook stand-in (LoginManager sets the current one before it reports success).
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // This stub only keeps the token in memory, while the SDK's setter also caches the token
        // and announces the change.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
