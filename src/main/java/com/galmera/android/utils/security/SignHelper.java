/*
 * Builds MD5 signatures for requests. Both POST variants go through signParams, and signQuery
 * signs a query string that is already built.
 */
package com.galmera.android.utils.security;

import com.tellanix.ghomelog.util.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures. Scheme (shared with the server): lowercase hex MD5 (of the UTF-8 bytes) of
 * the sorted parameters as "k1=v1&k2=v2" followed by "&key=" and the session's random key. signQuery
 * takes a ready query string in place of the sorted parameters.
 */
public class SignHelper {

    public static String signSecurePost(String key, TreeMap<String, String> params) {
        return signParams(key, params);
    }

    public static String signPost(String key, TreeMap<String, String> params) {
        return signParams(key, params);
    }

    public static String signQuery(String key, String query) {
        return MD5.digest(query + "&key=" + key);
    }

    private static String signParams(String key, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap iterates its keys in ascending String order. So {b=2, a=1} with key K is
        // signed as "a=1&b=2&key=K".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Values go in raw: they are not URL-encoded and empty ones are not skipped. A null
            // value appears as "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // The '&' after the last pair stays, so the key follows as "&key=". An empty map signs
        // just "key=K".
        return MD5.digest(sb.append("key=").append(key).toString());
    }
}
