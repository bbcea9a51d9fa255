/*
 * Fixed endpoints of the Facebook, Google and Twitter web sign-in flows; the code that uses them
 * adds the request parameters.
 */
package com.welbetec.gaeagame.base.android.constant;

/**
 * The Facebook and Twitter web sign-in addresses.
 */
public class GaeaGameHttpConstant {
    /** Facebook's login dialog; the query is appended to it. */
    public static final String fb_Token = "https://www.facebook.com/dialog/oauth?";
    /** Facebook's exchange of a login code for an access token. */
    public static final String fb_ACCESS_TOKEN = "https://graph.facebook.com/oauth/access_token";
    /** The profile of the person an access token belongs to. */
    public static final String fb_ME = "https://graph.facebook.com/me";

    /** Google's sign-in page; its answer (an authorization code) goes to the redirect address. */
    public static final String google_AUTH = "https://accounts.google.com/o/oauth2/v2/auth";

    /**
     * These are the three steps of the OAuth 1.0a flow, used in order: get a request token, send
     * the user to authorize it, then trade it for an access token.
     */
    public static final String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
    public static final String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
    public static final String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
}
