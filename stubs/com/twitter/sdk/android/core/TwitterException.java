// Stand-in for Twitter Kit's TwitterException: a failed authorisation or API call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
