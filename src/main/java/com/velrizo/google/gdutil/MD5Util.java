/*
 * MD5 hashing with a lowercase hex encoding, plus a hex decoder. GDUtil uses md5 to turn random
 * UUIDs into fixed-length ids.
 */
package com.velrizo.google.gdutil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {
    /**
     * Returns the MD5 digest of the string as lowercase hex, or the input itself if MD5 is unavailable.
     */
    public static String md5(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text hashes the same way
            // only where that charset matches.
            md.update(data.getBytes());
            data = toHexString(md.digest());
        } catch (NoSuchAlgorithmException ignored) {
        }
        return data;
    }


    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking before the shift stops the sign from spreading. Byte -1 (0xFF) gives index
            // 15 here and 15 below, so it prints "ff".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads two characters per byte and accepts either case. With an odd length, the last
     * character is ignored: "1a2" gives the single byte 0x1A.
     */
    public static byte[] hexToByte(String hex) {
        hex = hex.toUpperCase();
        int maxIndex = hex.length() / 2;
        char[] hexCharArr = hex.toCharArray();
        byte[] result = new byte[maxIndex];
        for (int i = 0; i < maxIndex; i++) {
            result[i] = (byte) ((charToByte(hexCharArr[i * 2]) << 4) | charToByte(hexCharArr[i * 2 + 1]));
        }
        return result;
    }

    private static byte charToByte(char c) {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }
}
