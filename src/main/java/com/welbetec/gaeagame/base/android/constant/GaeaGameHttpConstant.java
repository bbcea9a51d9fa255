package com.welbetec.gaeagame.base.android.constant;

/**
 * The Facebook and Twitter web sign-in addresses.
 */
public class GaeaGameHttpConstant {
    /** Facebook's login dialog; the query is appended to it. */
    public static final String fb_Token = "https://www.facebook.com/dialog/oauth?";
    /** Facebook's exchange of a login code for an access token. */
    public static final String fb_ACCESS_TOKEN = "https://graph.facebook.com/oauth/access_token";

    public static final String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
    public static final String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
    public static final String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
}
