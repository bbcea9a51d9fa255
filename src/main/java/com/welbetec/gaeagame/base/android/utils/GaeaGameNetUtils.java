/*
 * Sends HTTP requests on worker threads and builds signed query strings. Each asyncRequest call
 * starts its own thread, calls GaeaHttpUtil.openUrl and passes the answer or the exception to the
 * listener on that thread. signParam merges a shared, lazily built map of common parameters with
 * the caller's parameters, sorted by key, and adds an MD5 "sign"; getGetUrl and getUcUrlParams
 * append the encoded result to a URL. HttpCallBack and RequestListener turn the lower-level
 * callbacks into success/failure calls or one call per kind of failure.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.http.GaeaGameHttpListener;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class GaeaGameNetUtils {
    private static final String TAG = "NetUtils";

    public static Map<String, String> commonParametersInstance;

    /**
     * Bundle variant: url must not be null, or equals throws on the calling thread. The caller's
     * Bundle is changed in place, and gameVersionCode is added even when the URL turns out to be
     * empty.
     */
    public static void asyncRequest(final String url, final Bundle parameters, final String httpMethod, final IHttpResultListener listener) {

        // The three Twitter OAuth endpoints get their parameters unchanged; every other URL also
        // gets gameVersionCode.
        if (!url.equals(GaeaGameHttpConstant.twitterRequestForTokenUrl)
                && !url.equals(GaeaGameHttpConstant.twitterAuthorizeUrl)
                && !url.equals(GaeaGameHttpConstant.twitterAccessTokenUrl)) {
            parameters.putString("gameVersionCode", GaeaConfig.getClientVersion());
        }
        // An empty URL is only logged: no thread starts and the listener is never called.
        if (url.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Prepares a Looper so code in the callbacks can create Handlers; loop()
                    // afterwards runs what is already queued, then quits so the thread ends.
                    Looper.prepare();
                    try {
                        // The version passed here is the same text as the sdkVersion common
                        // parameter in getCommonParametersInstance.
                        String response = GaeaHttpUtil.openUrl(url, httpMethod, parameters, "",
                                "v2.6.3");
                        // onComplete runs inside the try, so an exception thrown by the listener
                        // itself is caught below and reported again through onError.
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
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Map variant: unlike the Bundle variant, it adds no gameVersionCode. It wraps the answer in a
     * GaeaResponse and reports failures through onException instead of onError.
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
                        GaeaLog.d(TAG, "response received");
                        // This call is inside the try too, so a failure while building the
                        // GaeaResponse or inside the listener is caught below and goes to
                        // onException.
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
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Built once on first use and then reused. Values such as language stay fixed from then on,
     * unless the public field is replaced or set back to null.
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
     * Signs params, common parameters included, and appends them to url after "?". A null params
     * map is accepted, because signParam skips it.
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
        // A null map is replaced by a new one. A non-null map from the caller gets loginToken
        // written into it.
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
        // The common parameters go in first, so a caller parameter with the same key overrides the
        // common value.
        TreeMap tree = new TreeMap();
        tree.putAll(getCommonParametersInstance());
        if (params != null) {
            tree.putAll(params);
        }

        // TreeMap iterates keys in ascending order, and that order fixes the order of the signed
        // string.
        Set<String> key = tree.keySet();
        Iterator<String> it = key.iterator();

        while (it.hasNext()) {
            try {
                String keyName = it.next();
                // Any "sign" the caller sent is left out of the signed text and is overwritten
                // below.
                if (!"sign".equals(keyName)) {
                    String value = (String) tree.get(keyName);
                    // Null or empty values are left out of the signed text but stay in the
                    // returned map. If the merged keys were only a=1, b= and c=3, the text becomes
                    // "a=1&c=3&".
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
        // Returns the merged map: common parameters, caller parameters and the lower-case sign.
        return tree;
    }

    /**
     * A request's answer text, or its failure with the HTTP status (GaeaGame.SDK_SYSTERM_ERROR
     * when no server answered) and the reason.
     */
    public abstract static class HttpCallBack extends GaeaGameHttpListener {
        public abstract void onFailure(int resCode, String resDes);

        public abstract void onSuccess(String resultJson);

        @Override
        public void onTaskFinished(int statusCode, boolean isSuccess, String reason, String result) {
            // Routes the finished task to exactly one of the two abstract methods.
            if (isSuccess) {
                onSuccess(result);
            } else {
                onFailure(statusCode, reason);
            }
        }
    }

    /**
     * A request's answer, or one call for the kind of failure. These requests carry no state
     * object, so state is null.
     */
    public abstract static class RequestListener implements IHttpResultListener {
        /**
         * Called by onComplete(String) below with a null state.
         */
        public abstract void onComplete(String response, Object state);

        public abstract void onIOException(IOException e, Object state);

        public abstract void onFileNotFoundException(FileNotFoundException e, Object state);

        public abstract void onMalformedURLException(MalformedURLException e, Object state);

        /** The host could not be found: no network. */
        public abstract void onNetWorkNoneErr();

        /** Any other failure of the request. */
        public abstract void onNetWorkErr();

        /** The server answered with a redirect (3xx) that was not followed. */
        public abstract void onRedirectStatus();

        public abstract void onJsonDateErr();

        /** The server answered with a status outside 2xx. */
        public abstract void onHttpConnectStateCode(int nHttpStateCode);

        @Override
        public void onComplete(String response) {
            onComplete(response, null);
        }

        @Override
        public void onError(Exception e) {
            // FileNotFoundException, MalformedURLException and UnknownHostException all extend
            // IOException, so they are tested before IOException. Otherwise they would all reach
            // onIOException.
            if (e instanceof FileNotFoundException) {
                onFileNotFoundException((FileNotFoundException) e, null);
            } else if (e instanceof MalformedURLException) {
                onMalformedURLException((MalformedURLException) e, null);
            } else if (e instanceof UnknownHostException) {
                onNetWorkNoneErr();
            } else if (e instanceof IOException) {
                onIOException((IOException) e, null);
            } else if (e instanceof HttpException) {
                int status = ((HttpException) e).getExceptionCode();
                // A 3xx status calls onRedirectStatus and then onHttpConnectStateCode as well. For
                // example, 302 gives both calls, while 500 gives only onHttpConnectStateCode(500).
                if (status >= 300 && status < 400) {
                    onRedirectStatus();
                }
                onHttpConnectStateCode(status);
            } else if (e instanceof JSONException) {
                onJsonDateErr();
            } else {
                // Every other exception ends here, including runtime exceptions passed on by
                // asyncRequest's catch-all.
                onNetWorkErr();
            }
        }
    }
}
