/*
 * Builds each SDK endpoint by appending a fixed path to one shared host. initGameURLHost must run
 * before any getter, and again after the server setting changes.
 */
package com.welbetec.gaeagame.base.android.constant;

import com.welbetec.gaeagame.base.android.GaeaConfig;

/**
 * The SDK server's addresses, each on the host that initGameURLHost took from GaeaConfig.
 */
public class GameURL {
    /**
     * Null until initGameURLHost runs; before that, every address begins with "null".
     */
    private static String host;

    /**
     * Takes the server address that GaeaConfig holds (the default one, or the test-mode switch's).
     */
    public static void initGameURLHost() {
        // Each getter reads host at call time, so a new host applies to every address at once:
        // host h makes getLoginURL return h + "/user/login".
        host = GaeaConfig.getServerUrl();
    }

    public static String getInitURL() {
        return host + "/sdk/init";
    }

    public static String getAppConfigURL() {
        return host + "/sdk/appConfig";
    }

    public static String getLoginURL() {
        return host + "/user/login";
    }

    public static String getRegisterURL() {
        return host + "/user/register";
    }

    public static String getSocialLoginURL() {
        return host + "/user/socialLogin";
    }

    public static String getResetPasswordURL() {
        return host + "/user/resetPassword";
    }

    public static String getBindEmailURL() {
        return host + "/user/bindEmail";
    }

    public static String getUserCenterURL() {
        return host + "/userCenter";
    }

    public static String getCreateOrderURL() {
        return host + "/pay/createOrder";
    }

    public static String geGoodInfoURL() {
        return host + "/pay/goodInfo";
    }

    public static String getWebPayURL() {
        return host + "/pay/web";
    }

    public static String getGooglePaymentURL() {
        return host + "/pay/googlePayment";
    }

    public static String getGoogleWelfareURL() {
        return host + "/pay/googleWelfare";
    }
}
