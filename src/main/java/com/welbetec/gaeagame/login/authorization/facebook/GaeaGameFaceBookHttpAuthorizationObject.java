/*
 * Runs a browser-based Facebook OAuth login inside a full-screen dialog. onCreate builds the root
 * FrameLayout, and setUpWebView clears cookies and cache, then loads the authorization URL with
 * the app id, redirect URI and scope. TYWebViewClient watches each page start. When the WebView
 * reaches the configured callback URL, it takes the "code" query parameter, dismisses the dialog
 * and, on a new thread, exchanges the code for an access token that it hands to
 * GaeaGameFaceBookLoginObject.getUserInfo. A failed exchange broadcasts a login intent instead,
 * and a page load error closes the dialog with a toast.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaException;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.http.GaeaBaseHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameLogin;

import org.json.JSONObject;

public class GaeaGameFaceBookHttpAuthorizationObject extends Dialog {
    private static final String TAG = "GaeaGamefbHttpObject";
    /**
     * Match-parent layout params that are applied to the WebView.
     */
    static final FrameLayout.LayoutParams FILL
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout mContent;
    private WebView mWebView;
    private Activity payContent;
    static String nick_name;

    public GaeaGameFaceBookHttpAuthorizationObject(final Activity payContent) {
        super(payContent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // The Activity is kept so that setUpWebView can reach its application context for
        // CookieSyncManager.
        this.payContent = payContent;
    }

    private void setUpWebView() {
        // The progress dialog opened here is closed by onPageFinished or onReceivedError.
        GaeaGameUtil.showProgressDialog(null);
        Context context = getContext();
        LinearLayout webViewContainer = new LinearLayout(context);

        mWebView = new WebView(context);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.destroyDrawingCache();
        // createInstance sets up cookie syncing on older platforms before CookieManager is used.
        // Clearing all cookies, together with the history, form data and cache below, makes the
        // login page start without any saved Facebook session.
        CookieSyncManager.createInstance(payContent.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // The WebView stays invisible until onPageFinished shows it, so a half-loaded page is not
        // displayed.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        Bundle parameters = new Bundle();
        // Parameters of the authorization request: the app id, the callback as redirect_uri, and
        // the requested scopes.
        parameters.putString("client_id", GaeaConfig.AppId_fb);
        parameters.putString("redirect_uri", GaeaConfig.callbackurl_fb);
        parameters.putString("scope", "email,read_stream,status_update");

        mWebView.loadUrl(GaeaGameHttpConstant.fb_Token + GaeaHttpUtil.encodeUrl(parameters));
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        // mContent must already exist here, which is why onCreate creates it before calling this
        // method.
        mContent.addView(webViewContainer);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the dialog at once. A tips dialog asks for confirmation, and only
        // OnConfirm dismisses this dialog.
        GaeaGameUtil.getInstance().showTipsDialog(GaeaGame.CONTEXT,
                GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"),
                new GaeaGameUtil.TipsListener() {
                    public void OnConfirm() {
                        dismiss();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call comes ahead of
        // addContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        setUpWebView();
        GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = " + ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    class TYWebViewClient extends WebViewClient {

        private TYWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself, so the redirect to the
            // callback also reaches onPageStarted, where it is caught.
            return false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GaeaLog.i("onPageStarted", "" + url + "开始加载界面。。。。。");
            GaeaLog.i("onPageStarted", "" + GaeaConfig.callbackurl_fb + " : GaeaGameAdstrack.callbackurl_fb");
            // The callback is matched by prefix, because the redirect appends a query string such
            // as "?code=..." to the configured URL.
            if (url.startsWith(GaeaConfig.callbackurl_fb)) {
                view.cancelLongPress();
                // Stops the WebView from loading the callback page itself.
                view.stopLoading();
                // the redirect carries the authorization code
                Uri uri = Uri.parse(url);
                final String code = uri.getQueryParameter("code");

                GaeaLog.e(TAG, GaeaGameHttpConstant.fb_ACCESS_TOKEN + code);
                // The dialog closes before the exchange starts, so no WebView is on screen while
                // the token is fetched.
                dismiss();
                // The exchange is a blocking network call, so it runs on its own thread.
                new Thread() {

                    @Override
                    public void run() {
                        Bundle params = new Bundle();
                        params.putString("client_id", GaeaConfig.AppId_fb);
                        // The code is exchanged together with the app id and secret. OAuth 2.0
                        // requires the same redirect_uri here as in the authorization request.
                        params.putString("client_secret", GaeaConfig.App_Secret);
                        params.putString("redirect_uri", GaeaConfig.callbackurl_fb);
                        params.putString("code", code);
                        String vertifyInfo;
                        try {
                            vertifyInfo = GaeaBaseHttpUtil.getInstance().openUrl(GaeaGameHttpConstant.fb_ACCESS_TOKEN, GaeaHttpUtil.HttpMethod.GET, params);
                            // The response is parsed as JSON. A missing "access_token" makes
                            // getString throw JSONException, which lands in the catch below like
                            // any network failure.
                            JSONObject json = new JSONObject(vertifyInfo);
                            GaeaGameFaceBookLoginObject.getInstance().getUserInfo(json.getString("access_token"));
                        } catch (Exception e) {
                            mWebView.setVisibility(View.VISIBLE);
                            GaeaException exception = new GaeaException();
                            exception.setErrorMessage("access_token is error!");
                            // The bundle holds only the action and "data", put in as a
                            // Serializable. That makes "access_token" null, "SwitchAccount" 0,
                            // and getString("data") does not return a String.
                            Message msg = GaeaGameFaceBookLoginObject.getInstance().handler.obtainMessage(1);
                            Bundle b = new Bundle();
                            b.putString("LOGIN_CENTER_INTENT", GaeaGameFaceBookLoginObject.LOGIN_CENTER_INTENT);
                            b.putSerializable("data", exception);
                            msg.setData(b);
                            Intent loginIntent = new Intent(msg.getData().getString("LOGIN_CENTER_INTENT"));
                            int switchAccount = msg.getData().getInt("SwitchAccount");
                            String data = msg.getData().getString("data");
                            loginIntent.putExtra("SwitchAccount", switchAccount);

                            loginIntent.putExtra("data", data);
                            loginIntent.putExtra("data2", "");
                            // Login type 1, the same value the SDK-based login uses in its failure
                            // broadcasts.
                            loginIntent.putExtra("GaeaGameLoginType", 1);
                            loginIntent.putExtra("access_token",
                                    msg.getData().getString("access_token"));
                            // The failure reaches the login center as a broadcast whose action is
                            // LOGIN_CENTER_INTENT.
                            GaeaGame.CONTEXT.sendBroadcast(loginIntent);
                        }
                    }

                }.start();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every finished page, so the WebView is revealed after the first load
            // completes.
            GaeaGameUtil.dismissProgressDialog();
            GaeaLog.i(TAG, "11111");
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error closes the dialog. The toast appears only when a login listener is
            // registered.
            dismiss();
            GaeaGameUtil.dismissProgressDialog();
            if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
                GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error"));
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any SSL error, so the login page does not open after a
            // failed certificate check.
            handler.cancel();// Android默认的处理方式
        }
    }
}
