/*
 * Shows a web payment page full-screen in a Dialog. A FrameLayout holds a WebView, added first,
 * and a close button, added second so that it is drawn above the page. newInstance looks up the
 * dialog theme before the dialog is built, onCreate builds the views and starts loading the URL,
 * and dismiss tears the WebView down before closing. The page reports its outcome by calling
 * sendResult on the object registered as "android", and a successful result is passed to
 * GaeaGameADUtil as a purchase event.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONObject;

/**
 * web支付
 */

public class GaeaGamePayWebDialog extends Dialog {

    private static final String TAG = "GaeaGamePayWebDialog";

    /**
     * Written by initDefaultTheme and read by the constructor. Because it is static, the last
     * lookup applies to every dialog built after it.
     */
    private static volatile int webDialogTheme;
    private static final int NO_PADDING_SCREEN_WIDTH = 480;
    private static final int MAX_PADDING_SCREEN_WIDTH = 800;
    private static final int NO_PADDING_SCREEN_HEIGHT = 800;
    private static final int MAX_PADDING_SCREEN_HEIGHT = 1280;
    private static final double MIN_SCALE_FACTOR = 0.5;

    /**
     * ARGB black with alpha 0xCC (204 of 255), about 80% opaque, shown behind the page.
     */
    private static final int BACKGROUND_GRAY = 0xCC000000;
    private Context mContext;
    private String url;

    private ImageView iv_close;
    private WebView webView;
    private FrameLayout contentFrameLayout;

    private static final int LOADING_DIALOG_DISMISS = 1002;

    /**
     * @param context  加载的上下文
     * @param url 调用的接口
     */
    private GaeaGamePayWebDialog(Context context, String url) {
        // The theme id must already be in webDialogTheme at this point, which is why the
        // constructor is private and newInstance runs initDefaultTheme first.
        super(context, webDialogTheme);
        this.mContext = context;
        this.url = url;
    }

    /**
     * 获取自定义主题
     */
    protected static void initDefaultTheme(Context context) {
        // With a null context, the previous theme id is kept.
        if (context == null) {
            return;
        }
        // getIdentifier returns 0 when the style is not in the app package, and a Dialog given 0
        // uses the context's default dialog theme.
        int resid=context.getResources().getIdentifier( "Translucent_NoTitle","style", context.getPackageName());
        webDialogTheme = resid;
    }

    public static GaeaGamePayWebDialog newInstance(Context context, String url) {
        initDefaultTheme(context);

        return new GaeaGamePayWebDialog(context, url);
    }

    @Override
    public void dismiss() {
        // Teardown runs before super.dismiss, so the WebView is destroyed whether the dialog
        // closes by the close button or by any other dismiss call.
        clearWebView();
        super.dismiss();
    }

    /**
     * 清空并销毁webview
     */
    void clearWebView() {
        // After the first teardown webView is null, so later dismiss calls skip this.
        if(webView == null) return;

        // Loading a blank page and stopping first halts the payment page's scripts and network
        // work before the view is detached.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        if(webView.getHandler()!=null)
            webView.getHandler().removeCallbacksAndMessages(null);
        webView.removeAllViews();
        // The WebView is removed from its parent before destroy, because destroy expects a view
        // that is no longer in the view hierarchy.
        ViewParent viewParent  =  webView.getParent();
        if(viewParent !=null){
            ((ViewGroup)viewParent).removeView(webView);
        }
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setTag(null);
        webView.clearHistory();
        webView.destroy();
        webView=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        if(getWindow()!=null){
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setGravity(Gravity.CENTER);
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            getWindow().setLayout(-1, -1);
            //软键盘弹出时调整布局大小
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // FrameLayout stacks its children in the order they are added, so adding the WebView
        // before the close button keeps the button on top.
        contentFrameLayout = new FrameLayout(getContext());

        setContentView(contentFrameLayout);

        // create the web view
        setUpWebView();

        //create close btn
        addCloseView();
    }

    private void addCloseView() {
        iv_close = new ImageView(getContext());
        iv_close.setImageResource(GaeaGameRhelperUtil
                .getDrawableResIDByName(getContext(), "com_gaeagame_webview_close_new"));
        // A 50dp square with 15dp padding on each side leaves 50 - 2*15 = 20dp for the icon. The
        // zero margins and RIGHT gravity pin it to the top-right corner.
        int margin = GaeaGameUtil.dip2px(getContext(), 50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(margin, margin);
        params.rightMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.RIGHT;
        int padding = GaeaGameUtil.dip2px(getContext(), 15);
        iv_close.setPadding(padding,padding,padding,padding);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking isShowing avoids dismissing a dialog that is already closed; dismiss
                // also destroys the WebView.
                if (GaeaGamePayWebDialog.this.isShowing()) {
                    GaeaGamePayWebDialog.this.dismiss();
                }
            }
        });
        iv_close.setVisibility(View.VISIBLE);
        contentFrameLayout.addView(iv_close, params);
    }

    private void setUpWebView() {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        // The anonymous subclass only wraps onWindowFocusChanged, so an exception thrown there is
        // printed instead of crashing the host app.
        webView = new WebView(getContext()) {

            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                try {
                    super.onWindowFocusChanged(hasWindowFocus);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        //关闭滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new DialogWebViewClient());
        webView.setWebChromeClient(new DialogWebChromeClient());
        //网页支付结果通过此 JS 接口回传
         webView.addJavascriptInterface(new JavaScriptInterface(),"android");

        //启用 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        //可以使用localStorage
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page's script open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Loading starts here, before the layout params and the remaining settings below are
        // applied.
        webView.loadUrl(url);

        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // 是否阻塞加载网络图片  协议http or https
        webView.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= 21) {
            // 只允许使用 https 资源
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both touch down and touch up move focus to the WebView, so text fields on the
                // page can bring up the keyboard. Returning false leaves the event to the
                // WebView's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        webViewContainer.addView(webView);
        webViewContainer.setBackgroundColor(BACKGROUND_GRAY);
        contentFrameLayout.addView(webViewContainer);
    }

    class DialogWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            GaeaLog.i(TAG,"shouldOverrideUrlLoading: url==>" + s);

            // Every navigation is loaded into the dialog's own WebView, so links never leave the
            // dialog.
            GaeaGamePayWebDialog.this.webView.loadUrl(s);
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            GaeaLog.i(TAG,"onPageStarted: url ====》" + s);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            GaeaLog.i(TAG,"onPageFinished: onPageFinished");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            GaeaLog.e(TAG,"onReceivedError: errorCode : " + errorCode + ", description : " + description + ", failingUrl : " + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The base call cancels loading of the failing resource. The alert only informs the
            // user, and its OK button just closes the alert.
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            int sslErrorRes = GaeaGameRhelperUtil.getStringResIDByName(getContext(), "sslerror_text");
            builder.setMessage(sslErrorRes);
            builder.setPositiveButton(GaeaGameStringUtil.resIdtoString(getContext(),"dialog_button_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    class DialogWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page's alert is shown as a native dialog with the page's message, and its OK
            // button calls confirm on the result.
            new AlertDialog.Builder(getContext())
                    .setIcon(GaeaGameRhelperUtil.getDrawableResIDByName(getContext(), "com_gaeagame_gaea_icon.png"))
                    .setTitle(GaeaGameRhelperUtil.getStringResIDByName(getContext(), "dialog_title_1"))
                    .setMessage(message)
                    .setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(), "dialog_button_ok")
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).create().show();
            // The result is cancelled right after the dialog is shown, so the page's script
            // carries on without waiting for OK. Returning true stops the WebView from showing its
            // own alert.
            result.cancel();
            return true;
        }
    }

    public final class JavaScriptInterface {
        /**
         * Called by the page's script with a JSON string. WebView runs it on a background thread,
         * not the UI thread.
         */
        @JavascriptInterface
        public void sendResult (String data){
            GaeaLog.i(TAG,"pay sendResult ：" + data);
            try {
                JSONObject orderJson = new JSONObject(data);
                // optInt gives 0 for a missing retCode, so only an explicit 1 counts as success;
                // any other code is only logged.
                int retCode = orderJson.optInt("retCode");
                String retMessage = orderJson.optString("retMsg");
                if (retCode == 1) { //支付成功
                    // A success without a data object sends no event. Otherwise the product id,
                    // order id, price and currency are sent under the channel "webpay", with
                    // missing fields as empty strings.
                    JSONObject jsonData = orderJson.optJSONObject("data");
                    if (jsonData != null ){
                        GaeaGameADUtil.setPurcharseEvent(mContext, "webpay", jsonData.optString("productId"),
                                jsonData.optString("orderId"), jsonData.optString("price"), jsonData.optString("currency"));
                    }
                }
            } catch (Exception e) {
                // Malformed JSON ends here, and no event is sent.
                e.getStackTrace();
            }
        }
    }

}
