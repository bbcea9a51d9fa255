/*
 * A WebView Activity that fills the window. onCreate builds the WebView and loads the page,
 * onBackPressed walks the page history before leaving, and onDestroy frees the WebView.
 */
package com.welbetec.gaeagame.base.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * The user centre: the page of the "url" extra in a WebView. Back goes back in the page's history,
 * and closes the screen at its start.
 */
public class GaeaGameUserCenterActivity extends Activity {
    private static final String TAG = "GaeaGameUserCenterActivity";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        GaeaLog.i(TAG, "url : " + url);
        // A missing or empty extra leaves a blank page.
        if (!GaeaGameStringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources; it must not be used after this call.
        webView.destroy();
        super.onDestroy();
    }
}
