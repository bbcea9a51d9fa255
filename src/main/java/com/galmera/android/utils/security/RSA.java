/*
 * Encrypts a short UTF-8 text with a public key given as Base64 text and returns the cipher text
 * as Base64.
 */
package com.galmera.android.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Handshake encryption with the server's public key. Scheme (shared with the server):
 * RSA/ECB/PKCS1Padding, the public key given as Base64 of its X.509 encoding, the data as UTF-8,
 * the cipher text as Base64 without line breaks.
 */
public class RSA {

    public static String encrypt(String publicKey, String data) throws Exception {
        // The MIME decoder skips line breaks, so a key body split over several lines still
        // decodes.
        byte[] encoded = Base64.getMimeDecoder().decode(publicKey);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding limits a single call to the key length in bytes minus 11, for example 245
        // bytes for a 2048-bit key. Longer data throws here.
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
