/*
 * Form-style URL encoding of one request value at a time, where a null value gives "" instead of
 * throwing.
 */
package com.galmera.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes request values as UTF-8; null encodes as "".
 */
public class EncoderUtil {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding turns a space into '+' and '&' into "%26", so "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
