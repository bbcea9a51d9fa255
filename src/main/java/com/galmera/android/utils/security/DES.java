/*
 * A symmetric encrypt/decrypt pair. Both methods build a fresh cipher through cipher() with the
 * same key derivation, so text from des3Encrypt comes back whole from des3Decrypt with the same
 * key string.
 */
package com.galmera.android.utils.security;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request and reply encryption with the session's random key. Scheme (shared with the server):
 * DESede/ECB/PKCS5Padding, the key being the first 24 bytes of the key string in UTF-8 (the random
 * key has 32 characters), the cipher text as Base64 without line breaks.
 */
public class DES {
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    public static String des3Encrypt(String plain, String key) throws Exception {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
        // The UTF-8 bytes are padded to the 8-byte block size, encrypted, and Base64-encoded onto
        // a single line.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String des3Decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
        // trim drops surrounding whitespace such as a trailing newline, which the basic Base64
        // decoder would reject. A mismatched key usually fails in doFinal with a padding error.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // Arrays.copyOf cuts a longer key to 24 bytes and pads a shorter one with zero bytes. A
        // 32-character ASCII key keeps its first 24 characters.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
        // A new Cipher is built for every call, because a Cipher object carries state and is not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
        return cipher;
    }
}
