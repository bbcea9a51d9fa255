/*
 * Runs Apple sign-in or account binding in a WebView dialog and turns the page's answer into a
 * GHome session. initView loads the web login page and onPageStarted records each page URL. The
 * page's JavaScript calls AuthCallback, which accepts the result only while that URL's host is the
 * login host or the redirect host. A good result posts the Apple user id and token to the
 * appleidlogin or appleIdBind endpoint, chosen by isBind, and loginSuccess or
 * loginSuccessWithSaveData then stores the session and reports to the caller's ResultHandler.
 * Server failures and the back key report through that handler, a failed page result only shows a
 * toast, and the Context must be an Activity because the network callbacks cast it.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.deleteaccount.LoginCancleTipDialog;
import com.galmera.google.login.email.GToast;
import com.galmera.google.supplement.SupplementDialog;
import com.galmera.google.utils.ChooseBirthDialogUtil;
import com.tellanix.ghomelog.GalmeRaLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleLoginDialog extends Dialog {
    private static final String TAG = "GHome-AppleLoginDialog";
    /**
     * Held through SoftReferences, so each get() may return null once memory is reclaimed; the
     * places below that invoke the handler directly check get() for null first.
     */
    private final SoftReference<GHCApi.ResultHandler> resultHandler;
    private final SoftReference<Context> mContext;
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Written on the UI thread by onPageStarted and read in AuthCallback, which the WebView runs
     * on its own background thread, hence volatile.
     */
    private volatile String currentPageUrl;

    /**
     * Bind mode picks the endpoint, the failure toast text and the cancel code; it stays false
     * unless the four-argument constructor sets it.
     */
    private boolean isBind = false;
    /**
     * Told of a successful bind before the result handler is; may stay null.
     */
    private IBindStatus iBindStatus;

    /**
     * Login-mode constructor: isBind stays false and iBindStatus stays null.
     */
    public AppleLoginDialog(Context context, GHCApi.ResultHandler resultHandler) {
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light_supplement"));
        this.mContext = new SoftReference<>(context);
        this.resultHandler = new SoftReference<>(resultHandler);
    }

    public AppleLoginDialog(Context context, GHCApi.ResultHandler resultHandler, boolean isBind, IBindStatus bindStatus) {
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light_supplement"));
        this.mContext = new SoftReference<>(context);
        this.resultHandler = new SoftReference<>(resultHandler);
        this.iBindStatus = bindStatus;
        this.isBind = isBind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside cannot close the dialog, so it closes only through dismiss calls and
        // the back key, which reports a cancel.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_apple_login"));
        initView();
    }

    void initView() {
        this.webView = (WebView) findViewById(ResourceFinder.getId(getContext(), "webview_supplement"));
        this.webSettings = this.webView.getSettings();
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setLoadWithOverviewMode(true);
        this.webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be enabled for the page to reach the bridge registered on the next line
        // under the name appleLoginJsBridge.
        this.webSettings.setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new AppleLoginJsBridge(), "appleLoginJsBridge");
        StringBuilder builder = new StringBuilder();
        // The query carries the app id, the system language, the Apple client id and redirect URI
        // from Config, and a fixed platform value; the redirect URI's host is one of the two hosts
        // isLoginPage accepts.
        builder.append(Domain.WLOGIN_PIC_HOST)
                .append("/login/webview/apple?")
                .append("appId=")
                .append(Environment.getValue(GlConstants.CONFIG_APPID, ""))
                .append("&lang=")
                .append(SystemInfo.getSysLang(this.mContext.get()))
                .append("&client_id=")
                .append(Config.APPLE_LOGIN_CLIENT_ID)
                .append("&redirect_uri=")
                .append(Config.APPLE_LOGIN_REDIRECT_URI)
                .append("&platform=4");
        String url = builder.toString();
        Log.debug(TAG, url);
        this.webView.loadUrl(url);
        // Keep navigation inside this WebView instead of handing it to the system browser.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the page now loading, so AuthCallback can drop calls made from pages on
                // other hosts.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Decides whether a page may deliver the auth result. It is true only when the URL has a host
     * equal, ignoring case, to the host of WLOGIN_PIC_HOST or of the redirect URI. Example: a null
     * or empty URL, or a relative path with no host, gives false, while a page on the redirect
     * host gives true.
     */
    private boolean isLoginPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // String.valueOf turns a null constant into the text null, whose parsed host is null, so
        // equalsIgnoreCase then returns false instead of throwing.
        String loginHost = Uri.parse(String.valueOf(Domain.WLOGIN_PIC_HOST)).getHost();
        String redirectHost = Uri.parse(String.valueOf(Config.APPLE_LOGIN_REDIRECT_URI)).getHost();
        return host.equalsIgnoreCase(loginHost) || host.equalsIgnoreCase(redirectHost);
    }

    private class AppleLoginJsBridge {
        public AppleLoginJsBridge() {
        }

        /**
         * Expects JSON such as {"code":0,"data":...}. A missing or non-zero code shows the
         * bind-fail or login-fail toast and posts the raw data to the log service. Code 0 builds
         * the request from appleUserId and appleToken read out of the data string. Malformed JSON,
         * or a code that cannot be read as an int, lands in the JSONException handler.
         */
        @JavascriptInterface
        public void AuthCallback(String data) {
            Log.debug(TAG, "AuthCallback--data: " + data);
            // Calls that arrive while the current page is on another host return here without
            // dismissing the dialog.
            if (!isLoginPage(currentPageUrl)) {
                Log.debug(TAG, "AuthCallback ignored for page: " + currentPageUrl);
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                if (!json.has("code") || json.getInt("code") != 0) {
                    if (isBind) {
                        GToast.showToast(mContext.get(), ResourceFinder.getString(mContext.get(), "gl_bind_fail"), false);
                    } else {
                        GToast.showToast(mContext.get(), ResourceFinder.getString(mContext.get(), "gl_login_failed"), false);
                    }
                    GLogUtil.gLogPost(mContext.get(), "AppleLoginDialog", "AuthCallback", data);
                } else {
                    // getString also yields a nested JSON object as its text, which
                    // JsonUtil.getValue then reads by key.
                    String appleDataStr = json.getString("data");
                    Map<String, String> requestArgument = new HashMap<>();
                    requestArgument.put("companyId", "504");
                    requestArgument.put("userId", JsonUtil.getValue(appleDataStr, "appleUserId"));
                    requestArgument.put("appleToken", JsonUtil.getValue(appleDataStr, "appleToken"));
                    // The same four keys feed both endpoints; only the URL differs between login
                    // and bind.
                    requestArgument.put("deviceId", SystemInfo.getDeviceIdAndroidId(mContext.get()));
                    if(isBind){
                        appleBind(requestArgument);
                    }else {
                        appleLogin(requestArgument);
                    }
                }
            } catch(JSONException e) {
                GToast.showToast(AppleLoginDialog.this.mContext.get(), e.getMessage(), false);
                GalmeRaLog.reportError(AppleLoginDialog.this.mContext.get(), e.getMessage());
            }
            // Reached after success, failure and parse error alike; only the ignored-page return
            // skips it, and the request callbacks use mContext rather than this dialog's views.
            dismiss();
        }
    }

    /**
     * Posts the arguments to appleidlogin with a new LoginResponse, and the callback reads that
     * same object on code 0 to finish the session. ERROR_LOGIN_HAVE_HESITATE opens
     * LoginCancleTipDialog, and -4100611 opens SupplementDialog on the refund page, both given the
     * handler as it is. Any other code goes to the handler with the server message and an empty
     * map. Each dialog branch casts mContext to Activity.
     */
    private void appleLogin(Map<String, String> requestArgument) {
        LoginResponse loginInfo = new LoginResponse();
        GHomeRequest.PostSecurity(mContext.get(), Domain.HOST + "/nation/account/appleidlogin", requestArgument, loginInfo, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    Log.debug(TAG,
                            "loginSuccess userid = " + loginInfo.getUserid() + ",data=" + data);
                     loginSuccess((Activity) mContext.get(), loginInfo);
                } else if (ErrorCode.ERROR_LOGIN_HAVE_HESITATE == code) {
                    new LoginCancleTipDialog((Activity) mContext.get(), resultHandler.get()).show();
                } else if(-4100611 == code){
                    new SupplementDialog((Activity) mContext.get(), Domain.SUPPLEMENT_URL_DEFAULT + "/refund", resultHandler.get()).show();
                } else {
                    Log.debug(TAG, "appleLogin code " + code + "," + msg);
                    if (resultHandler.get() != null) {
                        resultHandler.get().handleResult(code,
                                msg, new HashMap<>());
                    }
                }
            }
        }, false);
    }

    /**
     * Bind counterpart of appleLogin against appleIdBind: code 0 goes to loginSuccessWithSaveData,
     * and every other code goes to the handler with no special cases.
     */
    private void appleBind(Map<String, String> requestArgument) {
        LoginResponse loginInfo = new LoginResponse();
        GHomeRequest.PostSecurity(mContext.get(), Domain.HOST + "/nation/account/appleIdBind", requestArgument, loginInfo, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    loginSuccessWithSaveData((Activity) mContext.get(), loginInfo);
                } else {
                    Log.debug(TAG, "appleBind code " + code + "," + msg);
                    if (resultHandler.get() != null) {
                        resultHandler.get().handleResult(code,
                                msg, new HashMap<>());
                    }
                }
            }
        }, false);
    }

    /**
     * Publishes the session in Environment, then resets and rewrites the saved UserId, AutoKey and
     * LoginType, and builds the map to report with userid, ticket, isGuest, isBind, accountType
     * and loginType. Example: an empty userid with guestId g1 gives userid g1 and isGuest true;
     * isBind 0 gives false, and any other value gives true.
     */
    private void loginSuccess(final Activity mActivity, final LoginResponse response) {
        Log.debug("AppleLoginDialog", "loginSuccess userid = " + response.getUserid());
        // An empty userid falls back to the guest id, which is then used as the user id in
        // Environment, preferences and the result map.
        String userId = TextUtils.isEmpty(response.getUserid()) ? response.getGuestId() : response.getUserid();
        //设置全局静态变量
        Environment.setValue("Environment_UserId", userId);
        Environment.setValue("Environment_UserActivation", response.getActivation());
        Environment.setValue("Environment_Ticket", response.getTicket());
        Environment.setValue("Environment_Autokey", response.getAutokey());

        //清除上一个账号信息
        clearLoginInfo(mActivity, "apple");
        //保存获取的信息
        String accountId = userId;
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", accountId);
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", response.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", "apple");

        Map<String, String> email = new HashMap<>();
        email.put("userid", userId);
        email.put("ticket", response.getTicket());
        // 游客标志
        if (TextUtils.isEmpty(response.getGuestId())) {
            email.put("isGuest", "false");
        } else {
            email.put("isGuest", "true");
        }
        // 返回是否绑定信息，int类型 0未绑定 其他已绑定
        if (response.getIsBind() == 0) {
            email.put("isBind", "false");
        } else {
            email.put("isBind", "true");
        }
        email.put("accountType", "apple");
        // 登录方式信息
        email.put("loginType", String.valueOf(response.getLoginType()));
        Log.debug(TAG, "accountType = apple");

        ChooseBirthDialogUtil dialogUtil;
        // With needCollectInfo 1, the map and handler go to ChooseBirthDialogUtil in mode 1,
        // forced when forceCollectInfo is 1, and nothing is reported here; otherwise success is
        // reported at once.
        if (response.getNeedCollectInfo() == 1) {
            boolean isForcedCollection = response.getForceCollectInfo() == 1;
            dialogUtil = new ChooseBirthDialogUtil(mActivity,
                    1, isForcedCollection, resultHandler.get(), email);
            dialogUtil.initCustomTimePicker();
        } else {
            if (resultHandler.get() != null)
                resultHandler.get().handleResult(0, ErrorCode.getErrMsg(0), email);
        }
        //断点支付放在登录成功之后
        if(Config.mModePay != null){
            // Runs after either branch above; afterLoginResumePay is called only once initial
            // answers code 0, and both outcomes are only logged.
            Config.mModePay.initial(mActivity, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int code, String msg, Map<String, String> data) {
                    Log.debug(TAG, "initial code = " + code + ",msg = " + msg);
                    if(code == 0){
                        Config.mModePay.afterLoginResumePay(mActivity, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> data) {
                                Log.debug(TAG, "code = " + code + ",msg=" + msg + ",data = " + data.toString());
                            }
                        });
                    }else
                    {
                        Log.debug(TAG, "initial fail");
                    }
                }
            });
        }
    }

    /**
     * Writes empty strings to the three saved login keys, and returns without writing if either
     * argument is null.
     */
    public void clearLoginInfo(final Activity mActivity, String loginType) {
        if (loginType == null || mActivity == null) {
            return;
        }
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", "");
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", "");
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", "");
    }

    public void loginSuccessWithSaveData(final Activity mActivity, Object object) {
        // The cast needs a LoginResponse; any other object throws ClassCastException.
        LoginResponse loginInfo = (LoginResponse) object;
        //保存到本地
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", loginInfo.getUserid());
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", loginInfo.getAutokey());
        // Stores the numeric login type from the response, where loginSuccess stores the literal
        // apple.
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", String.valueOf(loginInfo.getLoginType()));

        Map<String, String> bindMap = new HashMap<>();
        bindMap.put("isBind", "true");
        bindMap.put("loginType", String.valueOf(loginInfo.getLoginType()));
        bindMap.put("userid", loginInfo.getUserid());
        // Bind success is signalled before the result is reported or handed to
        // ChooseBirthDialogUtil.
        if (iBindStatus != null) {
            iBindStatus.onBindSuccess(true);
        }
        // 收集信息
        if (loginInfo.getNeedCollectInfo() == 1) {
            // Uses mode 3 and is never forced, while the login path uses mode 1.
            ChooseBirthDialogUtil dialogUtil = new ChooseBirthDialogUtil(mActivity, 3, false, resultHandler.get(), bindMap);
            dialogUtil.initCustomTimePicker();
        } else {
            if (resultHandler.get() != null)
                resultHandler.get().handleResult(0, ErrorCode.getErrMsg(0), bindMap);
        }
    }

    /**
     * The back key reports ERROR_BIND_CANCEL in bind mode or ERROR_LOGIN_CANCELED otherwise,
     * dismisses the dialog, and still passes the event on to Dialog; other keys go straight to
     * Dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            if (resultHandler != null && resultHandler.get() != null) {
                if(isBind){
                    resultHandler.get().handleResult(ErrorCode.ERROR_BIND_CANCEL, ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL), new HashMap<>());
                }else{
                    resultHandler.get().handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<>());
                }

            }
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the bind caller hear of success apart from the ResultHandler; in this class it is
     * called only with true.
     */
    public interface IBindStatus {
        void onBindSuccess(boolean isBindSuccess);
    }
}
