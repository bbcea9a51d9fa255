/*
 * Fixed values for the oauth_signature_method and oauth_version fields of signed requests.
 */
package com.welbetec.gaeagame.base.android.adstrack;

/**
 * The OAuth 1.0a parameters of the Twitter sign-in and share requests.
 */
public class GaeaGameUnionConfig {
    public static final String oauthSignatureMethod = "HMAC-SHA1";
    public static final String oauthVersion = "1.0";
}
