/*
 * Sets up a per-session secure key and token with the server, using two chained asynchronous
 * POSTs. The first fetches an RSA public key. That key encrypts the client's random key and device
 * id for the handshake request. The server's answer is then 3DES-decrypted with the same random
 * key to get the token. The static HttpConfig.RANDOM_KEY and HttpConfig.TOKEN fields hold this
 * session state for other callers. Every server or transport failure regenerates the key and
 * clears the token, so the next call starts over, while a call made with both values already
 * present returns the cached token with no network traffic.
 */
package com.galmera.ghomecore.init;

import android.content.Context;

import com.galmera.android.utils.EncoderUtil;
import com.galmera.android.utils.RandomUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.GLRequestSingleExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.RSA;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.HashMap;
import java.util.Map;

public class Init {
    public static final String TAG = "GHome-Init";

    /**
     * Makes a new random key and empties the token; an empty token is what makes the next
     * handshake() run the full exchange.
     */
    public static void resetSecureKey() {
        Log.debug(TAG, "resetSecureKey");
        HttpConfig.RANDOM_KEY = RandomUtil.getRandomKey();
        HttpConfig.TOKEN = "";
    }

    /**
     * Each branch below ends in one handleResult call: code 0 with a map holding "token", or
     * ERROR_SHAKEHAND_ERROR with an empty map.
     */
    public static void handshake(final Context _context, final GHCApi.ResultHandler handler) {
        if (_context == null || handler == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // The session is reused only when both values are present; otherwise the key is
        // regenerated first, so the token the server returns belongs to the new key.
        if (StringUtil.isNull(HttpConfig.RANDOM_KEY, true) ||
                StringUtil.isNull(HttpConfig.TOKEN, true)) {
            resetSecureKey();
            // Step one posts an empty body to fetch the server's public key.
            GLRequestExecutor.doAsync(new GLPostRequest(_context, Domain.HOST + "/fh/basic/publickey", "", "",
                    GHomeRequest.getCommonHeader(_context), null) {
                @Override
                protected void onSuccess(Map<?, ?> result) {
                    // The code is compared as the string "0", so a numeric 0 in the map would fail
                    // equals and take the error branch.
                    if (result != null && result.get("code") != null &&
                            "0".equals(result.get("code"))) {
                        String data = (String) result.get("data");
                        String publicKey = JsonUtil.getValue(data, "key");
                        //request --  handshake
                        String rsaStr = "";
                        //get deviceId
                        String deviceId = "";
                        // Appending to "" means a null device id becomes the text "null" rather
                        // than a null reference.
                        deviceId += SystemInfo.getDeviceIdAndroidId(_context);
                        // The plaintext has the form randkey=<encoded key>&deviceid=<encoded id>.
                        String sk = "randkey=" + EncoderUtil.encode(HttpConfig.RANDOM_KEY);
                        sk = sk + "&deviceid=" + EncoderUtil.encode(deviceId);
                        try {
                            // If encryption throws, rsaStr stays "" and the handshake below is
                            // still posted with that empty body.
                            rsaStr = RSA.encrypt(publicKey, sk);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.info("RSA", "keykey " + publicKey);
                        Log.info("RSA", "deviceid " + deviceId);
                        Log.info("RSA", "rsaStr " + rsaStr);
                        // The handshake is nested in this callback, so it starts only after the
                        // public key is known.
                        GLRequestSingleExecutor.doAsync(new GLPostRequest(_context, Domain.HOST + "/fh/basic/handshake", rsaStr,
                                "", GHomeRequest.getCommonHeader(_context), null) {
                            @Override
                            protected void onSuccess(Map<?, ?> handshakeResult) {
                                if (handshakeResult != null && handshakeResult.get("code") != null &&
                                        "0".equals(handshakeResult.get("code"))) {
                                    String handshakeData = (String) handshakeResult.get("data");
                                    try {
                                        // The response is decrypted with the same RANDOM_KEY sent
                                        // above, so the key must not be reset while this exchange
                                        // is in flight; the token is stored globally before the
                                        // handler is told.
                                        HttpConfig.TOKEN = JsonUtil.getValue(DES.des3Decrypt(handshakeData, HttpConfig.RANDOM_KEY), "token");
                                        Map<String, String> resultMap = new HashMap<>();
                                        resultMap.put("token", HttpConfig.TOKEN);
                                        handler.handleResult(0, "", resultMap);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR),
                                                new HashMap<String, String>());
                                    }
                                } else {
                                    // A non-zero code resets the key so the next call repeats both
                                    // steps.
                                    resetSecureKey();
                                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR),
                                            new HashMap<String, String>());
                                }
                            }

                            @Override
                            protected void onFailure(Map<?, ?> handshakeResult) {
                                resetSecureKey();
                                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR),
                                        new HashMap<String, String>());
                            }
                        });
                    } else {
                        resetSecureKey();
                        handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR),
                                new HashMap<String, String>());
                    }
                }

                @Override
                protected void onFailure(Map<?, ?> result) {
                    resetSecureKey();
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR),
                            new HashMap<String, String>());
                }
            });
        } else {
            // Cached path: the handler runs synchronously on the caller's thread with the existing
            // token.
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("token", HttpConfig.TOKEN);
            handler.handleResult(0, "", resultMap);
        }
    }

}
