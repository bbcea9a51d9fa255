/*
 * Holds shared key and value strings: platform and metadata names, config keys, preference keys
 * and login-type strings, environment keys, and a camera permission request code.
 */
package com.galmera.ghomecore.contants;

public class GlConstants {

    /**
     * The platform flag is stored as the string "0", not as an int.
     */
    public static final String PLATFORM_ANDROID_VALUE = "0";
    public static final String METADATA_CHANNEL = "GAMEPLUS_CHANNEL";
    /**
     * Unlike the final keys around them, these two config keys are non-final and can be
     * reassigned.
     */
    public static String CONFIG_APPID = "appId";
    public static String CONFIG_APPVERSION = "appVersion";

    public final static String PREFERENCES_LOGINTYPE = "LoginType";
    public final static String PREFERENCES_LOGIN_USERID = "UserId";
    public final static String PREFERENCES_LOGIN_AUTOKEY = "AutoKey";
    public final static String PREFERENCES_GUEST_VALUE = "guest";
    public final static String PREFERENCES_GOOGLE_VALUE = "google";
    public final static String PREFERENCES_HUAWEI_VALUE = "huawei";
    public final static String PREFERENCES_HONOR_VALUE = "honor";
    public final static String PREFERENCES_TAPTAP_VALUE = "taptap";
    public final static String PREFERENCES_FACEBOOK_VALUE = "facebook";
    public final static String PREFERENCES_LINE_VALUE = "line";
    public final static String PREFERENCES_TWITTER_VALUE = "twitter";

    public final static String ENV_USERID = "Environment_UserId";
    public final static String ENV_TICKER = "Environment_Ticket";
    public final static String ENV_AUTOKEY = "Environment_Autokey";
    public final static String ENV_GAMEAREAID = "Environment_GameAreaId";
    public final static String ENV_USERACTIVATION = "Environment_UserActivation";
    /**
     * 0x9D equals 157, which is inside the non-negative 16-bit range Android accepts for
     * permission request codes.
     */
    public final static int REQUEST_CAMERA_PERMISSION_CODE = 0x0000009D;//扫码权限申请requestCode
    public final static String DeviceId = "deviceId";

}
