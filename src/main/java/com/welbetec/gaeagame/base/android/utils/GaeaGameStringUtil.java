/*
 * String helpers for the login screens: emptiness checks, string lookups by resource name through
 * GaeaGameRhelperUtil, an HMAC-SHA1 signature, and switching a password field between plain and
 * masked text. The overload without a context depends on GaeaGame.CONTEXT having been set during
 * initialisation.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.widget.EditText;

import com.welbetec.gaeagame.base.android.GaeaGame;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GaeaGameStringUtil {

    public static boolean isEmpty(String text) {
        // Whitespace is not empty here: " " returns false.
        return text == null || text.length() == 0;
    }

    /**
     * The app's string resource of that name.
     */
    public static String resIdtoString(Context context, String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, name));
    }

    /**
     * The string resource of that name, from the context the SDK was initialised with.
     */
    public static String resIdtoString(String name) {
        return resIdtoString(GaeaGame.CONTEXT, name);
    }

    /**
     * The Base64 HMAC-SHA1 of the text with the key (an OAuth 1.0 signature).
     */
    public static String computeHmac(String text, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        // Key and text are both encoded as UTF-8, so the signature does not depend on the device's
        // default charset.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // NO_WRAP keeps the result on one line with no trailing newline. Example: the 20-byte
        // SHA-1 digest becomes 28 characters.
        return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Shows the password field's text; the cursor stays at its end.
     */
    public static void setShowPwd(EditText editText) {
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }

    /**
     * Hides the password field's text behind dots; the cursor stays at its end.
     */
    public static void setHidePwd(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }
}
