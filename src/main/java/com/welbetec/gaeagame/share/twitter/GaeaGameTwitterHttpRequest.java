/*
 * requestToken collects the OAuth parameters in a TreeMap, so iterating them is already sorted by
 * key. It signs their percent-encoded form and posts the parameters plus the signature through
 * GaeaGameNetUtils.asyncRequest. The reply is parsed as a form. Only a 200 that carries an
 * oauth_token counts; then the token secret is kept for the later access-token signature, and the
 * authorize URL is built. Each call overwrites that secret, so two token requests in flight leave
 * only the last one's secret.
 */
package com.welbetec.gaeagame.share.twitter;

import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameAsyncRequestListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Twitter's OAuth 1.0a steps. requestToken gets a request token (signed with HMAC-SHA1 by the
 * consumer secret) and gives the authorize page for it; the page's callback is then traded for an
 * access token at twitterAccessTokenUrl, signed with the consumer secret and
 * oauthSecretForRequestToken (GaeaGameTwitterHttpShareObject, GaeaGameTwitterHttpAuthorizationObject).
 */
public class GaeaGameTwitterHttpRequest {
    private static final String TAG = "GaeaGameTwitterHttpRequest";

    public static final String twitterAccessTokenUrl = GaeaGameHttpConstant.twitterAccessTokenUrl;

    /** The token secret of the last request token, for signing its access-token request. */
    public static String oauthSecretForRequestToken;

    /**
     * The request token's authorize page, or why there is none. Calls come on the request's
     * thread.
     */
    public interface RequestListener {
        void onAuthorizeUrl(String authorizeUrl);

        void onError(String message);
    }

    public static void requestToken(final RequestListener listener) {
        // A TreeMap sorts String keys by char order, which for these ASCII keys is the byte order
        // the base string needs.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("oauth_callback", GaeaConfig.oauthCallback_twitter);
        params.put("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
        // A new 32-character nonce every call; the timestamp is in whole seconds since the epoch.
        params.put("oauth_nonce", GaeaGameUtil.RandomString(32));
        params.put("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
        params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("oauth_version", GaeaGameUnionConfig.oauthVersion);

        // Signature base string: METHOD&URL&PARAMS, each part percent-encoded, the parameters
        // sorted by key. No token yet, so the signing key is the consumer secret and "&".
        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (paramString.length() > 0) {
                paramString.append('&');
            }
            // Keys and values are encoded here, and the joined string is encoded again below, so
            // '=' and '&' become %3D and %26, and a space goes from %20 to %2520.
            paramString.append(percentEncode(entry.getKey())).append('=').append(percentEncode(entry.getValue()));
        }
        String base = "POST&" + percentEncode(GaeaGameHttpConstant.twitterRequestForTokenUrl) + "&"
                + percentEncode(paramString.toString());
        // The bundle carries the raw values; encoding them for the wire is left to asyncRequest.
        Bundle bundle = new Bundle();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            bundle.putString("oauth_signature",
                    GaeaGameStringUtil.computeHmac(base, GaeaConfig.oauthConsumerSecret_twitter + "&"));
        } catch (Exception e) {
            listener.onError(e.getMessage());
            return;
        }

        GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterRequestForTokenUrl, bundle, "POST",
                new GaeaGameAsyncRequestListener() {
                    @Override
                    public void onResult(int responseCode, String response) {
                        GaeaLog.d(TAG, "request token " + responseCode);
                        // The answer is a form: oauth_token=..&oauth_token_secret=..&oauth_callback_confirmed=true
                        Map<String, String> answer = parseForm(response);
                        String token = answer.get("oauth_token");
                        // A non-200 reply, or one without a token, hands the whole body to
                        // onError, so the message may be a form, HTML or null.
                        if (responseCode != HttpURLConnection.HTTP_OK || token == null) {
                            listener.onError(response);
                            return;
                        }
                        // Stored before the authorize URL goes out, so the secret is in place when
                        // the callback returns.
                        oauthSecretForRequestToken = answer.get("oauth_token_secret");
                        // Only the token goes into the authorize URL; the secret is not part of
                        // it.
                        listener.onAuthorizeUrl(GaeaGameHttpConstant.twitterAuthorizeUrl + "?oauth_token="
                                + percentEncode(token));
                    }

                    @Override
                    public void onNetError() {
                        listener.onError("network error");
                    }
                });
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a wants it. */
    private static String percentEncode(String value) {
        try {
            // A null value is encoded as empty. For example, "a b*~" comes out of URLEncoder as
            // "a+b*%7E" and leaves here as "a%20b%2A~".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new TreeMap<String, String>();
        // A null body gives an empty map, so the caller finds no token and reports an error.
        if (form == null) {
            return map;
        }
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or with an empty key are dropped, and a repeated key keeps its
                // last value; "oauth_token=t&x&=v" gives only {oauth_token=t}.
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
