package com.galmera.ghomecore.util;

import android.content.Context;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>G-Log数据辅助类</p >
 *
 */
public class GLogUtil {
    public static final String TAG = "GHome-GLogUtil";

    /**
     * post 普通的事件到G-Log
     *
     * @param context  上下文对象
     * @param eventId  自定义事件id 在G-Log平台上事件注册的eventId (必填参数)
     * @param method   事件来源方法名(选填参数)
     * @param argError 错误信息（选填参数）
     */
    public static void gLogPost(Context context, String eventId, String method, String argError) {

        // The four-argument overload always requests real-time reporting; the private overload may
        // still downgrade it for the listed lifecycle and privacy events.
        gLogPost(context, eventId, method, argError, true);

    }

    /**
     * post 普通的事件到G-Log
     *
     * @param context   上下文对象
     * @param eventId   自定义事件id 在G-Log平台上事件注册的eventId (必填参数)
     * @param infoParam 额外信息字段(所有事件信息字段都注册，然后在注册的中选择) (选填参数)
     */
    public static void gLogPost(Context context, String eventId, Map<String, Object> infoParam) {
        GalmeRaLog.onEvent(context, eventId, infoParam, true);
    }

    /**
     * post 普通的事件到G-Log
     *
     * @param context 上下文对象
     * @param eventId 自定义事件id 在G-Log平台上事件注册的eventId (必填参数)
     * @param method  事件来源方法名(选填参数)
     * @param argError 错误信息（选填参数）
     * @param isRealTime 是否实时上报
     */
    private static void gLogPost(Context context, String eventId, String method, String argError, boolean isRealTime) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("method", method);
        // Error text is cut to at most 500 characters before reporting, through
        // StringUtil.getSubString.
        map.put("api_params", StringUtil.getSubString(argError, 500));//截取上报的返回参数

        Log.debug(TAG, "methodName: " + method);

        // These events are always sent non-real-time regardless of isRealTime; a null eventId
        // skips the check and uses isRealTime.
        if (null != eventId
                && (eventId.equals("GHomeInternationallifeCycle")
                || "getAgreementStatus".equals(method)
                || "doPrivacyAgreement".equals(method)
                || "AppLog.onResume".equals(method)
                || "AppLog.onPause".equals(method))) {
            GalmeRaLog.onEvent(context, eventId, map, false);
        } else {
            GalmeRaLog.onEvent(context, eventId, map, isRealTime);
        }

    }

    /**
     * 添加额外信息字段
     * @param hashMap 额外信息字段
     * @param jsonStr 原始json字符串
     * @return 合并后的json字符串，解析失败时返回空字符串
     */
    public static String getJsonParams(Map<String, String> hashMap, String jsonStr) {
        JSONObject jsonParams;
        try {
            jsonParams = new JSONObject(jsonStr);

            if (null != hashMap && !hashMap.isEmpty()) {
                for (Map.Entry<String, String> item : hashMap.entrySet()) {
                    jsonParams.put(item.getKey(), item.getValue());
                }
            }

            return jsonParams.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
