package com.tellanix.ghomelog.util;

/**
 * Small conversions.
 */
public class Utils {

    /**
     * The decimal int in the string (blanks trimmed), 0 when it is none.
     */
    public static int str2Int(String str) {
        try {
            // The string is trimmed before parsing, so " 42 " gives 42, while null, "4.2" and
            // 2147483648 give 0.
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
