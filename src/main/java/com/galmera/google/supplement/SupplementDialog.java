/*
 * Shows a web page listing orders still waiting to be paid and lets the user pay them before going
 * on. The page calls native code through SupplementJsBridge. Its list and pay requests reach
 * getSupplementList and getSupplementPay, and their results go back as JSON to named JavaScript
 * callbacks. isShowTipDialog is the shared flag that decides whether the close button closes at
 * once or first shows SupplementTipDialog. Load failures set it true and an empty order list sets
 * it false. When the list is empty on the login path, afterLogin confirms the login with the
 * server, stores the session and reports to the login result handler.
 */
package com.galmera.google.supplement;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmera.android.utils.NoFastClickListener;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.pay.PayInternalHandler;
import com.galmera.ghomecore.pay.PayPrepareInfo;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;
import com.galmera.google.api.GCoreGHome;
import com.galmera.google.api.IGHomeApi;
import com.galmera.google.utils.ChooseBirthDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two constructors cover two entry points. The login one keeps a GHCApi.ResultHandler. The pay
 * one keeps a PayInternalHandler and the isFromLogin flag. Each constructor leaves the other
 * handler field unset.
 */
public class SupplementDialog extends BaseDialog {

    private WebView webView;
    private WebSettings webSettings;

    private RelativeLayout rlLoad;
    //login 成功回调
    private SoftReference<GHCApi.ResultHandler> resultHandler;

    //待补单列表
    private static List<PayPrepareInfo> payPrepareInfoList;

    private SupplementTipDialog tipDialog;

    private boolean isShowTipDialog = true; //是否显示Tip弹窗

    private static final String TAG = "GHome-SupplementDialog";

    private SupplementJsBridge supplementApi;
    /**
     * Held softly, like the activity and the login handler, so these references do not keep their
     * targets alive. Every use goes through get(), which may return null once the referent is
     * cleared.
     */
    private SoftReference<PayInternalHandler> handler;
    private String url;
    private SoftReference<Activity> activity;

    /**
     * Defaults to true, so the login constructor always runs the login path. Only the pay
     * constructor can make it false. Then an empty list just closes the dialog, and the tip's
     * cancel button reports back instead of logging out.
     */
    private boolean isFromLogin = true;

    public SupplementDialog(Activity context, String url, GHCApi.ResultHandler handler) {
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light_supplement"));
        activity = new SoftReference<>(context);
        this.url = url;
        this.resultHandler = new SoftReference<>(handler);
    }

    public SupplementDialog(Activity context, String url, PayInternalHandler handler,boolean isFromLogin) {
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light_supplement"));
        activity = new SoftReference<>(context);
        this.url = url;
        this.handler = new SoftReference<>(handler);
        this.isFromLogin = isFromLogin;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_supplement"));

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        webView = findViewById(ResourceFinder.getId(getContext(), "webview_supplement"));
        rlLoad = findViewById(ResourceFinder.getId(getContext(),"rl_load"));
        // The tip dialog is built once per onCreate. Its handler forwards the tip's result to the
        // PayInternalHandler, but only while that reference still resolves.
        tipDialog = new SupplementTipDialog(activity.get(), ResourceFinder.getStyleId(activity.get(), "gl_app_theme_light_supplement"), this, isFromLogin,new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int resultCode, String resultMsg, Map<String, String> params) {
                if (handler.get() != null) {
                    handler.get().handleResult(resultCode,resultMsg,params);
                }
            }
        });

        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        //网页自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        // JavaScript must be on, both for the page to reach supplementJsBridge and for the
        // javascript: URLs the bridge loads to run.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        supplementApi = new SupplementJsBridge( activity.get(),webView,this);

        // The page reaches GetSupplementList and SupplementPay under this name, so renaming it
        // breaks every call the page makes.
        webView.addJavascriptInterface(supplementApi, "supplementJsBridge");

        // The query is appended with "?", giving url?lang=<system language>&platform=1. A url that
        // already has a query would end up with two "?" characters.
        webView.loadUrl(url + "?lang=" + SystemInfo.getSysLang(activity.get())+"&platform=1");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView. Returning true keeps the system
                // from opening it anywhere else.
                view.loadUrl(url);
                return true;
            }



            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.debug(TAG,"onReceivedError,code="+error.getErrorCode()+",msg="+error.getDescription());
                // Failed images, scripts and other subresources are only logged. Only a main-page
                // failure swaps the WebView for the reload panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                webView.setVisibility(View.GONE);
                rlLoad.setVisibility(View.VISIBLE);
                // Keeps the close button going through the tip dialog even when the page never
                // loaded.
                isShowTipDialog = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //需要提示时先弹出Tip弹窗
        findViewById(ResourceFinder.getId(getContext(), "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Once an empty list has cleared the flag, close skips the tip. Otherwise the tip
                // asks first.
                if (!isShowTipDialog) {
                    dismiss();
                } else {
                    if(tipDialog != null){
                        tipDialog.show();
                    }
                }
            }
        });
        findViewById(ResourceFinder.getId(getContext(),"bt_load")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                webView.setVisibility(View.VISIBLE);
                rlLoad.setVisibility(View.GONE);
                // Uses the same language and platform query as the first load. The error handler
                // may hide the page again if this load fails.
                webView.loadUrl(url + "?lang=" + SystemInfo.getSysLang(activity.get())+"&platform=1");
            }
        });
    }

    /**
     * 关闭dialog
     */
    public void dismiss() {
        // Any exception from super.dismiss is printed and swallowed, so the asynchronous callbacks
        // that call dismiss never see it.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取补单列表
     */
    public void getSupplementList(Activity activity, boolean isFirstOpen, PayPrepareInfo info) {
        // isFirstOpen true means the page asked for the list and gets the bare order array. false
        // means a payment just finished and the page gets a result object instead. info only
        // supplies productId in the second case and may be null.
        GCoreGHome.getInstance().querySupplementOrderList(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int errCode, String errMsg, Map<String, String> params) {
                // There are three outcomes. A non-empty list goes to the page. An empty list
                // closes the dialog. A failed call, or a response without the list, shows the
                // reload panel.
                if (errCode == 0 && params != null) {
                    if(params.get("supplementOrderList") != null){
                        Map<String, Object> modelResultMap = new HashMap<>();
                        Gson gson = new Gson();
                        // Overwrites the static list, which is shared by every instance of this
                        // dialog.
                        payPrepareInfoList = gson.fromJson(params.get("supplementOrderList"), new TypeToken<List<PayPrepareInfo>>() {
                        }.getType());
                        if (payPrepareInfoList != null && payPrepareInfoList.size() > 0) {
                            isShowTipDialog = true;
                            if (isFirstOpen) {
                                supplementApi.getSupplementListCallback(gson.toJson(payPrepareInfoList));
                                Log.debug(TAG,params.get("supplementOrderList"));
                            } else {
                                modelResultMap.put("supplementList", payPrepareInfoList);
                                modelResultMap.put("resultCode", "" + errCode);
                                modelResultMap.put("resultMsg", errMsg);
                                // Example: after paying product p1, the page receives
                                // {supplementList:[…], resultCode:"0", resultMsg:…,
                                // productId:"p1"}. When info or its productId is null, productId
                                // is sent as "".
                                modelResultMap.put("productId", info != null && info.productId != null ? info.productId : "");
                                supplementApi.supplementPayCallback(gson.toJson(modelResultMap));
                                Log.debug(TAG,"supplementPayCallback:"+gson.toJson(modelResultMap));
                            }

                        } else { //不需要Tip弹窗,直接走登陆逻辑
                            // On the pay path nothing follows the dismiss. The close button would
                            // skip the tip from now on.
                            isShowTipDialog = false;
                            dismiss();
                            if(isFromLogin){
                                afterLogin(activity);
                            }
                        }
                    }else {
                        // A successful response without the supplementOrderList key is handled
                        // like a failure.
                        webView.setVisibility(View.GONE);
                        rlLoad.setVisibility(View.VISIBLE);
                        isShowTipDialog = true;
                    }
                } else {
                    Log.debug(TAG,"GetSupplementList code " + errCode+",errMsg:"+errMsg);
                    webView.setVisibility(View.GONE);
                    rlLoad.setVisibility(View.VISIBLE);
                    isShowTipDialog = true;
                }
            }


        });
    }


    /**
     * 补单支付
     */
    public void getSupplementPay(Activity activity, String supplementData) {
        // A null or empty payload from the page is ignored, and no JavaScript callback is made for
        // it.
        if(supplementData == null || supplementData.isEmpty()){
            return;
        }

        Log.debug(TAG, "supplementData:"+supplementData);

        PayPrepareInfo payPrepareInfo = new Gson().fromJson(supplementData, PayPrepareInfo.class);

        // Only orders whose pay channel equals Config.SDK_ENGINE can be paid here. Any other order
        // shows an error toast and stops.
        if(!payPrepareInfo.getPayChannelCode().equals(Config.SDK_ENGINE)){
            ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_supplement_pay_error"));
            return;
        }

        GCoreGHome.getInstance().pay(activity, payPrepareInfo.getPayOrderNo(), payPrepareInfo.getAreaId(), payPrepareInfo.getProductId(), 2, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String errMsg, Map<String, String> params) {
                Log.debug(TAG, "SupplementPay code " + code+",errMsg:"+errMsg);
                // Success and general failure both refresh the list with isFirstOpen false, so the
                // page gets supplementPayCallback with the current list. The cancel code below
                // only shows a toast, and the page receives no callback.
                if (code == 0 && params != null) {
                    ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_supplement_success"));
                    getSupplementList(activity, false, payPrepareInfo);
                }else if (code == -10869509) { //支付取消
                    ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_supplement_cancel"));
                } else {
                    ToastUtil.showMessage(activity, errMsg);
                    getSupplementList(activity, false, payPrepareInfo);
                }
            }
        });
    }

    /**
     * Posts the device id to the loginConfirm endpoint. loginInfo is handed to the request and
     * read afterwards in loginSuccess. Both outcomes report to the login handler first and then
     * close the dialog.
     */
    private void afterLogin(Activity context){
        LoginResponse loginInfo = new LoginResponse();
        Map<String, String> m = new HashMap();
        m.put("deviceid", SystemInfo.getDeviceIdAndroidId(context));
        GHomeRequest.PostSecurity(context, Domain.HOST + "/nation/account/loginConfirm", m, loginInfo, new GHCApi.ResultHandler() {
            public void handleResult(int result, String jsonUrimsg, Map<String, String> params) {

                if(0 == result){
                    Log.debug(TAG,"afterLoginSuccess"+" userid = "+loginInfo.getUserid()+",data="+params);
                    loginSuccess(context, loginInfo);
                    dismiss();
                }else {
                    Log.debug(TAG,"afterLoginError"+" code "+result+","+jsonUrimsg);
                    loginError(context,result,jsonUrimsg);
                    dismiss();
                }

            }
        }, true);
    }

    /**
     * The uid is userid, falling back to guestId when userid is empty. It is written to
     * Environment and shared preferences, then the result map goes either to the birthday picker
     * or straight to the login handler. Config.mModePay is initialised last.
     */
    private void loginSuccess(Activity context,LoginResponse loginInfo) {
        Log.debug("EmailLoginDialog", "loginSuccess" + " userid = " + loginInfo.getUserid());

        String uid = "";
        if (TextUtils.isEmpty(loginInfo.getUserid())) {
            uid = loginInfo.getGuestId();
        } else {
            uid = loginInfo.getUserid();
        }
        Environment.setValue("Environment_UserId", uid);
        Environment.setValue("Environment_UserActivation", loginInfo.getActivation());
        Environment.setValue("Environment_Ticket", loginInfo.getTicket());
        Environment.setValue("Environment_Autokey", loginInfo.getAutokey());
        // Passes "", which is not null, so the three stored keys are always reset just before the
        // lines below write the new values.
        clearLoginInfo(context,"");
        SharedPreferencesUtil.setSharedPreferences(context,"UserId",uid);
        SharedPreferencesUtil.setSharedPreferences(context,"AutoKey",loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(context,"LoginType",Config.loginInst.getLoginType());
        Map<String, String> params = new HashMap<>();
        params.put("userid", uid);
        params.put("ticket", loginInfo.getTicket());
        // isGuest is "true" whenever guestId is non-empty, even when a userid was present and used
        // as uid.
        if (TextUtils.isEmpty(loginInfo.getGuestId())) {
            params.put("isGuest", "false");
        } else {
            params.put("isGuest", "true");
        }
        // Any isBind other than 0 counts as bound.
        if (loginInfo.getIsBind() == 0) {
            params.put("isBind", "false");
        } else {
            params.put("isBind", "true");
        }
        params.put("accountType",Config.loginInst.getLoginType());
        params.put("loginType", String.valueOf(loginInfo.getLoginType()));
        Log.debug(TAG,"accountType = "+Config.loginInst.getLoginType());

        //判断是否需要收集生日
        if(loginInfo.getNeedCollectInfo() == 1){
            ChooseBirthDialogUtil dialogUtil;
            // forceCollectInfo of 1 makes the picker forced, anything else optional. In this
            // branch the handler and params go to the picker, so the handler is not called here.
            if(loginInfo.getForceCollectInfo() == 1){//强制
                dialogUtil = new ChooseBirthDialogUtil(context, 1,true,resultHandler.get(),params);
            }else {

                dialogUtil = new ChooseBirthDialogUtil(context, 1,false,resultHandler.get(),params);
            }

            dialogUtil.initCustomTimePicker();
        }else {//不需要收集生日

            if(resultHandler.get() != null){
                resultHandler.get().handleResult(0, ErrorCode.getErrMsg(0), params);
            }
        }

        // Runs after the login result has been handed on. Its own result is only logged.
        if (Config.mModePay != null) {
            Config.mModePay.initial(context, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int i, String s, Map<String, String> map) {
                    Log.debug(TAG,"initial code = " + i + ",msg = " + s);
                }
            });
        }
    }

    /**
     * Only a null userId or a null activity skips the reset. Otherwise the userId's value is not
     * used.
     */
    public void clearLoginInfo(Activity activity,String userId) {
        if (userId != null && activity != null) {
            SharedPreferencesUtil.setSharedPreferences(activity,"UserId","");
            SharedPreferencesUtil.setSharedPreferences(activity,"AutoKey","");
            SharedPreferencesUtil.setSharedPreferences(activity,"LoginType","");
        }
    }

    /**
     * Passes the server's code and message through with an empty map, so the handler always gets a
     * non-null params map.
     */
    private void loginError(Activity context,int errorCode,String msg){
        if(resultHandler.get() != null){
            resultHandler.get().handleResult(errorCode, msg, new HashMap<String, String>());
        }
    }

}
