/*
 * Shows one banner item's link in a full-screen dialog WebView with an optional close button. The
 * constructor records the URL and turns the item's show position into a one-bit mask. onCreate
 * sets up the window and creates the mContent frame, and only then calls setUpWebView, which fills
 * it. The inner WebViewClient shows a progress dialog while pages load and asks the user about SSL
 * errors. Back first walks the WebView history, and pages can call a logout bridge that clears
 * GaeaGame's static login token and user id.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.AndroidBug5497Workaround;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * NoticeWebViewDialog
 **/
public class GaeaGameNoticeWebview extends Dialog {
    private static final String TAG = "GaeaGameNoticeWebview";
    private FrameLayout mContent;
    private WebView mWebView;
    private int mPosition;
    private ImageView iv_close;
    private View redPoint;
    /**
     * Constructor context, used for the SSL AlertDialog instead of getContext().
     */
    private Context mContext;
    String mUrl;

    /**
     * One shared instance, reused as the WebView's layout params, that fills the parent in both
     * directions.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    public GaeaGameNoticeWebview(Context context, BannerItem bannerItem) {
        super(context, GaeaGameRhelperUtil.getStyleIdByName(context, "Translucent_NoTitle"));
        mContext = context;
        // One bit per position, so it can be tested against the GaeaConfig.getWebCloseDisable()
        // mask. Position 2 gives 4, and a mask of 5 (binary 101) matches positions 0 and 2. Java
        // keeps only the low five bits of an int shift count, so position 32 gives the same bit as
        // position 0.
        mPosition = 1 << bannerItem.getShowPosition();
        GaeaLog.d(TAG, "mPosition = " + mPosition);
        mUrl = bannerItem.getLinkURL();
        GaeaLog.d(TAG, "mUrl = " + mUrl);
    }

    private void setUpWebView() {
        Context context = this.getContext();

        RelativeLayout wrapper = new RelativeLayout(context);
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes JavaScriptInterface to page scripts as the global object _script_2_java_.
        // JavaScript is enabled just above, and without it the bridge cannot be reached.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.VISIBLE);

        // A null or empty link skips the load and leaves a blank page.
        if(!GaeaGameStringUtil.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }

        mWebView.requestFocus();
        wrapper.addView(mWebView);

        iv_close = new ImageView(context);
        iv_close.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_webview_close_new"));

        // 设置控件大小和位置
        final int imgSize = GaeaGameUtil.dip2px(context, 50);
        // 50 dp square pinned to the top right of the wrapper. The 15 dp padding on each side
        // leaves a 20 dp icon inside a larger tap area.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv_close.setPadding(GaeaGameUtil.dip2px(context, 15), GaeaGameUtil.dip2px(context, 15),
                GaeaGameUtil.dip2px(context, 15), GaeaGameUtil.dip2px(context, 15));
        wrapper.addView(iv_close, imgParams);
        iv_close.setVisibility(View.GONE);
        // Hidden by default and shown only when this item's bit is set in the mask. For example,
        // position 1 (bit 2) with mask 3 shows it.
        if ((mPosition & GaeaConfig.getWebCloseDisable()) > 0) {
            GaeaLog.d(TAG, "mPositionl111 = " + mPosition);
            GaeaLog.d(TAG, "GaeaCommonConfig.getWebCloseDisable() = " + GaeaConfig.getWebCloseDisable());
            GaeaLog.d(TAG, "mUrl111 = " + mUrl);
            iv_close.setVisibility(View.VISIBLE);
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Needs mContent, so this must run after onCreate creates the frame.
        mContent.addView(wrapper);

        GaeaLog.i(TAG, "GaeaGameFloatWebview：" + mUrl);
    }

    public class TYWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every followed link itself instead of handing it
         * to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with showProgressDialog in onPageStarted, so each page load closes the
            // progress indicator it opened.
            GaeaGameUtil.dismissProgressDialog();
            GaeaLog.e(TAG, "isShowDialog3: " + mUrl.indexOf(GameURL.getBindEmailURL()));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaLog.e("onPageStarted", url + "开始加载界面。。。。。");
            GaeaGameUtil.showProgressDialog(null);
        }

        /**
         * The load stays paused until the user answers: OK calls proceed on the handler and Cancel
         * calls cancel.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(GaeaGameRhelperUtil.getStringResIDByName(mContext, "sslerror_text"));
            builder.setPositiveButton(GaeaGameStringUtil.resIdtoString(mContext, "dialog_button_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(GaeaGameStringUtil.resIdtoString(mContext, "dialog_button_cancel"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Back steps through the page history first and closes the dialog only when no history is
     * left.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            GaeaLog.e(TAG, "isShowDialog1: " + (mUrl == null ? -1 : mUrl.indexOf(GameURL.getBindEmailURL())));
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no creat status bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are requested before setContentView, because Android needs features set
        // before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        mContent = new FrameLayout(getContext());
        setUpWebView();
        GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = " + FrameLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(mContent);
        Window w = getWindow();
        if (w != null) {
            w.getDecorView().setPadding(0, 0, 0, 0);
            w.setGravity(Gravity.CENTER);
            // Stretches the window to the whole screen after the content is set, overriding the
            // theme's size.
            w.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        AndroidBug5497Workaround.assistActivity(mContent);
    }

    /**
     * 管理在WebView里面的接口
     * 
     */
    public final class JavaScriptInterface {

        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public void doFinish() {
        }

        @JavascriptInterface
        public void doClose() {
        }

        /**
         * Page script calls this on the WebView's background thread, not the UI thread. It only
         * nulls the static token and user id.
         */
        @JavascriptInterface
        public void GAEA_Logout() {
            GaeaLog.i(TAG, "logout执行");
            GaeaGame.LOGIN_AUTH_TOKEN = null;
            GaeaGame.LOGIN_AUTH_USERID = null;
        }
    }

}
