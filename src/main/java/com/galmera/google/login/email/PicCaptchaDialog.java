/*
 * Shows a WebView page for an image captcha and hands its outcome to IEmailDialog. The page is
 * loaded from Domain.WLOGIN_PIC_HOST with the captcha params and system language. The page reports
 * back through the "jsBridge" interface, whose AuthCallback parses the JSON, passes a processed
 * result or an empty string to onDialogDismiss on the UI thread, then closes the dialog. The back
 * key first steps through WebView history, and cancelling the dialog reports an empty string.
 */
package com.galmera.google.login.email;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.utils.ThreadUtil;
import com.tellanix.ghomelog.GalmeRaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片验证窗口
 */
public class PicCaptchaDialog extends Dialog {

    private static final String TAG = "GHome-PicCaptchaDialog";
    private final Context mContext;
    /**
     * Placed into the captcha URL query exactly as given, with no encoding applied here.
     */
    private final String captchaParams;
    private final IEmailDialog iEmailDialog;
    private WebView mWebView;


    public PicCaptchaDialog(Context context, String params, IEmailDialog iEmailDialog) {
        // The dialog theme is resolved by name at runtime rather than through a compiled R
        // reference.
        super(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"));
        this.mContext = context;
        this.captchaParams = params;
        this.iEmailDialog = iEmailDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(mContext, "g_dialog_pic_captcha"));
        initView();
    }

    private void initView() {
        mWebView = findViewById(ResourceFinder.getId(mContext, "webView"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new PicCaptchaJsBridge(), "jsBridge");
        String picCaptchaHost = Domain.WLOGIN_PIC_HOST;
        // For example params "abc" give host + "/captcha?captchaParams=abc&platform=1&lang="
        // followed by the system language code.
        final String url = picCaptchaHost + "/captcha?captchaParams=" + captchaParams + "&platform=1&lang=" + SystemInfo.getSysLang(mContext);
        Log.debug(TAG, "url：" + url);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation the page starts is loaded in this same WebView instead of being
                // passed to an external browser.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // A cancel, for example back with no history left, reports an empty string, the same value
        // used for failed checks.
        this.setOnCancelListener(di -> {
            iEmailDialog.onDialogDismiss("");
        });

    }


    private void onCallBack(final String callback) {
        // JavascriptInterface methods run on a WebView background thread, so the listener is
        // called on the UI thread.
        ThreadUtil.runOnUiThread(mContext, new Runnable() {
            @Override
            public void run() {
                iEmailDialog.onDialogDismiss(callback);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first goes back through captcha page history, and only leaves the dialog when no
        // history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Also covers back events that arrive through onBackPressed rather than onKeyDown; super
        // cancels the dialog, which fires the cancel listener.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class PicCaptchaJsBridge {
        /**
         * Name and signature must match what the page's script calls on the "jsBridge" object.
         */
        @JavascriptInterface
        public void AuthCallback(String data) {
            Log.debug(TAG, "AuthCallback--data: " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only code 0 counts as a result; a missing or other code goes to the error
                // branch.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    String res = JsonUtil.handleCaptureRes(jsonObject.getString("data"));
                    Log.debug(TAG, "handleCaptureRes_res: " + res);
                    // A one-character result other than "0" is treated as failure and sent as an
                    // empty string; "0" and longer results are passed on unchanged.
                    if (res.length() == 1 && !"0".equals(res)) {
                        Log.debug(TAG, "res_ret: " + res);
                        PicCaptchaDialog.this.onCallBack("");
                    } else {
                        Log.debug(TAG, "res: " + res);
                        PicCaptchaDialog.this.onCallBack(res);
                    }
                } else {
                    //异常回调
                    GToast.showToast(mContext, "校验异常，请稍后重试", false);
                    GLogUtil.gLogPost(mContext, "PicCaptchaDialog", "AuthCallback", data);
                    PicCaptchaDialog.this.onCallBack("");
                }
            } catch (JSONException e) {
                // On a parse error no onDialogDismiss call is made; the error is only logged and
                // reported before the dialog is dismissed.
                Log.debug(TAG, "errMsg: " + e.getMessage());
                GalmeRaLog.reportError(mContext, e.getMessage());
            }
            // Runs after every branch, including a parse error, so each callback closes the
            // dialog; dismiss does not fire the cancel listener.
            PicCaptchaDialog.this.dismiss();
        }
    }
}
