/*
 * Hosts the web-based account deletion flow in a non-cancelable dialog. The page is loaded from
 * the given URL with language, platform, appId and channel query parameters. A LogoffJsBridge
 * registered as "logoffJsBridge" lets the page request a web ticket and report the final outcome.
 * The page asks through the bridge, getWebTicket fetches the ticket natively, and the bridge calls
 * back into the page with JSON. Main-frame load errors, and failed ticket fetches, swap the
 * WebView for a reload panel. Closing goes through a confirmation dialog that reports
 * ERROR_LOGOFF_CANCELED.
 */
package com.galmera.google.deleteaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmera.android.utils.CommonDialog;
import com.galmera.android.utils.NoFastClickListener;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;
import com.galmera.google.utils.ThreadUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 注销账号
 *
 */

public class LogoffDialog extends BaseDialog {
    private static final String TAG = "GHome-LogoffDialog";
    private String url;
    private Activity activity;
    private WebView webView;
    private RelativeLayout rlLoad;
    private WebSettings webSettings;
    private ImageView ivClose;
    private LogoffJsBridge logoffJsBridge;
    private GHCApi.ResultHandler resultHandler;
    private String appId;


    public LogoffDialog(Activity activity, String appId, String url, GHCApi.ResultHandler resultHandler) {
        super(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light_supplement"));
        this.activity = activity;
        this.url = url;
        this.appId = appId;
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_logoff"));
        // Back press and outside touches cannot dismiss this dialog. It ends only through the
        // close confirmation or the bridge's RevokeCallback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        webView = findViewById(ResourceFinder.getId(getContext(), "webview_logoff"));
        rlLoad =  findViewById(ResourceFinder.getId(getContext(), "rl_load"));
        ivClose =  findViewById(ResourceFinder.getId(getContext(), "iv_close"));

        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The cache is bypassed so each load, including a retry from the reload panel, fetches the
        // page fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //Native&js通信桥梁
        logoffJsBridge = new LogoffJsBridge(activity, webView, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                resultHandler.handleResult(code,msg,data);
            }
        },this);
        webView.addJavascriptInterface(logoffJsBridge, "logoffJsBridge");
        // The final URL has the form url?lang=<system
        // language>&platform=4&appId=<appId>&channel=<SDK_ENGINE>. The reload button builds the
        // same string, so a query change must be made in all three places.
        webView.loadUrl(url + "?lang=" + SystemInfo.getSysLang(activity) + "&platform=4&appId=" + appId + "&channel=" + Config.SDK_ENGINE);
        Log.debug(TAG,"url = " + url + "?lang=" + SystemInfo.getSysLang(activity) + "&platform=4&appId=" + appId + "&channel=" + Config.SDK_ENGINE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only http or https links whose host matches the configured page host stay inside
                // the WebView. Any other link, including other hosts and custom schemes, is handed
                // to an ACTION_VIEW intent.
                if ((url.startsWith("http:") || url.startsWith("https:")) && isPageHost(uri)) {
                    view.loadUrl(url);
                    return true;
                }
                if ((url.startsWith("http:") || url.startsWith("https:")) && isPageHost(uri)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
                super.onReceivedError(view, request, e);
                Log.debug(TAG,"onReceivedError,code=" + e.getErrorCode() + ",msg=" + e.getDescription());
                // Errors for sub-resources such as images or scripts are ignored. Only a
                // main-frame failure hides the WebView and shows the reload panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                webView.setVisibility(View.GONE);
                rlLoad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        ivClose.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                LogoffDialog.this.doClose();
            }
        });
        // The retry button restores the WebView and reloads the same query URL built in onCreate.
        findViewById(ResourceFinder.getId(getContext(), "bt_load")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                webView.setVisibility(View.VISIBLE);
                rlLoad.setVisibility(View.GONE);
                webView.loadUrl(url + "?lang=" + SystemInfo.getSysLang(activity) + "&platform=4&appId=" + appId + "&channel=" + Config.SDK_ENGINE);
            }
        });
    }

    private boolean isPageHost(Uri uri) {
        // Compares hosts case-insensitively. A null dialog URL or a link without a host yields
        // false, which sends the link to an external intent.
        String host = this.url == null ? null : Uri.parse(this.url).getHost();
        return host != null && host.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is printed and swallowed, so bridge and
        // confirmation callbacks never see it.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDismiss(){
        // Called from the bridge when the page reports code -3, so the close button is hidden on
        // the UI thread. This stops the user from leaving the flow through the close button.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivClose.setVisibility(View.GONE);
            }
        });
    }

    public void doClose(){
        // Tapping confirm reports ERROR_LOGOFF_CANCELED with an empty map and then dismisses this
        // dialog. Tapping cancel does nothing and leaves the deletion page open.
        new CommonDialog.Builder(activity)
                .setDescribe2(ResourceFinder.getString(activity, "gl_dele_acct_close_confirm"))
                .setHighlightColor(Color.TRANSPARENT)
                .setConfirmStr(ResourceFinder.getString(activity, "gl_guest_confirm"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        resultHandler.handleResult(ErrorCode.ERROR_LOGOFF_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGOFF_CANCELED), new HashMap<String, String>());
                        dismiss();
                    }
                }).setCancelStr(ResourceFinder.getString(activity, "gl_guest_cancel"))
                .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {

                    }
                }).create().show();
    }

    public void getWebTicket(){
        Map resultMap = new HashMap<String,String>();
        Gson gson =new Gson();
        GHomeRequest.getWebTicket(activity, appId, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                // On success the ticket, resultCode and resultMsg are serialised with Gson into a
                // JSON object, for example {"ticket":"…","resultCode":0,"resultMsg":"…"}. That
                // JSON is passed to the JavaScript callback the page registered.
                if(code == 0 && data != null){
                    String ticket = data.get("ticket");
                    resultMap.put("ticket",ticket);
                    resultMap.put("resultCode",code);
                    resultMap.put("resultMsg",msg);
                    logoffJsBridge.GHomeUnregisterGetWebTicketCallback(gson.toJson(resultMap));
                }else{
                    webView.setVisibility(View.GONE);
                    rlLoad.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
