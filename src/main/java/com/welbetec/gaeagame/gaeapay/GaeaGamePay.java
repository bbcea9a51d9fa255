/*
 * Routes the game's payment calls to a channel class chosen by the static
 * GaeaGamePayConstant.PAY_CHANNEL value, which init copies from GaeaConfig and which must be set
 * before anything else here runs. Each channel class is found by name and built through reflection
 * with an (Activity, String) constructor, and then a named method is called on the new object, so
 * a channel module only has to be present at runtime. When no class matches, gaeaPay looks the
 * product up on the server and then runs QueryOrderAsynTask. gaeaWebPay opens GaeaGamePayWebDialog
 * on a signed-in web page instead. The listener of the latest payment or product query is kept in
 * public static fields.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaProductCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付入口，通过反射调用各支付渠道的实现类
 */
public class GaeaGamePay {

    private static final String TAG = "GaeaGamePay";
    /**
     * Holds the listener of the most recent gaeaPay call that passed the login check.
     * gaeaSDKonDestory sets it to null, so readers must null-check it.
     */
    public static IGaeaPayCallbackListener gaeaPayListener;

    /**
     * Set by every googleProductInfo call and never cleared here, not even by gaeaSDKonDestory.
     */
    public static IGaeaProductCallbackListener gaeaProductCallbackListener;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        //这里是对本地支付渠道进行赋值
        GaeaGamePayConstant.PAY_CHANNEL = GaeaConfig.PAY_CHANNEL;
    }

    /**
     * 支付
     *
     * @param context
     * @param serverId        区服ID
     * @param roleId          角色ID
     * @param roleLevel       角色等级
     * @param gameOrderNo     游戏订单号
     * @param productId       商品ID
     * @param payExt          游戏需要额外的参数
     * @param gaeaPayListener 各个支付渠道返回的回调，即支付回调结果
     */
    @SuppressWarnings("unchecked")
    public static void gaeaPay(Context context, String serverId, String roleId, String roleLevel, String gameOrderNo,
                               String productId, String payExt, final IGaeaPayCallbackListener gaeaPayListener) {
        GaeaLog.e(TAG, "支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        // The login check runs before the listener is stored, so a rejected call leaves the
        // previous listener in the static field.
        if (!GaeaGame.isLogin()) {
            gaeaPayListener.onError(-1, "未登录，初始化失败");
            return;
        }
        GaeaGamePay.gaeaPayListener = gaeaPayListener;
        GaeaGamePayInfo gaeaPayInfo = new GaeaGamePayInfo();
        gaeaPayInfo.setServerId(serverId);
        gaeaPayInfo.setRoleId(roleId);
        gaeaPayInfo.setRoleLevel(roleLevel);
        gaeaPayInfo.setGameOrderNo(gameOrderNo);
        gaeaPayInfo.setProductId(productId);
        gaeaPayInfo.setPayExt(payExt);

        String className = "";
        // Only exact values match, so PAY_CHANNEL 9 (1|8), which additionalOrders treats as two
        // channels, hits no case here and takes the server fallback below.
        switch (GaeaGamePayConstant.PAY_CHANNEL) {
            case 1:
                gaeaPayInfo.setPayChannel("google");
                className = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                break;
            case 4:
                className = "com.welbetec.gaeagame.dgdpay.GaeaDgdPay";
                gaeaPayInfo.setPayChannel("dgdpay");
                break;
            case 2:
                gaeaPayInfo.setPayChannel("mycard");
                className = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                break;
            case 8:
                gaeaPayInfo.setPayChannel("onestore");
                className = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                break;
            case 16:
                gaeaPayInfo.setPayChannel("bluepay");
                className = "com.welbetec.gaeagame.bluepay.GaeaGameBluePay";
                break;
            default:
                break;
        }

        // bluepay 的渠道ID由 payExt 传入
        if (GaeaGamePayConstant.PAY_CHANNEL == 16) {
            // The bluepay channel id comes in through payExt. A payExt that is null or not a
            // decimal integer makes Integer.valueOf throw NumberFormatException, which is outside
            // the try below and so reaches the caller without any onError.
            gaeaPayInfo.setPayChannelId(Integer.valueOf(payExt));
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                // The channel class needs a public (Activity, String) constructor and a public
                // startPurCharse(GaeaGamePayInfo). A missing class or method, or a context that is
                // not an Activity, lands in the catch and is reported as onError(-1, message).
                Class<?> clz = Class.forName(className);
                Constructor<?> cons = clz.getConstructor(Activity.class, String.class);
                Object obj = cons.newInstance((Activity) context, gaeaPayInfo.getPayChannel());
                Method method = clz.getMethod("startPurCharse", GaeaGamePayInfo.class);
                method.invoke(obj, gaeaPayInfo);
            } catch (Exception e) {
                e.printStackTrace();
                gaeaPayListener.onError(-1, e.getMessage());
            }
        } else {
            //没有对应的支付渠道时，先获取商品信息再继续处理
            GaeaGamePayManager.gaeaGetGoodInfo(GaeaConfig.getGameID(), productId,
                    new GaeaGamePayManager.GaeaGetGoodInfoListioner() {
                @Override
                public void onSuccess(String orderId, String goodId, String price, String currency) {
                    gaeaPayInfo.setPrice(price);
                    gaeaPayInfo.setCurrency(currency);

                    QueryOrderAsynTask queryOrderAsynTask = new QueryOrderAsynTask(gaeaPayInfo, gaeaPayListener, context);
                    queryOrderAsynTask.execute();
                }

                @Override
                public void onFail(String msg) {
                    gaeaPayListener.onError(0, msg);
                }
            });
        }
    }

    /**
     * 回补订单
     *
     * @param context
     */
    public static void additionalOrders(Context context) {
        GaeaLog.e(TAG, "补单开始");
        // 谷歌回补
        if ((GaeaGamePayConstant.PAY_CHANNEL & 1) > 0) {
            additionalOrder("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3", context, "google");
        }
        // one store 回补
        if ((GaeaGamePayConstant.PAY_CHANNEL & 8) > 0) {
            additionalOrder("com.welbetec.gaeagame.onestore.GaeaOneStorePay", context, "onestore");
        }
    }

    /**
     * Builds the channel object the same way gaeaPay does and calls its no-argument
     * startReplacementOrders. Any failure is only printed and no callback is made.
     */
    private static void additionalOrder(String className,
                                        Context context, String Channel) {
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> clz = Class.forName(className);
                Constructor<?> cons = clz.getConstructor(Activity.class, String.class);
                Object obj = cons.newInstance((Activity) context, Channel);
                Method method = clz.getMethod("startReplacementOrders");
                method.invoke(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将 onActivityResult 转交给对应的支付渠道处理
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        String channel = "";
        String className = "";
        try {
            // Maps the request code that a channel used to start its activity back to that
            // channel: 1001 to google, 9999 to mycard and 2002 to onestore. Any other code leaves
            // className empty, and the result is ignored.
            switch (requestCode) {
                case 1001:
                    channel = "google";
                    className = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                    break;
                case 9999:
                    channel = "mycard";
                    className = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                    break;
                case 2002:
                    channel = "onestore";
                    className = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(className)) {
                // A new channel object is built for each result; nothing here keeps the object
                // that started the purchase.
                Class<?> clz = Class.forName(className);
                Constructor<?> cons = clz.getConstructor(Activity.class, String.class);
                Object obj = cons.newInstance((Activity) context, channel);
                Method method = clz.getMethod("onActivityResult", Context.class, int.class, int.class, Intent.class);
                method.invoke(obj, context, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // Every failure, including a context that is not an Activity, ends here without a
            // callback.
            e.getStackTrace();
        }
    }

    /**
     * Web内置支付
     *
     * @param context
     * @param roleId          角色ID
     * @param roleName        角色名称
     * @param roleLevel       角色等级
     * @param serverId        服务器编号
     * @param payExt          其他参数
     */
    public static void gaeaWebPay(Context context, String roleId, String roleName, String roleLevel,
                                  String serverId, String payExt) {
        GaeaLog.e(TAG, "web 支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        if (!GaeaGame.isLogin()) {
            // The static listener may be null here, either because gaeaPay never ran or because
            // gaeaSDKonDestory cleared it, so the not-logged-in case can go unreported.
            if (gaeaPayListener != null) {
                gaeaPayListener.onError(-1, "未登录，初始化失败");
            }
            return;
        }
        // TreeMap keeps the keys in alphabetical order, so the parameters reach getUcUrlParams in
        // the same order on every call.
        Map<String, String> paramMap = new TreeMap<>();
        paramMap.put("loginToken", GaeaGame.LOGIN_AUTH_TOKEN);
        paramMap.put("gameId", GaeaConfig.game_id);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);
        paramMap.put("serverId", serverId);
        paramMap.put("payExt", payExt);
        paramMap.put("udid", GaeaGameUtil.getLocalDeviceId(context));

        String ucurl = GaeaGameNetUtils.getUcUrlParams(GameURL.getWebPayURL(), paramMap);
        GaeaLog.i(TAG, "gaeaWebPay url : " + ucurl);
        // The web page reports its result through the dialog's JavaScript interface; nothing in
        // this method calls gaeaPayListener once the dialog is open.
        GaeaGamePayWebDialog gaeaGamePayWebDialog = GaeaGamePayWebDialog.newInstance(context, ucurl);
        gaeaGamePayWebDialog.show();
    }

    /**
     * 清除资源
     *
     * @param context
     */
    public static void gaeaSDKonDestory(Context context) {
        // Only the pay listener is released; gaeaProductCallbackListener keeps its reference.
        gaeaPayListener = null;
    }

    /**
     * 获取谷歌商品信息
     *
     * @param context
     * @param arrProductId
     */
    @SuppressWarnings("unchecked")
    public static void googleProductInfo(Context context, ArrayList<String> arrProductId,
                                         IGaeaProductCallbackListener gaeaProductCallbackListener) {
        // The listener is stored in the static field before the reflective call, and the google
        // class is built with an empty channel string. Reflection failures go to the passed
        // listener as onError(-1, message).
        GaeaGamePay.gaeaProductCallbackListener = gaeaProductCallbackListener;
        try {
            Class<?> clz = Class.forName("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3");
            Constructor<?> cons = clz.getConstructor(Activity.class, String.class);
            Object obj = cons.newInstance((Activity) context, "");
            Method method = clz.getMethod("queryProductInfo", ArrayList.class);
            method.invoke(obj, arrProductId);
        } catch (Exception e) {
            gaeaProductCallbackListener.onError(-1, e.getMessage());
        }
    }


    //预约奖励领取
    public static void googleWelfare(Context context, String serverId, String roleId) {
        // Builds a pay info holding only the server, the role, the configured
        // preRegistrationRewardsID and the channel "google", then calls startGoogleWelfare on a
        // new google channel object. Failures are only printed.
        GaeaGamePayInfo gaeaPayInfo = new GaeaGamePayInfo();
        gaeaPayInfo.setServerId(serverId);
        gaeaPayInfo.setRoleId(roleId);
        gaeaPayInfo.setProductId(GaeaConfig.preRegistrationRewardsID);
        gaeaPayInfo.setPayChannel("google");
        try {
            Class<?> clz = Class.forName("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3");
            Constructor<?> cons = clz.getConstructor(Activity.class, String.class);
            Object obj = cons.newInstance((Activity) context, gaeaPayInfo.getPayChannel());
            Method method = clz.getMethod("startGoogleWelfare", GaeaGamePayInfo.class);
            method.invoke(obj, gaeaPayInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
