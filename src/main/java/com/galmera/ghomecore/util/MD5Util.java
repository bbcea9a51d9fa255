/*
 * Hashes strings with MD5 into lowercase hex text and turns hex text back into bytes; md5 builds
 * its hex through toHexString, while hexToByte reads either letter case.
 */
package com.galmera.ghomecore.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * <p>MD5Util</p >
 *
 */

public final class MD5Util {
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Hashes the default-charset bytes of str; if MD5 is unavailable the input comes back
     * unchanged.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            str = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {

        }

        return str;
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask removes sign extension before the shift: byte 0xA5 (-91) gives indexes 10
            // and 5, appending "a5".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /*
     * 转化十六进制编码为字节数组
     */
    public static byte[] hexToByte(String inHex) {
        // Upper-casing first lets charToByte match a-f as well; "7f" gives 0x70 | 0x0F = 127, and
        // an odd trailing character is dropped by the halved length.
        inHex = inHex.toUpperCase();
        int resultLen = inHex.length() / 2;
        char[] hexChars = inHex.toCharArray();
        byte[] result = new byte[resultLen];
        for (int i = 0; i < resultLen; i++) {
            int high = charToByte(hexChars[2 * i]) << 4;
            int low = charToByte(hexChars[2 * i + 1]);
            result[i] = (byte) (high | low);
        }
        return result;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
