package com.tellanix.ghomelog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Static facade over a single RealAgent; every call is forwarded to it.
 */
public class GalmeRaLog {
    private static boolean debug = false;
    private static String TAG = "GalmeRaLog";
    private static final RealAgent agent = new RealAgent();
    private static boolean isInitialized = false;

    /**
     * 初始化方法
     *
     * @param context
     * @param url
     * @param config
     */
    public static void init(Context context, String url, Map<String, Object> config) {
        Log.d(TAG, "init");
        // The same URL is used for normal, crash and anr reports; call setReportUrl after init to
        // split them.
        setReportUrl(url, url, url);
        // With a null config the URLs are set but the agent is not initialised and isInitialized
        // stays false.
        if (config == null) {
            return;
        }
        // Unboxing throws NullPointerException if "appId" or "gameId" is missing, and
        // ClassCastException if it is not an Integer.
        GalmeRaLogConfig.RAPP_ID = (Integer) config.get("appId");
        GalmeRaLogConfig.GAPP_ID = (Integer) config.get("gameId");
        // Adds to the caller's map, so config must be mutable.
        config.put("packageName", context.getPackageName());
        try {
            if (context.getPackageManager() != null && context.getPackageManager().getPackageInfo(context.getPackageName(), 0) != null) {
                config.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore it
        }
        agent.init(context, config);
        // Set only after agent.init returns without throwing.
        isInitialized = true;
    }

    /**
     * 设置是否开启调试日志
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        // Same flag as setLoggingEnabled.
        GalmeRaLog.debug = debug;
    }

    public static void setDeviceIdServer(String deviceIdServer) {
        agent.setDeviceIdServer(deviceIdServer);
    }

    /**
     * 生命周期onCreate,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onCreate(Activity activity) {
        agent.onCreate(activity);
    }

    /**
     * 生命周期onDestroy,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onDestroy(Activity activity) {
        agent.onDestroy(activity);

    }

    /**
     * 生命周期onPause,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onPause(Activity activity) {
        agent.onPause(activity);
    }

    /**
     * 生命周期onResume
     */
    public static void onResume(Activity activity) {
        agent.onResume(activity);
    }

    /**
     * 生命周期onCreate,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onCreate(Fragment fragment) {
        agent.onCreate(fragment);

    }

    /**
     * 生命周期onDestroy,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onDestroy(Fragment fragment) {
        agent.onDestroy(fragment);
    }

    /**
     * 生命周期onPause,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onPause(Fragment fragment) {
        agent.onPause(fragment);
    }

    /**
     * 生命周期onResume,用于页面或 Controller或 Activity或 Fragment
     */
    public static void onResume(Fragment fragment) {
        agent.onResume(fragment);
    }


    /**
     * 生命周期onCreate,用于页面或 Controller或 Activity或 Fragment
     *
     * @param activity
     * @param data
     */
    public static void onCreate(Activity activity, Map<String, Object> data) {
        agent.onCreate(activity, data);
    }

    /**
     * 生命周期onDestroy,用于页面或 Controller或 Activity或 Fragment
     *
     * @param activity
     * @param data
     */
    public static void onDestroy(Activity activity, Map<String, Object> data) {
        agent.onDestroy(activity, data);
    }

    /**
     * 生命周期onPause,用于页面或 Controller或 Activity或 Fragment
     *
     * @param activity
     * @param data
     */
    public static void onPause(Activity activity, Map<String, Object> data) {
        agent.onPause(activity, data);
    }

    /**
     * 生命周期onResume,用于页面或 Controller或 Activity或 Fragment
     *
     * @param activity
     * @param data
     */
    public static void onResume(Activity activity, Map<String, Object> data) {
        agent.onResume(activity, data);
    }

    /**
     * 生命周期onCreate,用于页面或 Controller或 Activity或 Fragment
     *
     * @param fragment
     * @param data
     */
    public static void onCreate(Fragment fragment, Map<String, Object> data) {
        agent.onCreate(fragment, data);
    }

    /**
     * 生命周期onDestroy,用于页面或 Controller或 Activity或 Fragment
     *
     * @param fragment
     * @param data
     */
    public static void onDestroy(Fragment fragment, Map<String, Object> data) {
        agent.onDestroy(fragment, data);
    }

    /**
     * 生命周期onPause,用于页面或 Controller或 Activity或 Fragment
     *
     * @param fragment
     * @param data
     */
    public static void onPause(Fragment fragment, Map<String, Object> data) {
        agent.onPause(fragment, data);
    }

    /**
     * 生命周期onResume,用于页面或 Controller或 Activity或 Fragment
     *
     * @param fragment
     * @param data
     */
    public static void onResume(Fragment fragment, Map<String, Object> data) {
        agent.onResume(fragment, data);
    }

    /**
     * 开始某个事件
     *
     * @param context
     * @param eventId
     */
    public static void onEventStart(Context context, String eventId) {
        agent.onEventStart(context, eventId);
    }

    /**
     * 结束某个事件
     *
     * @param context
     * @param eventId
     */
    public static void onEventEnd(Context context, String eventId) {
        agent.onEventEnd(context, eventId);

    }

    /**
     * 记录某个事件
     *
     * @param context
     * @param eventId
     */
    public static void onEvent(Context context, String eventId) {
        agent.onEvent(context, eventId);
    }

    /**
     * 记录某个事件
     *
     * @param context
     * @param eventId
     * @param keyName
     */
    public static void onEvent(Context context, String eventId, String keyName) {
        agent.onEvent(context, eventId, keyName);
    }


    /**
     * 开始接口
     *
     * @param context
     * @param category
     * @param action
     */
    public static void onEventStart(Context context, String category, String action) {
        agent.onEventStart(context, category, action);
    }

    /**
     * 结束相关接口
     *
     * @param context
     * @param category
     * @param action
     */
    public static void onEventEnd(Context context, String category, String action) {
        agent.onEventEnd(context, category, action);

    }

    /**
     * 记录某个事件
     *
     * @param context  上下文
     * @param category 主类型
     * @param action   子类型
     * @param data     自定义参数
     */
    public static void onEvent(Context context, String category, String action, Map<String, Object> data) {
        agent.onEvent(context, category, action, data);
    }

    /**
     * 开始接口
     *
     * @param context
     * @param category
     * @param action
     * @param data
     */
    public static void onKVEventStart(Context context, String category, Map<String, Object> data, String action) {
        agent.onKVEventStart(context, category, data, action);
    }

    /**
     * 结束相关接口
     *
     * @param context
     * @param category
     * @param action
     */
    public static void onKVEventEnd(Context context, String category, String action) {
        agent.onKVEventEnd(context, category, action);
    }

    /**
     * 记录某个事件
     *
     * @param context  上下文
     * @param category 主类型
     * @param data     自定义参数
     */
    public static void onEvent(Context context, String category, Map<String, Object> data) {
        agent.onEvent(context, category, data);
    }

    /**
     * 记录某个事件
     *
     * @param context  上下文
     * @param category 主类型
     * @param data     自定义参数
     * @param isKV
     */
    public static void onEvent(Context context, String category, Map<String, Object> data, boolean isKV) {
        // context is not passed on; this matches the context-free overload.
        agent.onEvent(category, data, isKV);
    }

    /**
     * 只记录某个事件，没有配置其它事件的情况时
     *
     * @param category
     * @param data
     * @param isKV
     */
    public static void onEvent(String category, Map<String, Object> data, boolean isKV) {
        agent.onEvent(category, data, isKV);
    }

    public static void onPageStart(String pageUrl) {
        // The page name also serves as the extra field.
        onPageStart(pageUrl, pageUrl);
    }

    public static void onPageStart(String page, String extField) {
        agent.onPageStart(page, extField);
    }

    public static void onPageEnd(String page) {
        agent.onPageEnd(page);
    }

    public static void onPageEnd(String page, String extField) {
        agent.onPageEnd(page, extField);
    }

    /**
     * 比如记录一个key对应的是APP渠道，那么这个渠道号和完整的渠道信息（可根据业务情况）
     *
     * @param key
     * @param appInfo
     * @param fullInfo
     */
    public static void reportAppInfo(String key, String appInfo, String fullInfo) {
        agent.reportAppInfo(key, appInfo, fullInfo);
    }

    public static void setLoggingEnabled(boolean enabled) {
        debug = enabled;
    }

    /**
     * 展示上报日志
     *
     * @param showLog
     */
    public static void showReport(boolean showLog) {
        // Static on RealAgent, so it applies to all callers.
        RealAgent.setShowReport(showLog);
    }

    /**
     * 设置oaid
     *
     * @param oaidStr
     */
    public static void setOaidKey(String oaidStr) {
        agent.setOaidKey( oaidStr);
    }

    /**
     * @param url           普通上报地址
     * @param error_url     app闪退异常上报地址
     * @param error_anr_url anr异常上报地址
     */
    public static void setReportUrl(String url, String error_url, String error_anr_url) {
        // These static fields are read by all later uploads; changing them affects reports not yet
        // sent.
        GalmeRaLogConfig.UPLOAD_URL = url;              //普通上报url
        GalmeRaLogConfig.UPLOAD_ERROR_URL_PREFIX = error_url;   //error上报url:app闪退异常上报地址
        GalmeRaLogConfig.UPLOAD_URL_ANR = error_anr_url;        //error_anr上报url
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void reportError(Context context, Throwable e) {
        agent.reportError(context, e);
    }

    public static void reportError(Context context, String description) {
        agent.reportError(context, description);
    }

    /**
     * True only after init with a non-null config has completed.
     */
    public static boolean isIsInitialized() {
        return isInitialized;
    }
}
