/*
 * Contract between a game and the SDK: lifecycle forwarding from the game's entry activity, host
 * configuration setters, and account, area, payment, ticket, binding and QR-scan operations whose
 * outcomes arrive through the nested Callback. GHomeApiBase implements most of it by routing calls
 * to UI-thread hooks and leaves the host setters to concrete classes.
 */
package com.galmera.google.api;

import android.app.Activity;
import android.content.Intent;

import com.galmera.ghomecore.api.GHCApi;

import java.util.Map;

public interface IGHomeApi {
    /**
     * 游戏入口Activity的生命周期
     */
    void create(Activity act);

    void start(Activity act);

    void restart(Activity act);

    void resume(Activity act);

    void pause(Activity act);

    void stop(Activity act);

    void destroy(Activity act);

    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity act, Intent data);

    /**
     * The host setters are not implemented in GHomeApiBase, so each concrete subclass of it must
     * supply them.
     */
    void setBizHostConfig(String hostConfig);

    void setLogHostConfig(String logHostConfig);

    void setPayHostConfig(String payHostConfig);

    void setPicHostConfig(String picHostConfig);

    void setSupplementHostConfig(String picHostConfig);

    /**
     * GHomeApiBase treats the second argument as a game id and passes it straight to initializeUI,
     * the same hook initialize uses.
     */
    void beforeLogin(final Activity activity, final String productId, final GHCApi.IGPay gpay, final Callback callback);

    void initialize(Activity activity, String gameId, GHCApi.IGPay gpay, Callback callback);

    /**
     * 调起登录接口
     *
     * @param act 来自游戏的activity对象
     */
    void login(Activity act, boolean fromGame, Callback callback);

    /**
     * 调起进入区服接口
     *
     * @param act
     * @param areaName
     */
    void loginArea(Activity act, String areaName);

    /**
     * GHomeApiBase treats the third argument as a group id and makes the two-argument form equal
     * to this one with "".
     */
    void loginArea(Activity act, String areaName, String roleName);

    /**
     * SDK 内部 注销当前登录账号信息接口
     *
     * @param act 来自游戏的activity对象
     */
    void logout(Activity act, Callback callback);

    /**
     * GHomeApiBase forwards the second argument unchanged, as extra data, to its logoff hook.
     */
    void logoff(Activity act, String areaName, Callback callback);

    /**
     * 支付接口
     */
    void pay(Activity act, String orderId, String productPrice, String productType,
             int orderType, String extraParams, Callback callback);

    /**
     * Java picks among the three pay overloads by argument types: an int after productType selects
     * the seven- or nine-argument form, and its absence selects the six-argument form.
     */
    void pay(Activity act, String orderId, String productPrice, String productType,
             int orderType, String productName, String productDesc, String extraParams,
             Callback callback);

    void pay(Activity act, String orderId, String productPrice, String productType,
             String extraParams, Callback callback);

    /**
     * 查询补单里订单列表
     *
     * @param act        应用主Activity对象
     * @param callback   取得订单信息回调函数
     */
    void querySupplementOrderList(Activity act, Callback callback);

    /**
     * 获取登錄session
     *
     * @param act      应用主Activity对象
     * @param appId    应用ID
     * @param areaname 区服
     * @param callback 回调函数
     */
    void getTicket(Activity act, String appId, String areaname, Callback callback);

    /**
     * 绑定账号
     *
     * @param activity 绑定账号时所在Activity
     * @param callback 是否绑定成功的回调函数
     */
    void bindAccount(Activity activity, Callback callback);


    /**
     * 动态权限监听
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 扫描二维码
     */
    void scanQRCode(Activity activity, Callback callback);


    /**
     * SDK初始化、登录、登出、绑定及支付结果的回调
     */
    interface Callback {
        /**
         * GHomeApiBase.doCallback calls this on the UI thread when it has an activity, and data is
         * then never null; without an activity it runs on the reporting thread, and data may be
         * null.
         */
        public void callback(int code, String msg, Map<String, String> data);
    }
}
