package com.galmera.ghomecore.contants;

/**
 * Activity request codes, used to tell apart the results of sign-in, payment and recovery flows.
 * Each value must be unique.
 */
public class RequestCode {
    /**
     * Google Play 服务错误恢复
     */
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    /**
     * 华为
     * 登录
     */
    public static final int REQUEST_CODE_HUAWEI_ACCOUNT = 1003;
    /**
     * Request code for recovering from an authorization error.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    /**
     * Request code for the Google Play sign-in flow.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    /**
     * Google Play 支付
     */
    public static final int REQUEST_CODE_PLAY_PAY = 10001;

}
