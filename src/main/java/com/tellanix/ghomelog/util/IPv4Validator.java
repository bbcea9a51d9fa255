/*
 * Checks the whole string against four dotted parts.
 */
package com.tellanix.ghomelog.util;

import java.util.regex.Pattern;

/**
 * Tells a dotted-quad IPv4 address (each part 0-255) from anything else, IPv6 included.
 */
public class IPv4Validator {
    /**
     * The alternatives cover 250-255, 200-249, 100-199 and 0-99, so a leading zero such as 01
     * never matches.
     */
    private static final String PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(PART + "(\\." + PART + "){3}");

    public boolean isValidIP(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
