/*
 * Sends the SDK's HTTP requests to the server in several forms: a signed POST with a
 * 3DES-encrypted body, an unsigned plain POST, a handshake-gated secure POST whose reply is
 * decrypted, and GET requests that fetch tickets through an encrypted cipher query. Each POST
 * first adds the common ep* fields to the caller's map. sortParamsMap then builds a key-sorted
 * copy without empty values, and that copy feeds both the signature and the body builders
 * getHttpPostStr or getHttpPostStrNo3ds. HttpConfig.RANDOM_KEY, HttpConfig.TOKEN and Config are
 * shared state. The handshake-gated paths read them only inside the Init.handshake callback, after
 * it reports success. Every outcome reaches the caller through GHCApi.ResultHandler.handleResult,
 * with 0 meaning success.
 */
package com.galmera.ghomecore.util;

import android.content.Context;
import android.text.TextUtils;

import com.galmera.android.utils.EncoderUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.json.Converter;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.SignHelper;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.init.Init;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:GHomeRequest<br>
 * 描述: 与服务器交互的http请求<br>
 */
public class GHomeRequest {

    /**
     * Log tag shared by every debug line written by this class.
     */
    public static final String TAG = "GHome-GHCore-GHomeRequest";

    /**
     * Signed POST that uses the default header set, delegating to the overload below with a
     * freshly built getCommonHeader map.
     */
    public static void Post(Context context, final String url,
                            Map<String, String> params, final GHCApi.ResultHandler resultHandler,
                            boolean isKeyToLower) {

        Post(context, url, params, getCommonHeader(context), resultHandler, isKeyToLower);
    }

    /**
     * 增加HTTP请求不进行加密签名的情况
     *
     * @param url             协议地址
     * @param params          参数信息
     * @param resultHandler   结果回调函数
     * @param isKeyToLower 是否需要对paramsMap的key转换成字母小写
     */
    public static void PostNoSign(Context context, final String url,
                                  Map<String, String> params, final GHCApi.ResultHandler resultHandler, boolean isKeyToLower) {
        // Unsigned POST with the default headers, delegating to the six-argument PostNoSign.
        PostNoSign(context, url, params, getCommonHeader(context), resultHandler, isKeyToLower);
    }

    /**
     * Signed POST: the caller's params map is mutated, the sorted copy is signed and encrypted
     * with HttpConfig.RANDOM_KEY, and the reply's data field is passed on without decryption,
     * unlike PostSecurity.
     */
    public static void Post(Context context, final String url,
                            Map<String, String> params, Map<String, String> headMap,
                            final GHCApi.ResultHandler resultHandler, boolean isKeyToLower) {
        // params.put is called here, so params must be a non-null mutable map, and the added ep*
        // entries become part of both the signature and the body.
        setCommonParams(context, params);
        String postData = "", sign = "";
        // After setCommonParams the map always holds epOs and epMode with non-empty values, so
        // sortParamsMap returns a non-null map on this path.
        TreeMap<String, String> paramsMap = sortParamsMap(params, isKeyToLower);
        if (paramsMap != null) {
            // The signature is computed over the same sorted map as the body and upper-cased
            // before it goes to GLPostRequest as a separate argument.
            sign = SignHelper.signPost(HttpConfig.RANDOM_KEY,
                    paramsMap).toUpperCase();
            // The body is the joined query string encrypted with the same key used for signing; if
            // encryption throws, postData is the empty string.
            postData = getHttpPostStr(HttpConfig.RANDOM_KEY, paramsMap);
        }

        // GLPostRequest receives both the encrypted body and the plain sorted map, and its two
        // callbacks below translate the outcome for resultHandler.
        GLPostRequest httpPostRequest = new GLPostRequest(context,
                url, postData, sign, headMap, paramsMap) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Success forwards only the server's data field, untouched, under the single key
                // "data", with code 0 and an empty message.
                Map<String, String> result = new HashMap<String, String>();
                result.put("data", (String) map.get("data"));
                if (resultHandler != null) {
                    resultHandler.handleResult(0, "", result);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // Network-not-available is the default code and message, kept when the failure map
                // carries no usable server error.
                String msg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                int resultCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                // A server error replaces the default only when both message and a non-empty code
                // are present; for example code "5" with message "x" yields handleResult(5, "x",
                // empty map).
                if(map!=null && map.get("message") != null && !StringUtil.isEmpty(map.get("code").toString())) {
                    resultCode = Integer.parseInt(map.get("code").toString());
                    msg = (String) map.get("message");
                }
                Log.debug(TAG, "code " + resultCode + "," + msg);
                if (resultHandler != null) {
                    resultHandler.handleResult(resultCode, msg,
                            new HashMap<String, String>());
                }
            }
        };
        // The request is handed to GLRequestExecutor, so this method returns without a result and
        // the caller learns the outcome only through resultHandler.
        GLRequestExecutor.doAsync(httpPostRequest);
    }

    /**
     * 增加HTTP POST请求
     */
    public static void PostNoSign(Context context, final String url,
                                  Map<String, String> params, Map<String, String> headMap,
                                  final GHCApi.ResultHandler resultHandler, boolean isKeyToText) {
        // Unsigned POST: same common fields and sorting as Post, but the body is the plain
        // URL-encoded string and the sign argument is null; isKeyToText has the same effect as
        // isKeyToLower.
        setCommonParams(context, params);
        String postData = "";
        TreeMap<String, String> paramsMap = sortParamsMap(params, isKeyToText);
        if (paramsMap != null) {
            // For a sorted map {a=1, b=x y} the body is "a=1&b=" followed by the encoded "x y",
            // with no encryption applied.
            postData = getHttpPostStrNo3ds(paramsMap);
        }

        GLPostRequest httpPostRequest = new GLPostRequest(context,
                url, postData, null, headMap, paramsMap) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("data", (String) map.get("data"));
                if (resultHandler != null) {
                    resultHandler.handleResult(0, "", result);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                String msg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                int resultCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                // Two server error shapes are accepted: message with code, then resultMsg with
                // resultCode; when both are present the message/code pair wins.
                if (map != null && map.get("message") != null) {
                    resultCode = Integer.parseInt(map.get("code").toString());
                    msg = (String) map.get("message");
                } else if (map != null && map.get("resultMsg") != null) {
                    resultCode = Integer.parseInt(map.get("resultCode").toString());
                    msg = (String) map.get("resultMsg");
                }
                Log.debug(TAG, "code " + resultCode + "," + msg);
                if (resultHandler != null) {// 失败
                    resultHandler.handleResult(resultCode, msg,
                            new HashMap<String, String>());
                }
            }
        };
        GLRequestExecutor.doAsync(httpPostRequest);
    }

    /**
     * Handshake-gated signed POST: the sorting, signing and encryption wait for a successful
     * handshake, and the reply's data is 3DES-decrypted and optionally copied into the response
     * object.
     */
    public static void PostSecurity(final Context context, final String uri,
                                    final Map<String, String> params, final Object response,
                                    final GHCApi.ResultHandler handler, final boolean isKeyToLower) {
        // The common fields are added at once, before the handshake, so the caller's map changes
        // even if the handshake later fails.
        setCommonParams(context, params);
        Log.debug(TAG, "url = " + uri + ",params = " + params);
        // Everything below runs in the handshake callback; a non-zero code or null data skips the
        // request and reports ERROR_SHAKEHAND_ERROR instead.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int resultCode, String resultMsg,
                                     Map<String, String> data) {
                if (resultCode == 0 && data != null) {
                    String postData = "", sign = "";
                    TreeMap<String, String> paramsMap = sortParamsMap(params,
                            isKeyToLower);
                    if (paramsMap != null) {
                        // This path signs with signSecurePost rather than the signPost used by
                        // Post, again upper-casing the result.
                        sign = SignHelper.signSecurePost(HttpConfig.RANDOM_KEY,
                                paramsMap).toUpperCase();
                        postData = getHttpPostStr(HttpConfig.RANDOM_KEY,
                                paramsMap);
                    }
                    // A fresh header map is built here, so the extra header added below never
                    // leaks into other requests.
                    Map<String, String> headMap = getCommonHeader(context);
                    // Only when Config.SDK_ENGINE is "mycard" does the request also carry
                    // X-SIGNATURE, which holds the same secure-post signature in lower case.
                    if ("mycard".equals(Config.SDK_ENGINE)) {
                        headMap.put("X-SIGNATURE", SignHelper.signSecurePost(
                                HttpConfig.RANDOM_KEY, paramsMap)
                                .toLowerCase());
                    }
                    GLPostRequest httpPostRequest = new GLPostRequest(context,
                            uri, postData, sign, headMap, paramsMap) {

                        @Override
                        protected void onSuccess(Map<?, ?> map) {
                            Map<String, String> result = new HashMap<String, String>();
                            // The server's data field is ciphertext under HttpConfig.RANDOM_KEY
                            // and must be decrypted before use.
                            String temp = (String) map.get("data");
                            String json = "";
                            try {
                                json = DES.des3Decrypt(temp,
                                        HttpConfig.RANDOM_KEY);
                            } catch (Exception e) {
                                // A decryption failure is reported as a shake-hand error, and the
                                // return ensures the handler is called only once.
                                e.printStackTrace();
                                if (handler != null) {
                                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                                }
                                return;
                            }
                            Log.debug(TAG, json);
                            // When a response object is supplied, it is filled in place from the
                            // decrypted JSON before the handler runs; the handler still receives
                            // the JSON text under "data".
                            if (response != null) {
                                Converter.jsonToObject(json, response);
                            }
                            result.put("data", json);
                            if (handler != null) {
                                handler.handleResult(0, "", result);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            String msg = ErrorCode
                                    .getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                            int resultCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                            Log.debug(TAG, map == null ? "map is null" : map
                                    .toString());
                            if (map != null && map.get("message") != null) {
                                resultCode = Integer.parseInt(map.get("code")
                                        .toString());
                                msg = (String) map.get("message");
                            }
                            Log.debug(TAG, "code " + resultCode + "," + msg);
                            if (handler != null) {
                                handler.handleResult(resultCode, msg,
                                        new HashMap<String, String>());
                            }
                        }
                    };
                    GLRequestExecutor.doAsync(httpPostRequest);
                } else {
                    if (handler != null) {// 失败
                        handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                    }
                }
            }
        });
    }

    /**
     * Fetches a ticket by GET after a handshake; null context or handler throws at once, which is
     * why the callbacks below call handler without null checks.
     */
    public static void getTicket(final Context context, final String appId,
                                 final String areaId, final GHCApi.ResultHandler handler) {
        if (context == null || handler == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // These values are captured before the handshake, so the signed request uses the time of
        // this call rather than the time the handshake finishes.
        final String deviceid = SystemInfo.getDeviceIdAndroidId(context);
        final String simid = "";
        // seq is whole seconds since the epoch as text; for example 12345678 ms gives "12345".
        final String seq = (System.currentTimeMillis() / 1000) + "";

        Init.handshake(context, new GHCApi.ResultHandler() {

            @Override
            public void handleResult(int resultCode, String resultMsg,
                                     Map<String, String> data) {
                if (resultCode == 0 && data != null) {
                    // The signed string lists raw values in a fixed key order, while httpStr below
                    // uses the same order with URL-encoded values, so the signature covers
                    // unencoded values.
                    String unsign = "appid=" + appId + "&areaid=" + areaId
                            + "&deviceid=" + deviceid + "&seq=" + seq
                            + "&simid=" + simid + "&token=" + HttpConfig.TOKEN;
                    String sign = SignHelper.signQuery(HttpConfig.RANDOM_KEY,
                            unsign);

                    String httpStr = "appid=" + EncoderUtil.encode(appId)
                            + "&areaid=" + EncoderUtil.encode(areaId)
                            + "&deviceid=" + EncoderUtil.encode(deviceid)
                            + "&seq=" + seq + "&simid="
                            + EncoderUtil.encode(simid) + "&token="
                            + HttpConfig.TOKEN;

                    // If encryption throws, the exception is printed, chiperStr stays empty, and
                    // the request is still built with that empty cipher.
                    String chiperStr = "";
                    try {
                        chiperStr = DES.des3Encrypt(httpStr,
                                HttpConfig.RANDOM_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.debug(TAG, "chiperStr: " + chiperStr);
                    // The URL carries the encoded cipher plus the token and the signature computed
                    // above.
                    GLRequest getRequest = new GLRequest(context, Domain.HOST
                            + "/fh/open/getticket?cipher="
                            + EncoderUtil.encode(chiperStr) + "&token="
                            + HttpConfig.TOKEN + "&sign=" + sign,
                            getCommonHeader(context)) {

                        @Override
                        protected void onSuccess(Map<?, ?> map) {
                            Map<String, String> result = new HashMap<String, String>();
                            // A reply without a map or code counts as a shake-hand error, and the
                            // handler gets the still-empty result map.
                            if (map == null || map.get("code") == null) {
                                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR,
                                        ErrorCode
                                                .getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR),
                                        result);
                                return;
                            }
                            // Success requires the code to equal the string "0"; any other code
                            // goes to the else branch below.
                            if ("0".equals(map.get("code"))) {
                                String temp = (String) map.get("data");
                                String json = "";
                                try {
                                    // If decryption throws, json stays empty, so the JSONObject
                                    // parse below throws JSONException and ends in the -2 branch.
                                    json = DES.des3Decrypt(temp,
                                            HttpConfig.RANDOM_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The ticket is nested: the outer JSON's data field is parsed
                                    // again as JSON, so {"data":"{\"ticket\":\"t1\"}"} yields
                                    // ticket "t1".
                                    String temp1 = new JSONObject(json).get(
                                            "data").toString();
                                    result.put(
                                            "ticket",
                                            new JSONObject(temp1).get("ticket")
                                                    .toString());
                                    handler.handleResult(0,
                                            "", result);

                                } catch (JSONException e) {
                                    // -2 is the local code for a decrypted reply that lacks the
                                    // expected nested structure.
                                    handler.handleResult(
                                            -2,
                                            "获取票据失败", result);
                                    e.printStackTrace();
                                }

                            } else {
                                // A non-zero server code is forwarded as an int together with a
                                // fixed ticket-failure message.
                                handler.handleResult(
                                        Integer.parseInt(map.get("code")
                                                .toString()),
                                        "获取票据失败", result);
                            }

                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            String msg = ErrorCode
                                    .getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                            // Network-not-available stays as the code unless the failure map
                            // carries a message, in which case its code and message replace the
                            // defaults.
                            int resultCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                            Log.debug(TAG, map == null ? "map is null" : map
                                    .toString());
                            if (map != null && map.get("message") != null) {
                                resultCode = Integer.parseInt(map.get("code")
                                        .toString());
                                msg = (String) map.get("message");
                            }
                            Log.debug(TAG, "code " + resultCode + "," + msg);
                            handler.handleResult(resultCode, msg,
                                    new HashMap<String, String>());
                        }
                    };
                    GLRequestExecutor.doAsync(getRequest);
                } else {
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Runs a handshake and then sends the unsigned PostNoSign with default headers and keys left
     * in their original case; only resultCode is checked, and data may be null.
     */
    public static void emailInit(final Context context, final String url,
                                 final Map<String, String> params, final GHCApi.ResultHandler handler) {
        if (context == null || handler == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int resultCode, String resultMsg,
                                     Map<String, String> data) {
                if (resultCode == 0) {
                    PostNoSign(context, url, params, handler, false);
                } else {
                    // Any non-zero handshake code becomes ERROR_SHAKEHAND_ERROR, and params is
                    // never touched on this branch.
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Fetches a web ticket the same way as getTicket but without areaid and without a handshake;
     * it uses whatever HttpConfig.RANDOM_KEY and TOKEN hold at call time.
     */
    public static void getWebTicket(final Context context, final String appId, final GHCApi.ResultHandler handler) {
        if (context == null || handler == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        final String deviceid = SystemInfo.getDeviceIdAndroidId(context);
        final String simid = "";
        final String seq = (System.currentTimeMillis() / 1000) + "";

        // The signature covers the raw appid, deviceid, seq, simid and token in this fixed order,
        // and simid is always empty.
        String unsign = "appid=" + appId + "&deviceid=" + deviceid + "&seq=" + seq
                + "&simid=" + simid + "&token=" + HttpConfig.TOKEN;
        String sign = SignHelper.signQuery(HttpConfig.RANDOM_KEY, unsign);

        String httpStr = "appid=" + EncoderUtil.encode(appId)
                + "&deviceid=" + EncoderUtil.encode(deviceid)
                + "&seq=" + seq + "&simid=" + EncoderUtil.encode(simid)
                + "&token=" + HttpConfig.TOKEN;

        String chiperStr = "";
        try {
            chiperStr = DES.des3Encrypt(httpStr, HttpConfig.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.debug(TAG, "chiperStr: " + chiperStr);
        // Besides the cipher, token and sign, this URL also carries appid, deviceid and the system
        // language as plain query parameters.
        GLRequest getRequest = new GLRequest(context, Domain.HOST
                + "/fh/open/getsdk2webticket?cipher="
                + EncoderUtil.encode(chiperStr) + "&token="
                + HttpConfig.TOKEN + "&sign=" + sign
                + "&appid=" + appId
                + "&deviceid=" + deviceid
                + "&language=" + SystemInfo.getSysLang(context),
                getCommonHeader(context)) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                Map<String, String> result = new HashMap<String, String>();
                if (map == null || map.get("code") == null) {
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), result);
                    return;
                }
                // The reply is handled exactly as in getTicket: decrypt data, then read the nested
                // data and ticket fields.
                if ("0".equals(map.get("code"))) {
                    String temp = (String) map.get("data");
                    String json = "";
                    try {
                        json = DES.des3Decrypt(temp, HttpConfig.RANDOM_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String temp1 = new JSONObject(json).get("data").toString();
                        result.put("ticket", new JSONObject(temp1).get("ticket").toString());
                        handler.handleResult(0, "", result);
                    } catch (JSONException e) {
                        // -2 marks a reply whose decrypted JSON lacks the nested data and ticket
                        // fields.
                        handler.handleResult(-2,
                                "获取Web票据失败", result);
                        e.printStackTrace();
                    }

                } else {
                    handler.handleResult(Integer.parseInt(map.get("code").toString()),
                            "获取Web票据失败", result);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                String msg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                int resultCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                Log.debug(TAG, map == null ? "map is null" : map.toString());
                if (map != null && map.get("message") != null) {
                    resultCode = Integer.parseInt(map.get("code").toString());
                    msg = (String) map.get("message");
                }
                Log.debug(TAG, "code " + resultCode + "," + msg);
                handler.handleResult(resultCode, msg,
                        new HashMap<String, String>());
            }
        };
        GLRequestExecutor.doAsync(getRequest);
    }

    /**
     * Returns null for null or empty input, and otherwise a TreeMap in natural String order, so
     * the signature and the body always see the same key order.
     */
    public static TreeMap<String, String> sortParamsMap(
            Map<String, String> params, boolean isKeyToLower) {
        TreeMap<String, String> paramsm = null;
        if (params != null && params.size() != 0) {
            paramsm = new TreeMap<String, String>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null or empty value are dropped and so are neither signed nor
                // sent; for example {b=2, a=1, c=""} becomes {a=1, b=2}.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    String key = entry.getKey();
                    // Lower-casing can merge keys: "Id" and "id" collapse into one entry, and
                    // whichever the input map yields last wins.
                    if (isKeyToLower)
                        key = key.toLowerCase();
                    paramsm.put(key, entry.getValue());
                }
            }
        }
        return paramsm;
    }

    /**
     * Joins entries as name=encodedValue separated by "&" in the map's order, then 3DES-encrypts
     * the string with key; map must be non-null, and keys are not encoded.
     */
    public static String getHttpPostStr(String key,
                                        TreeMap<String, String> map) {
        StringBuilder httpPostStr = new StringBuilder();
        String result = "";
        for ( Map.Entry<String, String> entry : map.entrySet() ) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                String name = entry.getKey();
                String value = entry.getValue();

                httpPostStr.append(name).append("=")
                        .append(EncoderUtil.encode(value)).append("&");
            }
        }
        String temp = httpPostStr.toString();
        // Removes the trailing "&", so {a=1, b=2} becomes "a=1&b=2"; an empty map leaves the empty
        // string.
        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 1);
        }
        try {
            // On an encryption exception the error is printed and the method returns the empty
            // string.
            result = DES.des3Encrypt(temp, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the same joined, URL-encoded string as getHttpPostStr but returns it unencrypted, for
     * the unsigned POST path.
     */
    public static String getHttpPostStrNo3ds(TreeMap<String, String> map) {
        StringBuilder httpPostStr = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                String name = entry.getKey();
                String value = entry.getValue();
                httpPostStr.append(name).append("=").append(EncoderUtil.encode(value)).append("&");
            }
        }
        String temp = httpPostStr.toString();
        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 1);
        }

        return temp;

    }

    /**
     * Returns a new mutable map on every call, so callers such as PostSecurity can add headers
     * without affecting other requests.
     */
    public static Map<String, String> getCommonHeader(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // Missing environment values become empty strings rather than absent headers.
        map.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        map.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        map.put("X-CHANNEL", Config.SDK_ENGINE);
        map.put("X-TOKEN", HttpConfig.TOKEN);
        map.put("X-SDK-VERSION", Config.SDK_VERSION);
        map.put("X-HTTP-ENGINE", Config.GAME_ENGINE);
        map.put("X-LANGUAGE", SystemInfo.getSysLang(context));
        map.put("X-PLATFORM", "0");
        map.put("X-PACKAGE-NAME", SystemInfo.getPackageName(context));
        // The GUID is passed through StringUtil.getSubString with the limit 300 before it is sent.
        map.put("X-GPOP-GUID", StringUtil.getSubString(Config.GPOP_GUID, 300));
        return map;
    }

    /**
     * Overwrites any caller entries named epOs, epMode, epVersion or epDeviceId, and because it
     * runs before sorting, these fields are always signed and sent.
     */
    private static void setCommonParams(Context context, Map<String, String> params) {
        params.put("epOs", "android");
        params.put("epMode", "native");
        params.put("epVersion", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        params.put("epDeviceId", SystemInfo.getDeviceIdAndroidId(context));
    }
}
