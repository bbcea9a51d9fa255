package com.galmera.android.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures. Scheme (shared with the server): lowercase hex MD5 (of the UTF-8 bytes) of
 * the sorted parameters as "k1=v1&k2=v2" followed by "&key=" and the session's random key. sign4
 * takes a ready query string in place of the sorted parameters.
 */
public class SignHelper {

    public static String sign2(String key, TreeMap<String, String> params) {
        return signParams(key, params);
    }

    public static String sign3(String key, TreeMap<String, String> params) {
        return signParams(key, params);
    }

    public static String sign4(String key, String query) {
        return md5(query + "&key=" + key);
    }

    private static String signParams(String key, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return md5(sb.append("key=").append(key).toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
