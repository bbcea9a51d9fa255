/*
 * Shows a web page in a dialog that starts invisible and is revealed only when the page finishes
 * loading, or dismissed if the finished URL is empty. A static flag shared by all instances makes
 * show() ignore calls while one of these dialogs is open. The close button, dismiss and back press
 * all clear that flag. setContentUrl must be called before the dialog is first shown, because
 * onCreate loads contentUrl.
 */
package com.galmera.ghomecore.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.android.utils.NoFastClickListener;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;

public class AgreementDialog extends BaseDialog {
    public final static String TAG = "GHome-AgreementDialog";
    private String contentUrl;
    /**
     * Static, so it is shared by every instance: while any one of them is open, show() on another
     * does nothing.
     */
    private static boolean isDialogShowing = false;

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_agreement"));
        if (null != getWindow()) {
            // Hidden so a blank or half-loaded page is never seen; onPageFinished makes it visible
            // again.
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        WebView webView = findViewById(ResourceFinder.getId(getContext(), "webview_agreement"));
        findViewById(ResourceFinder.getId(getContext(), "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Cleared here explicitly so the next show() is not blocked after the close button
                // is used.
                isDialogShowing = false;
                cancel();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置此属性, 可任意比例缩放。
        webSettings.setUseWideViewPort(true);
        //按屏幕宽度缩放页面概览
        webSettings.setLoadWithOverviewMode(true);
        //设置此属性，可以使WebView支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Reads contentUrl as set before onCreate; a later setContentUrl call does not reload the
        // page.
        webView.loadUrl(contentUrl);// 指定特定URL
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.debug(TAG, "onPageStarted： " + System.currentTimeMillis());
            }
            //当WebView的网页内容加载完毕时，调用页面显示 ( page start -> loading -> finished )
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.debug(TAG, "onPageFinished： " + System.currentTimeMillis() + "url: " + url);
                // An empty finished URL means there is nothing to show, so the still-hidden dialog
                // is closed; dismiss also clears the flag.
                if (url == null || "".equals(url)) {
                    Log.debug(TAG, "url is empty");
                    dismiss();
                } else {
                    if (null != getWindow()) {
                        getWindow().getDecorView().setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        Log.debug(TAG, "" + System.currentTimeMillis() + "contentUrl: " + contentUrl);
    }

    @Override
    public void show() {
        // For example, if dialog A is open and dialog B is shown, B returns here and never
        // appears.
        if(isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        isDialogShowing = false;
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Cleared before the default back handling closes the dialog, so a later show() can open
        // it again.
        isDialogShowing = false;
        super.onBackPressed();
    }
}
