package com.welbetec.gaeagame.base.android.utils;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.HttpException;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class GaeaGameNetUtils {
    private static final String TAG = "NetUtils";

    public static Map<String, String> commonParametersInstance;

    /**
     * Runs the request on a new thread; listener callbacks arrive on that thread, not the
     * caller's.
     */
    public static void asyncRequest(final String url, final Bundle parameters, final String httpMethod, final IHttpResultListener listener) {

        // Twitter OAuth endpoints get no gameVersionCode parameter; every other URL gets it added
        // to the caller's Bundle.
        if (!url.equals(GaeaGameHttpConstant.twitterRequestForTokenUrl)
                && !url.equals(GaeaGameHttpConstant.twitterAuthorizeUrl)
                && !url.equals(GaeaGameHttpConstant.twitterAccessTokenUrl)) {
            parameters.putString("gameVersionCode", GaeaConfig.getClientVersion());
        }
        // The version parameter is added before this check, so an empty URL still mutates
        // parameters.
        if (url.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Prepares a Looper so code in the callbacks can create Handlers; loop()
                    // afterwards blocks, so the thread does not end on its own.
                    Looper.prepare();
                    try {
                        String response = GaeaHttpUtil.openUrl(url, httpMethod, parameters, "",
                                "v2.6.3");
                        listener.onComplete(response);
                    } catch (MalformedURLException malformedURLException) {
                        GaeaLog.d(TAG, "MalformedURLException:" + malformedURLException.getMessage());
                        listener.onError(malformedURLException);
                    } catch (IOException ioException) {
                        GaeaLog.d(TAG, "IOException:" + ioException.getMessage());
                        listener.onError(ioException);
                    } catch (HttpException httpException) {
                        GaeaLog.d(TAG, "HttpException:" + httpException.getMessage());
                        listener.onError(httpException);
                    } catch (Exception exception) {
                        GaeaLog.d(TAG, "Exception:" + exception.getMessage());
                        listener.onError(exception);
                    }
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Map-based variant: wraps the response in GaeaResponse, which can throw JSONException,
     * reported through onException.
     */
    public static void asyncRequest(final String url, final Map<String, String> parameters, final String httpMethod, final IResultListener listener) {
        if (url.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
        } else {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        String response = GaeaHttpUtil.openUrl(url, httpMethod, parameters, "",
                                "v2.6.3");
                        GaeaLog.d(TAG, "response: " + response);
                        listener.onComplete(new GaeaResponse(response));
                    } catch (FileNotFoundException e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, "Exception: " + e.getMessage());
                        listener.onException(e);
                    } catch (MalformedURLException e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, "Exception: " + e.getMessage());
                        listener.onException(e);
                    } catch (IOException e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, "Exception: " + e.getMessage());
                        listener.onException(e);
                    } catch (JSONException e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, "Exception: " + e.getMessage());
                        listener.onException(e);
                    } catch (HttpException e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, "Exception: " + e.getMessage());
                        listener.onException(e);
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, "Exception: " + e.getMessage());
                        listener.onException(e);
                    }
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Built once and cached; later language or version changes are not reflected in common
     * parameters.
     */
    private static Map<String, String> getCommonParametersInstance() {
        if (commonParametersInstance == null) {
            commonParametersInstance = new TreeMap();
            commonParametersInstance.put("channel", GaeaConfig.param2);
            commonParametersInstance.put("language", GaeaConfig.getLanguage());
            commonParametersInstance.put("clientOs", "Android");
            commonParametersInstance.put("sdkVersion", "v2.6.3");
            commonParametersInstance.put("clientVersion", GaeaGameUtil.getVersionName(GaeaGame.CONTEXT));
        }
        return commonParametersInstance;
    }

    /**
     * Signs params together with the common parameters, then appends them as a query string.
     */
    public static String getGetUrl(String url, Map<String, String> params) {
        return url + "?" + GaeaHttpUtil.encodeUrl(signParam(params));
    }

    /**
     * 获取UC请求服务器的链接带参数（带token）
     * @param url  服务器请求链接
     * @param params 请求参数
     * @return 返回拼接好参数的链接
     */
    public static String getUcUrlParams(String url, Map<String, String> params) {
        // Adds loginToken to the caller's map, so a passed-in map is modified.
        if (null == params) {
            params = new TreeMap();
        }
        params.put("loginToken", GaeaUser.getInstance().loginToken);
        return url + "?" + GaeaHttpUtil.encodeUrl(signParam(params));
    }

    /**
     * 在体现参数后添加SIGN
     * 1.对param中的参数按key值排序。
     * 2.依次拼接所有参数值,如: key1=value1&key2=value2&。。。
     * 3.拼接字符串尾部追加上 key=PARAM1
     */
    public static Map<String, String> signParam(Map<String, String> params) {
        StringBuilder paramString = new StringBuilder();
        TreeMap tree = new TreeMap();
        // Caller params are added after the common ones, so a caller key overrides a common key of
        // the same name.
        tree.putAll(getCommonParametersInstance());
        if (params != null) {
            tree.putAll(params);
        }

        Set<String> key = tree.keySet();
        Iterator<String> it = key.iterator();

        // TreeMap iterates keys in sorted order, which fixes the signing string's order.
        while (it.hasNext()) {
            try {
                String keyName = it.next();
                // An existing "sign" and empty values are left out of the signed string; empty
                // values still stay in the returned map.
                if (!"sign".equals(keyName)) {
                    String value = (String) tree.get(keyName);
                    if (!TextUtils.isEmpty(value)) {
                        value.trim();
                        paramString.append(keyName + "=" + value + "&");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 参数中可能含有loginToken，只记录参数名
        GaeaLog.i(TAG, "signParam " + key);
        //追加key 并MD5
        tree.put("sign", GameUtils.md5_32(paramString + "key=" + GaeaConfig.param1).toLowerCase());
        return tree;
    }
}
