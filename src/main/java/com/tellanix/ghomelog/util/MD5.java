/*
 * Hashes the text's UTF-8 bytes and writes each of the 16 digest bytes as two hex digits.
 */
package com.tellanix.ghomelog.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lowercase 32-character hex MD5 of a string's UTF-8 bytes; null gives "".
 */
public class MD5 {

    public static String digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // %02x on a byte prints its unsigned value, so -1 becomes ff rather than a signed
                // form.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
