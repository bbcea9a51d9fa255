// Stand-in for Twitter Kit's Twitter: initialisation with the app's settings.
package com.twitter.sdk.android.core;

public final class Twitter {
    private static TwitterConfig config;

    private Twitter() {
    }

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** The auth settings given at initialisation, or null before it. */
    public static synchronized TwitterAuthConfig authConfig() {
        return config == null ? null : config.authConfig;
    }
}
