/*
 * Defines the SDK's integer result codes and a shared code-to-message table. setErrorMsg fills the
 * static MAP_ERROR_CODE once, reading localized strings by resource name through ResourceFinder
 * with the given Context; getErrMsg then looks up a code and falls back to the text "not init"
 * when no message is present. setErrorMsg must therefore run before getErrMsg can return real
 * messages, and codes the table never registers always come back as "not init".
 */
package com.galmera.ghomecore.contants;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmera.ghomecore.util.ResourceFinder;

public class ErrorCode {
    //正确码
    public static final int ERROR_NO_ERROR = 0;
    //GloadLive SDK错误码基础范围-10869500
    //初始化相关错误码-10869540~-10869560
    public static final int ERROR_NO_INIT = -10869540;
    public static final int ERROR_INIT_ERROR = -10869541;//init未成功
    public static final int ERROR_INIT_IN_PROGRESS = -10869542;//init过程中
    public static final int ERROR_SHAKEHAND_ERROR = -10869543;//shakehand未成功
    public static final int ERROR_NO_LOGIN = -10869544;//没有登录
    public static final int ERROR_SIGNATURE_ERROR = -10869545;//游戏签名错误
    public static final int ERROR_CHANGE_LOGIN = -10869546;//其他设备重新登录,导致本设备下线
    //登录相关错误码-10869500~-10869510
    public static final int ERROR_LOGIN_FAILED = -10869500;//登录失败
    public static final int ERROR_LOGIN_CANCELED = -10869501;//取消登录
    public static final int ERROR_VALIDATE_FAILED = -10869502;//Validate token 失败
    public static final int ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR = -10869503;//当前设备不支持 gameglue 的登陆和支付
    public static final int ERROR_LOGIN_OPERATION_INPROGRESS = -10869504;//登录过程中
    public static final int ERROR_PAY_OPERATION_INPROGRESS = -10869505;//支付过程中
    public static final int ERROR_NO_GOOGLEPLUS = -10869506;//google service不可用
    public static final int ERROR_QUERY_PRODUCTINFO_FAILED = -10869507;//商品列表获取失败
    public static final int ERROR_QUERY_AREAINFO_FAILED = -10869508;//地区列表获取失败
    public static final int ERROR_PAY_CANCELED = -10869509;//取消支付
    public static final int ERROR_PAY_FAILED = -10869510;//支付失败
    //账号绑定及鉴权相关错误码-10869511~-10869520
    public static final int ERROR_IS_LOGIN = -10869511;//账号已经登录
    public static final int ERROR_BIND_CANCEL = -10869512;//取消绑定
    public static final int ERROR_BIND_FAIL = -10869513;//绑定失败
    public static final int ERROR_ACCOUNT_IS_BIND = -10869514;//账号已被其他平台绑定
    public static final int ERROR_LOGOUT_FAIL = -10869515;//退出登录失败
    public static final int ERROR_OWN_PURCHASE = -10869516;//有未完成订单
    public static final int ERROR_ISALL_BIND = -10869517;//全绑定
    public static final int ERROR_LOGOFF_CANCELED = -10869518;//取消删除账号

    //网络相关错误码-10869560~-10869580
    public static final int ERROR_NETWORK_NOT_AVAILABLE = -10869560; //网络不可用
    public static final int ERROR_NETWORK_RESPONSE_NOT_AVAILABLE = -10869561;//网络返回不可用
    public static final int ERROR_NETWORK_ERROR = -10869580;//网络异常

    //OPENSKHEAD 登录 错误码
    public static final int ERROR_LOGIN_HAVE_PAYPREPARE = -4100611;//不允许切换账号错误码
    public static final int ERROR_EMAIL_CODE = -4100605;//验证码输入错误
    public static final int ERROR_LOGIN_HAVE_HESITATE = -4100613;//禁止删除
    public static final int ERROR_NEED_REAL_NAME = -10310536;//需要实名登录
    //扫一扫错误码
    public static final int ERROR_CODE_QR_RESULT = -10869632;
    public static final int ERROR_CODE_QR_CANCELED = -10869633;
    public static final int ERROR_CODE_BIRTH_NOT_CHOOSE = -10869634;
    //补单校验失败
    public static final int AMAZON_VERIFICATION_FAIL = -10310531; // amazon 补单失败
    public static final int GOOGLE_VERIFICATION_FAIL = -10310514; // google 补单失败
    public static final int HONOR_VERIFICATION_FAIL = -10310529; // honor 补单失败
    public static final int HUAWEI_VERIFICATION_FAIL = -10310527; // huawei 补单失败
    public static final int ONESTORE_VERIFICATION_FAIL = -10310520; // onestore 补单失败
    public static final int QOO_VERIFICATION_FAIL = -10310533; // qoo 补单失败
    public static final int XIAOMI_VERIFICATION_FAIL = -10310535; // xiaomi 补单失败
    //已有充值
    public static final int ERROR_HAVE_PAYPREPARE = -10310522;//充值错误码，服务有异常不允许重复充值
    /**
     * These three sit in a separate -108697xx block and, unlike the ones just above, have messages
     * registered in setErrorMsg.
     */
    public static final int ERROR_CODE_NO_INSTALL_ONESTORE = -10869701;
    public static final int ERROR_CODE_NEED_LOGIN = -10869702;
    public static final int ERROR_CODE_NO_INITIAL = -10869706;

    /**
     * Public, static and non-final, so every caller shares one table; it stays null until
     * setErrorMsg or getErrMsg first creates it.
     */
    public static SparseArray<String> MAP_ERROR_CODE;

    public static void setErrorMsg(Context context) {

        // Fills the table only while it is null or empty, so a later call with another Context,
        // such as after a locale change, keeps the first set of strings. An empty map left behind
        // by getErrMsg does not block filling, since size 0 still passes this check.
        if (MAP_ERROR_CODE == null || MAP_ERROR_CODE.size() == 0) {
            // An initial capacity of 0 works because SparseArray grows as entries are put.
            MAP_ERROR_CODE = new SparseArray<>(0);
            // The success text is a literal, not a resource, so it stays the same in every locale.
            // Some codes, such as ERROR_INIT_IN_PROGRESS and ERROR_CHANGE_LOGIN, get no message
            // below.
            MAP_ERROR_CODE.put(0, "Success.");
            MAP_ERROR_CODE.put(ERROR_NO_INIT, ResourceFinder.getString(context, "gl_not_init"));
            MAP_ERROR_CODE.put(ERROR_INIT_ERROR, ResourceFinder.getString(context, "gl_init_failed"));
            MAP_ERROR_CODE.put(ERROR_NO_LOGIN, ResourceFinder.getString(context, "gl_no_login"));
            MAP_ERROR_CODE.put(ERROR_LOGIN_FAILED, ResourceFinder.getString(context, "gl_login_failed"));
            MAP_ERROR_CODE.put(ERROR_LOGIN_CANCELED, ResourceFinder.getString(context, "gl_login_canceled"));
            MAP_ERROR_CODE.put(ERROR_VALIDATE_FAILED, ResourceFinder.getString(context, "gl_validate_token_failed"));
            MAP_ERROR_CODE.put(ERROR_NO_GOOGLEPLUS, ResourceFinder.getString(context, "gl_googleplus_is_not_available"));
            MAP_ERROR_CODE.put(ERROR_SIGNATURE_ERROR, ResourceFinder.getString(context, "gl_signature_failed"));
            MAP_ERROR_CODE.put(ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR, ResourceFinder.getString(context, "gl_billing_service_unavailable_on_device"));
            MAP_ERROR_CODE.put(ERROR_LOGIN_OPERATION_INPROGRESS, ResourceFinder.getString(context, "gl_login_operation_in_progress"));
            MAP_ERROR_CODE.put(ERROR_PAY_OPERATION_INPROGRESS, ResourceFinder.getString(context, "gl_payment_operation_in_progress"));
            MAP_ERROR_CODE.put(ERROR_NETWORK_NOT_AVAILABLE, ResourceFinder.getString(context, "gl_no_network_connection_available"));
            MAP_ERROR_CODE.put(ERROR_SHAKEHAND_ERROR, ResourceFinder.getString(context, "gl_shakehand_failed"));
            MAP_ERROR_CODE.put(ERROR_QUERY_PRODUCTINFO_FAILED, ResourceFinder.getString(context, "gl_query_product_info_failed"));
            MAP_ERROR_CODE.put(ERROR_QUERY_AREAINFO_FAILED, ResourceFinder.getString(context, "gl_query_area_info_failed"));
            MAP_ERROR_CODE.put(ERROR_PAY_CANCELED, ResourceFinder.getString(context, "gl_pay_canceled"));
            MAP_ERROR_CODE.put(ERROR_PAY_FAILED, ResourceFinder.getString(context, "gl_pay_failed"));
            MAP_ERROR_CODE.put(ERROR_NETWORK_RESPONSE_NOT_AVAILABLE, ResourceFinder.getString(context, "gl_no_response"));
            MAP_ERROR_CODE.put(ERROR_IS_LOGIN, ResourceFinder.getString(context, "gl_is_login"));
            MAP_ERROR_CODE.put(ERROR_BIND_CANCEL, ResourceFinder.getString(context, "gl_bind_cancel"));
            MAP_ERROR_CODE.put(ERROR_BIND_FAIL, ResourceFinder.getString(context, "gl_bind_fail"));
            MAP_ERROR_CODE.put(ERROR_ACCOUNT_IS_BIND, ResourceFinder.getString(context, "gl_has_bind"));
            MAP_ERROR_CODE.put(ERROR_LOGOUT_FAIL, ResourceFinder.getString(context, "gl_logout_fail"));
            MAP_ERROR_CODE.put(ERROR_OWN_PURCHASE, ResourceFinder.getString(context, "gl_reboot_device"));
            MAP_ERROR_CODE.put(ERROR_ISALL_BIND, ResourceFinder.getString(context, "gl_is_all_bind"));
            MAP_ERROR_CODE.put(ERROR_LOGOFF_CANCELED, ResourceFinder.getString(context, "gl_dele_acct_cancel"));
            //扫一扫错误码
            MAP_ERROR_CODE.put(ERROR_CODE_QR_RESULT, ResourceFinder.getString(context, "zx_confirm_error"));
            MAP_ERROR_CODE.put(ERROR_CODE_QR_CANCELED, ResourceFinder.getString(context, "zx_confirm_cancel"));
            MAP_ERROR_CODE.put(ERROR_CODE_BIRTH_NOT_CHOOSE, ResourceFinder.getString(context, "gl_error_birth_not_choose"));
            MAP_ERROR_CODE.put(ERROR_CODE_NO_INSTALL_ONESTORE, ResourceFinder.getString(context, "gl_no_install_onestore"));
            MAP_ERROR_CODE.put(ERROR_CODE_NEED_LOGIN, ResourceFinder.getString(context, "gl_need_login"));
            MAP_ERROR_CODE.put(ERROR_CODE_NO_INITIAL, ResourceFinder.getString(context, "gl_purchase_client_is_not_initialized"));
        }

    }

    /**
     * Never throws on an unknown code: it creates an empty table if none exists and treats both a
     * missing entry and an empty string as "not init". Example: getErrMsg(ERROR_PAY_FAILED)
     * returns "not init" before setErrorMsg runs, and afterwards returns the gl_pay_failed
     * resource text.
     */
    public static String getErrMsg(int errCode) {
        if (ErrorCode.MAP_ERROR_CODE == null) {
            ErrorCode.MAP_ERROR_CODE = new SparseArray<>(0);
        }
        String errMsg = ErrorCode.MAP_ERROR_CODE.get(errCode);
        return TextUtils.isEmpty(errMsg) ? "not init" : errMsg;
    }

}
