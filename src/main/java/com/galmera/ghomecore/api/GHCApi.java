/*
 * Public entry point of the SDK: most calls post their work to the given activity's UI thread with
 * runOnUiThread. There they check Config.initOK and forward to MyGHomeCore, Config.mLoginFacade or
 * Config.mModePay, or else let Config.noInit tell the handler why nothing ran. All shared state
 * lives in static Config and Domain fields, so my_initial must run first. The host setters change
 * Domain fields that later requests read when they are sent.
 */
package com.galmera.ghomecore.api;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.MyGHomeCore;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.login.ILoginProcess;

import java.lang.ref.WeakReference;
import java.util.Map;

public class GHCApi {
    static final String TAG = "GHome-GHCApi";

    /**
     * Single callback shape for every asynchronous result; resultCode 0 means success
     * (Config.INIT_OK and activate both use 0), and error paths from Config.noInit pass an empty
     * infoMap, never null.
     */
    public interface ResultHandler {
        void handleResult(int resultCode, String desc, Map<String, String> infoMap);
    }

    /**
     * Posts Config.init to the UI thread and returns before it runs, so the handler is the only
     * way to learn the outcome; if init is already running or done, the handler gets INIT_OK at
     * once without a new handshake.
     */
    public static void my_initial(final Activity activity, final String appId, final ILogin login, final IGPay pay, final ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, setConfig");
                Config.init(mActivity.get(), appId, login, pay, handler);
            }
        });
    }

    /**
     * The host setters do no validation and only affect requests built after they run, so they
     * belong before my_initial and the query calls.
     */
    public static void my_setHostApiBiz(String host) {
        Domain.HOST = host;
    }

    public static void my_setHostApiPay(String host) {
        Domain.HOST_PAY = host;
    }

    public static void my_setHostApiLog(String host) {
        Domain.GLOG_LOG_HOST = host;
    }

    public static void my_setHostApiSupplement(String host) {
        Domain.SUPPLEMENT_URL_DEFAULT = host;
    }

    public static void my_setHostApiPic(String host) {
        Domain.WLOGIN_PIC_HOST = host;
    }

    /**
     * Switches the business, pay, supplement and picture hosts to gray endpoints in one call; the
     * log host keeps whatever value it had.
     */
    public static void my_setGrayTest() {
        Domain.HOST = "https://gray.api.example";
        Domain.HOST_PAY = "https://gray-pay.api.example";
        Domain.SUPPLEMENT_URL_DEFAULT = Domain.SUPPLEMENT_URL_GRAY;
        Domain.WLOGIN_PIC_HOST = "https://gray-wlogin.api.example";
    }

    /**
     * Null checks run on the calling thread and throw before anything is posted, so a bad call
     * fails synchronously instead of through the handler.
     */
    public static void my_queryProductInfo(Activity activity, ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (mActivity.get() == null || handler == null)
            throw new IllegalArgumentException("Parameter is null.");

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryProductInfo");
                // The init state is read inside the runnable, so it reflects the state when the UI
                // thread gets to it, not when the method was called.
                if (Config.initOK()) {
                    MyGHomeCore.queryProductInfo(mActivity.get(), handler);
                } else {
                    Config.noInit(handler);
                }
            }
        });
    }

    public static void my_queryAreaInfo(Activity activity, ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (mActivity.get() == null || handler == null)
            throw new IllegalArgumentException("Parameter is null.");

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryAreaInfo");
                if (Config.initOK()) {
                    MyGHomeCore.queryAreaInfo(mActivity.get(), handler);
                } else {
                    Config.noInit(handler);
                }
            }
        });
    }

    /**
     * isGuestUpgrade is passed through unchanged to LoginFacade.login.
     */
    public static void my_login(Activity activity, final boolean isGuestUpgrade, final ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (mActivity.get() == null || handler == null)
            throw new IllegalArgumentException("Parameter is null.");

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, login");
                if (Config.initOK()) {
                    Config.mLoginFacade.login(mActivity.get(), isGuestUpgrade, handler);
                } else {
                    Config.noInit(handler);
                }
            }
        });
    }

    /**
     * Only the activity and handler are checked; areaId is forwarded as given, null included.
     */
    public static void my_loginArea(Activity activity, final String areaId, final ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (mActivity.get() == null || handler == null)
            throw new IllegalArgumentException("Parameter is null.");

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, loginArea");
                if (Config.initOK()) {
                    Config.mLoginFacade.loginArea(mActivity.get(), areaId, handler);
                } else {
                    Config.noInit(handler);
                }
            }
        });
    }

    /**
     * Same pattern as the other calls, but the null check is on the activity argument itself
     * rather than on the weak reference.
     */
    public static void my_logout(Activity activity, final ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (activity == null || handler == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, logout");
                if (Config.initOK()) {
                    Config.mLoginFacade.logout(mActivity.get(), handler);
                } else {
                    Config.noInit(handler);
                }
            }
        });
    }

    public static boolean mPayServiceRun = false;
    /**
     * Needs both a finished init and a pay module. If my_initial got no IGPay, mModePay stays null
     * and the caller gets a noInit result even after a good init: initStat 0 is not a case in
     * noInit's switch, so it falls to default and reports ERROR_NO_INIT.
     */
    public static void my_pay(Activity activity, final String traceNo, final String areaId, final String productId, final int orderType, final String ext, final ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (mActivity.get() == null || handler == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, pay service run =" + mPayServiceRun);
                if (Config.initOK() && Config.mModePay != null) {
                    Config.mModePay.pay(mActivity.get(), traceNo, areaId, productId, orderType, ext, handler);
                } else {
                    Config.noInit(handler);
                }
            }
        });
    }

    /**
     * Pay implementation given to my_initial; Config wraps it in GModePay and calls its initial
     * during init, before the handshake.
     */
    public interface IGPay {
        void initial(Activity activity, ResultHandler handler);                                 //支付初始化
        String GetPayType();                                                                 //返回SDK支付模式
        void payPrepare(Activity activity, ResultHandler handler);                   //支付准备
        void pay(Activity activity, String productId, String fullUrlIcon, String itemPrice, ResultHandler handler);
        void afterLoginQuery(Activity activity, ResultHandler handler);
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
        void destroy(Activity activity, ResultHandler handler);
    }

    /**
     * Neither the activity nor the handler is checked here, and when there is no pay module the
     * runnable does nothing, so the handler is never called.
     */
    public static void my_destroy(Activity activity, final ResultHandler handler) {
        final WeakReference<Activity> mActivity = new WeakReference<>(activity);
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, destrory");
                if (Config.mModePay != null)
                    Config.mModePay.destrory(mActivity.get(), handler);
            }
        });
    }

    /**
     * Login implementation given to my_initial and kept in Config.loginInst; login also receives
     * an ILoginProcess callback.
     */
    public interface ILogin {
        String getLoginType();                                // 返回登录模式
        void setExtendParam(String key, String value);        // 登录模式额外参数设置
        void initial(Activity activity, ResultHandler handler);    // 登录模式初始化
        void login(Activity activity, boolean isGuestUpgrade, final ResultHandler handler, ILoginProcess _facadeCallback);
        void logout(Activity activity, final ResultHandler handler);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onResume();
        void onPause();
        void destrory(Activity activity, final ResultHandler handler);
    }

    /**
     * Runs directly on the calling thread, not via runOnUiThread. Only the pay module sees the
     * result; it returns false when there is none.
     */
    public static boolean my_handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "handleActivityResult");
        if (Config.mModePay != null)
            return Config.mModePay.onActivityResult(requestCode, resultCode, data);
        else
            return false;
    }
}
