/*
 * Shows Twitter's authorization page in a full-screen dialog and, once the browser reaches the
 * configured callback URL, exchanges the returned token and verifier for an access token. onCreate
 * creates the content frame, then setUpWebView clears cookies and cache, loads the URL and
 * attaches TYWebViewClient. TYWebViewClient.onPageStarted catches the callback and builds an OAuth
 * 1.0 signed GET. It sends that request through GaeaGameNetUtils.asyncRequest, whose listener
 * reports either the Twitter user id to IGaeaLoginCenterListener.callSerizeGetSession or a failure
 * to loginFailed. The token, verifier, callback Uri and screen name sit in static fields, so every
 * instance shares them.
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameTipsDialogListener;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.twitter.GaeaGameTwitterHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class GaeaGameTwitterHttpAuthorizationObject extends Dialog {
  private static final String TAG = "GaeaGameTwitterHttpAuthorizationObject";

  private WebView mWebView;

  private FrameLayout mContent;
  private String url;
  private Activity mContext;
  /**
   * Static, like oauthToken, oauthVerifier and nick_name: each intercepted callback overwrites
   * these, and the last values outlive the dialog.
   */
  static Uri uri;
  private IGaeaLoginCenterListener iTwitterLoginListener;

  static String oauthToken;
  static String oauthVerifier;
  static String nick_name;
  /**
   * One static LayoutParams object, applied to every WebView this class creates.
   */
  static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  /**
   * Uses a light, title-less, full-screen theme; the URL is only stored here and first loaded when
   * onCreate calls setUpWebView.
   */
  public GaeaGameTwitterHttpAuthorizationObject(Activity context, String url, IGaeaLoginCenterListener iTwitterLoginListener) {
    super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    mContext = context;
    this.url = url;
    this.iTwitterLoginListener = iTwitterLoginListener;
  }

  /**
   * Needs mContent to exist already, because its last step adds the WebView container into it;
   * onCreate creates mContent right before calling this.
   */
  private void setUpWebView() {
    Context context = getContext();
    LinearLayout webViewContainer = new LinearLayout(context);
    mWebView = new WebView(context);
    mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    mWebView.destroyDrawingCache();

    // CookieManager is shared by the whole process, so this clears cookies for every WebView in
    // the app. As a result, the authorization page opens without any earlier Twitter sign-in.
    CookieSyncManager.createInstance(mContext.getApplicationContext());
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookie();

    mWebView.clearHistory();
    mWebView.clearFormData();
    mWebView.clearCache(true);

    mWebView.loadUrl(url);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);
    mWebView.setWebViewClient(new TYWebViewClient());
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.setLayoutParams(FILL);
    // The view stays hidden until onPageFinished shows it, so the progress dialog is what the user
    // sees while the first page loads.
    mWebView.setVisibility(View.INVISIBLE);
    mWebView.getSettings().setSavePassword(false);
    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

    mWebView.requestFocus();
    webViewContainer.addView(mWebView);
    mContent.addView(webViewContainer);
  }

  /**
   * Turns page events into progress-dialog updates, callback interception and dialog dismissal; it
   * reads and writes the outer dialog's fields directly.
   */
  class TYWebViewClient extends WebViewClient {
    private TYWebViewClient() {
    }

    /**
     * Pairs with the showProgressDialog in onPageStarted: every page that finishes hides the
     * spinner and reveals the WebView.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      GaeaGameUtil.dismissProgressDialog();
      mContent.setBackgroundColor(Color.TRANSPARENT);
      mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Every page start shows the progress dialog. Only URLs that begin with
     * GaeaConfig.oauthCallback_twitter go further: the token exchange starts, or the dialog closes
     * when the callback lacks a parameter.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

      GaeaGameUtil.showProgressDialog(null);
      if (url.startsWith(GaeaConfig.oauthCallback_twitter)) {
        view.cancelLongPress();
        // Stops the load so the callback URL itself is never fetched or rendered in the WebView.
        view.stopLoading();
        uri = Uri.parse(url);
        if (uri != null) {
          oauthToken = uri.getQueryParameter("oauth_token");
          oauthVerifier = uri.getQueryParameter("oauth_verifier");
          // Continues only when both parameters are present.
          if (oauthToken != null && oauthVerifier != null) {
            // The 32-character random nonce and the timestamp go into both the signed string and
            // the request. The timestamp is in whole seconds: for example, 12345678 ms becomes
            // "12345".
            String oauthNonce = GaeaGameUtil.RandomString(32);
            String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);

            // Parameters are listed in alphabetical order, as the OAuth 1.0 signature base string
            // requires. Adding or reordering one without keeping that order yields a signature the
            // server will reject.
            String params = URLEncoder.encode("oauth_consumer_key") + "="
                + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&"
                + URLEncoder.encode("oauth_nonce") + "="
                + URLEncoder.encode(oauthNonce) + "&"
                + URLEncoder.encode("oauth_signature_method") + "="
                + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&"
                + URLEncoder.encode("oauth_timestamp") + "="
                + URLEncoder.encode(oauthTimestamp) + "&"
                + URLEncoder.encode("oauth_token") + "="
                + URLEncoder.encode(oauthToken) + "&"
                + URLEncoder.encode("oauth_verifier") + "="
                + URLEncoder.encode(oauthVerifier) + "&"
                + URLEncoder.encode("oauth_version") + "="
                + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);
            // Joins the method, the access-token URL and the parameter string with "&", each
            // percent-encoded. The parameter string's own "=" and "&" therefore appear as %3D and
            // %26.
            String base = URLEncoder.encode("GET") + "&" + URLEncoder.encode(GaeaGameHttpConstant.twitterAccessTokenUrl) + "&" + URLEncoder.encode(params);
            // Builds the signing key from the consumer secret, "&", and the token secret held in
            // GaeaGameTwitterHttpRequest. That token secret has to belong to the same token this
            // callback returned, or the signature cannot verify.
            String secret = GaeaConfig.oauthConsumerSecret_twitter + "&" + GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;
            String oauthSignature;
            try {
              oauthSignature = GaeaGameStringUtil.computeHmac(base, secret);
              // Sends the same eight values that were signed, plus the signature. A value that
              // differs between this Bundle and params breaks verification.
              Bundle params_ = new Bundle();
              params_.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
              params_.putString("oauth_nonce", oauthNonce);
              params_.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
              params_.putString("oauth_timestamp", oauthTimestamp);
              params_.putString("oauth_token", oauthToken);
              params_.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
              params_.putString("oauth_signature", oauthSignature);
              params_.putString("oauth_verifier", oauthVerifier);
              GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterAccessTokenUrl, params_,
                  "GET",
                  new GaeaGameNetUtils.RequestListener() {
                    @Override
                    public void onComplete(String response, Object state) {
                      // When the response is non-empty but no listener is set, the dialog closes
                      // without parsing the response.
                      if (!TextUtils.isEmpty(response)) {
                        if (iTwitterLoginListener == null) {
                          dismiss();
                          return;
                        }
                        // Starts empty, so if parsing throws before user_id is read, the check
                        // below fails and loginFailed is reported.
                        String twitter_id = "";
                        try {
                          JSONObject jsonObject = new JSONObject(response);
                          twitter_id = jsonObject.getString("user_id");
                          nick_name = jsonObject.getString("screen_name");
                        } catch (JSONException e) {
                          GaeaLog.e(TAG, "get twitter id error!:" + e.toString());
                        }

                        // Both values must be non-empty. Only the id is passed on; the screen name
                        // stays in the static nick_name.
                        if (!TextUtils.isEmpty(twitter_id) && !TextUtils.isEmpty(nick_name)) {
                          iTwitterLoginListener.callSerizeGetSession(twitter_id);
                          if (GaeaGameUtil.DEBUG) {
                            GaeaLog.i(TAG, "twitter login suc!");
                          }
                        } else {
                          iTwitterLoginListener.loginFailed(GaeaGame.CONTEXT, "twitter login failed, please try again");
                          GaeaLog.e(TAG, "twitter login failed, please try again!");
                        }
                      } else {
                        if (iTwitterLoginListener != null) {
                          iTwitterLoginListener.loginFailed(GaeaGame.CONTEXT, "twitter login failed, please try again");
                          GaeaLog.e(TAG, "twitter login failed, please try again!");
                        }
                      }
                      // Reached on every branch of onComplete, so the dialog closes whether login
                      // succeeded or failed.
                      dismiss();
                    }

                    @Override
                    public void onIOException(IOException e, Object state) {
                      // Each transport, HTTP-status and JSON error callback below goes through
                      // failAccessToken. A redirect is the one case that relies on
                      // onHttpConnectStateCode instead.
                      failAccessToken();
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e, Object state) {
                      failAccessToken();

                    }

                    @Override
                    public void onMalformedURLException(MalformedURLException e, Object state) {
                      failAccessToken();

                    }

                    @Override
                    public void onNetWorkErr() {
                      failAccessToken();

                    }

                    @Override
                    public void onNetWorkNoneErr() {
                      failAccessToken();

                    }

                    @Override
                    public void onRedirectStatus() {
                      // onHttpConnectStateCode follows with the 3xx status and reports the failure.

                    }

                    @Override
                    public void onJsonDateErr() {
                      failAccessToken();

                    }

                    @Override
                    public void onHttpConnectStateCode(int nHttpStateCode) {
                      failAccessToken();

                    }
                  });
            } catch (InvalidKeyException e) {
              // Each of these signing or request failures closes the dialog without calling
              // loginFailed on the listener.
              dismiss();
              e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
              dismiss();
              e.printStackTrace();
            } catch (IllegalStateException e) {
              dismiss();
              e.printStackTrace();
            }
            // Returning here keeps the dialog open until the async request completes or fails.
            return;
          }
        }
        // A callback missing the token or the verifier closes the dialog without calling the
        // listener.
        GaeaGameUtil.dismissProgressDialog();
        dismiss();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false lets the WebView load every URL itself. That way, the redirect to the
      // callback URL still reaches onPageStarted, where it is caught.
      return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // Any page load error closes the dialog and hides the spinner; the listener is not told.
      dismiss();
      GaeaGameUtil.dismissProgressDialog();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Cancelling aborts loading the page that has the certificate error; nothing else happens
      // here.
      handler.cancel();
    }
  }

  /**
   * Shared failure path for the request callbacks: it hides the spinner, reports loginFailed when
   * a listener is set, and closes the dialog.
   */
  private void failAccessToken() {
    GaeaGameUtil.dismissProgressDialog();
    if (iTwitterLoginListener != null) {
      iTwitterLoginListener.loginFailed(GaeaGame.CONTEXT, "twitter login failed, please try again");
      GaeaLog.e(TAG, "twitter login failed, please try again!");
    }
    dismiss();
  }

  @Override
  public void onBackPressed() {
    GaeaGameUtil.getInstance().showTipsDialog(GaeaGame.CONTEXT, GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"), new GaeaGameTipsDialogListener() {
      @Override
      public void onComplete() {

      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Has to run before any content is added to the window, since Android rejects feature requests
    // after that. This is also why addContentView comes last.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mContent = new FrameLayout(getContext());
    setUpWebView();
    addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }
}
