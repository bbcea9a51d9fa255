/*
 * Exposes two methods to the page's JavaScript and answers each by calling a named JavaScript
 * function in the same WebView. Each request stores the callback name the page sent, then hands
 * the work to SupplementDialog. The dialog later calls the matching callback method, which uses
 * the most recently stored name. So overlapping requests of one kind share the last callback.
 */
package com.galmera.google.supplement;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galmera.google.utils.ThreadUtil;

public class SupplementJsBridge {


    private String getSupplementListCallBack = "";
    private Activity activity;
    private SupplementDialog dialog;
    private WebView webView;
    private String supplementPayCallback = "";

    public SupplementJsBridge(Activity activity,WebView webView, SupplementDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.webView = webView;
    }

    @JavascriptInterface
    public void GetSupplementList(String data, String jsCallbackName) {
        getSupplementListCallBack = jsCallbackName;
        dialog.getSupplementList(activity, true, null);
    }

    public void getSupplementListCallback(String recordListJson){
        ThreadUtil.runOnUiThread(activity,()->{
            // JavascriptInterface methods run off the UI thread, but loadUrl needs the UI thread,
            // so the call is posted there. The JSON passes through ThreadUtil.jsStringEncode
            // before it is placed between double quotes.
            webView.loadUrl(String.format("javascript:%s(\"%s\")", getSupplementListCallBack, ThreadUtil.jsStringEncode(recordListJson)));
        });
    }

    @JavascriptInterface
    public void SupplementPay(String supplementData, String jsCallbackName) {
        supplementPayCallback = jsCallbackName;
        dialog.getSupplementPay(activity,supplementData);
    }

    public void supplementPayCallback(String recordListJson) {
        ThreadUtil.runOnUiThread(activity,()->{
            webView.loadUrl(String.format("javascript:%s(\"%s\")", supplementPayCallback, ThreadUtil.jsStringEncode(recordListJson)));
        });
    }

}
