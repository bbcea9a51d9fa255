/*
 * Holds the base hosts and the request paths the SDK joins to them. The five final hosts are
 * fixed; the non-final fields HOST, HOST_PAY, WLOGIN_PIC_HOST, the supplement URLs, GLOG_LOG_HOST
 * and DOMAIN_PAY_VALIDATE start at production or default values, and other code can reassign them,
 * for example to a gray host. Every host here lacks a trailing slash and every non-empty path
 * begins with one, so joining a host and a path by plain concatenation gives exactly one slash
 * between them.
 */
package com.galmera.ghomecore.contants;

public class Domain {
    /**
     * Production API host; HOST and HOST_PAY both start from this value.
     */
    public static final String SERVER_HOST_PRODUCT = "https://api.sdk-service.example";
    /**
     * The gray API and pay hosts are never assigned within this class, so they take effect only if
     * other code copies one into HOST or HOST_PAY.
     */
    public static final String SERVER_HOST_PRODUCT_GRAY = "https://api-gray.sdk-service.example";
    public static final String SERVER_HOST_PRODUCT_PAY_GRAY = "https://api-pay-gray.sdk-service.example";
    public static final String WLOGIN_HOST_DEFAULT = "https://wlogin.sdk-service.example";
    public static final String WLOGIN_HOST_GRAY = "https://wlogin-gray.sdk-service.example";

    public static String HOST = SERVER_HOST_PRODUCT;
    /**
     * Payment requests start on the same production host as HOST, not on a pay-specific host; only
     * the gray pay host has a constant of its own.
     */
    public static String HOST_PAY = SERVER_HOST_PRODUCT;
    public static String WLOGIN_PIC_HOST = WLOGIN_HOST_DEFAULT;
    public static String SUPPLEMENT_URL_DEFAULT = "https://wpay.sdk-service.example";//生产补单地址
    public static String SUPPLEMENT_URL_GRAY = "https://wpay-gray.sdk-service.example";//灰度测试补单地址
    /**
     * Java copies the reference once, at class initialisation, so reassigning
     * SUPPLEMENT_URL_DEFAULT later leaves this field unchanged; to switch targets, assign
     * SUPPLEMENT_URL_PRODUCT itself, e.g. to SUPPLEMENT_URL_GRAY.
     */
    public static String SUPPLEMENT_URL_PRODUCT = SUPPLEMENT_URL_DEFAULT;

    public static final String GLOG_LOG_DEFAULT_HOST = "https://report.sdk-log.example";

    /**
     * Log report host, reassignable at runtime; GLOG_LOG_DEFAULT_HOST keeps the starting value, so
     * it can be restored.
     */
    public static String GLOG_LOG_HOST = GLOG_LOG_DEFAULT_HOST;

    /**
     * URL paths are case-sensitive, so mixed spellings such as appleIdBind beside appleidlogin
     * must be kept as written; changing the case yields a different path.
     */
    public static final String DOMAIN_LOGOFF_CANCELLOGOFF = "/nation/account/cancelAcctDeletion";  //撤销删除账户
    public static final String DOMAIN_SHAKEHAND = "/fh/basic/handshake";//校验参数
    public static final String DOMAIN_GETCLIENTCONFIG = "/fh/basic/getClientConfig";//获取配置
    public static final String DOMAIN_EMAIL_BIND = "/nation/account/emailBind";//邮箱绑定
    public static final String DOMAIN_EMAIL_INIT = "/basic/email/init";//初始化
    public static final String DOMAIN_EMAIL_CODE_LOGIN = "/nation/account/emailLogin";//邮箱验证码登录
    public static final String DOMAIN_EMAIL_SEND = "/basic/email/sendCode";//发送邮件
    public static final String DOMAIN_EMAIL_PIC_CHECK_LOGIN = "/nation/account/picChecklogin";//图片验证登录
    public static final String DOMAIN_EMAIL_REGISTER = "/nation/account/register";//邮箱注册
    public static final String DOMAIN_EMAIL_RESET_PASSWORD = "/nation/account/resetPassword";//邮箱重置密码
    public static final String DOMAIN_EMAIL_PASSWORD_LOGIN = "/nation/account/login";//邮箱密码登录
    public static final String DOMAIN_APPLE_BIND = "/nation/account/appleIdBind";// 绑定苹果ID
    public static final String DOMAIN_APPLE_LOGIN = "/nation/account/appleidlogin";//apple登录
    public static final String DOMAIN_EMAIL_PIC_CHECK_SEND_CODE = "/basic/email/picCheckSendCode";//发送邮箱
    public static final String DOMAIN_APPLE_LOGIN_URL = "/login/webview/apple";//apple登录
    public static final String DOMAIN_QRCODE_SCAN = "/web/qrcode/scan";
    public static final String DOMAIN_QRCODE_CONFIRM = "/web/qrcode/confirm";
    public static final String DOMAIN_QRCODE_CANCEL = "/web/qrcode/cancel";
    public static final String DOMAIN_LOGOFF_WEBTICKET = "/fh/open/getsdk2webticket";
    public static final String DOMAIN_LOGIN_WEBTICKET = "/revoke";
    public static final String DOMAIN_SUPPLEMENT_URL = "/refund";
    public static final String DOMAIN_PUBLICKEY = "/fh/basic/publickey";//公钥
    public static final String DOMAIN_LOGIN_AREA = "/fh/basic/loginarea";//登录域名
    public static final String DOMAIN_LOGIN = "/nation/account/nationlogin";//登录
    public static final String DOMAIN_LOGIN_GUEST = "/nation/account/nationguestlogin";//游客登录
    public static final String DOMAIN_FACEBOOK_BIND = "/nation/account/nationfacebookbind";//facebook绑定
    public static final String DOMAIN_GOOGLE_BIND = "/nation/account/nationgooglebind";//google绑定
    public static final String DOMAIN_LINE_BIND = "/nation/account/lineBind"; // line绑定
    public static final String DOMAIN_LINE_LOGIN = "/nation/account/linelogin"; // line登录
    public static final String DOMAIN_TWITTER_BIND = "/nation/account/twitterBind"; // twitter绑定
    public static final String DOMAIN_TWITTER_LOGIN = "/nation/account/twitterlogin"; // twitter登录
    public static final String DOMAIN_SUPPLEMENT_LOGIN = "/nation/account/loginConfirm";//补单授权
    public static final String DOMAIN_AUTO_LOGIN = "/fh/account/loginauto";//自动登录
    public static final String DOMAIN_LOGOUT = "/fh/account/logout";//退出登录
    public static final String DOMAIN_GET_TICKET = "/fh/open/getticket";//获取game ticket
    public static final String DOMAIN_PAY_PREPARE = "/pay/payprepare";//支付prepare
    public static final String DOMAIN_PAY_QUERYSUPPLEMENTORDERLIST = "/pay/querySupplementOrderList";//补单接口
    /**
     * Unlike every other path here, this one is non-final and starts empty, so it carries a path
     * only after other code assigns one.
     */
    public static String DOMAIN_PAY_VALIDATE = "";//充值校验
    public static final String DOMAIN_QUERY_PRODUCTINFO = "/fh/basic/getProductList";//商品列表获取接口
    public static final String DOMAIN_QUERY_AREAINFO = "/fh/basic/getarealist";//地区列表获取接口
    public static final String DOMAIN_LOGIN_CAPTCHA = "/captcha";//验证码
    public static final String DOMAIN_AGREEMENT_USER = "/agreement/user";//用户协议
    public static final String DOMAIN_QUERY_UNBIND = "/nation/account/queryUnbindCompanyIds";//解绑前置校验
    public static final String DOMAIN_REPORT_USER_BIRTHDAY = "/nation/account/reportUserInfo";//上传用户生日
    public static final String DOMAIN_ACTIVE = "/fh/account/active";//静默登录头部参数
    public static final String DOMAIN_GET_DEVICE = "/basic/device/reportInfo";//上传设备信息
}
