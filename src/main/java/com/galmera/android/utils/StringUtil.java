/*
 * Small helpers for emptiness checks, length caps and pulling a price number out of display text.
 * None of them throws on a null string.
 */
package com.galmera.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string checks and cuts used across the SDK.
 */
public class StringUtil {
    /**
     * A digit, then digits or commas, then an optional fraction. "1,299.99" matches whole, but
     * ".5" matches only "5" because a leading dot cannot start a match.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d[\\d,]*(\\.\\d+)?");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * This form does not trim, so " " counts as not null here.
     */
    public static boolean isNull(String str) {
        return isNull(str, false);
    }

    /**
     * True for null or "", and with trim also for a string of blanks.
     */
    public static boolean isNull(String str, boolean trim) {
        return str == null || (trim ? str.trim() : str).length() == 0;
    }

    /**
     * At most the first len characters; null gives "".
     */
    public static String getSubString(String str, int len) {
        if (str == null) {
            return "";
        }
        // A negative len throws from substring for any non-null string, because even "" is longer
        // than a negative length.
        return str.length() > len ? str.substring(0, len) : str;
    }

    /**
     * The number in a formatted price, thousands separators dropped: "US$1,299.99" gives
     * "1299.99". "" when there is none.
     */
    public static String getNumFromStr(String str) {
        if (str == null) {
            return "";
        }
        Matcher m = NUMBER.matcher(str);
        // Only the first match counts: "2 x 1,000" gives "2".
        return m.find() ? m.group().replace(",", "") : "";
    }
}
