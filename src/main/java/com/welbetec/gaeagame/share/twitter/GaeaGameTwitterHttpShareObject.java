/*
 * Shows a full-screen Dialog that runs Twitter's OAuth sign-in in a WebView, trades the returned
 * token and verifier for an access token, and then posts text, pictures or a video through
 * twitter4j. onCreate builds the layout and loads the authorize url. TYWebViewClient watches each
 * page start and, on the callback URL, signs a GET to the access-token endpoint with HMAC, using
 * the request-token secret stored on GaeaGameTwitterHttpRequest, and sends it through
 * GaeaGameNetUtils. The JSON reply configures a twitter4j client on a worker thread, where flag
 * chooses what to post. Results go to the static callback on GaeaGameTwitterShare, and the dialog
 * dismisses itself once the post thread ends.
 */
package com.welbetec.gaeagame.share.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.utils.GaeaGameAsyncRequestListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.UploadedMedia;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 *this is a dialog for share to twitter<br>
 * it loads the authorize url in a WebView and shares once the access token is obtained;<br>
 *
 */
public class GaeaGameTwitterHttpShareObject extends Dialog {

    /**
     * Shared static layout params that make the WebView fill its container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private static final String TAG = "GaeaGameTwitterHttpSharePicObject";
    private FrameLayout mContent;
    private WebView mWebView;
    private Activity mContext;
    /**
     * Authorize page that is loaded first; the flow moves on when a page starting with
     * GaeaConfig.oauthCallback_twitter begins to load.
     */
    private String url;
    private String shareText;
    /**
     * File paths; each one is uploaded, so when flag is 1 the list must be non-null and every file
     * readable.
     */
    private ArrayList<String> sharePics;
    private ProgressDialog mSpinner;
    /**
     * Video file path, read only when flag is 2.
     */
    private String shareVideo;
    /**
     * Chooses the post in the worker thread: 0 posts text only, 1 posts pictures, 2 posts a video;
     * any other value posts nothing, but the dialog is still dismissed.
     */
    int flag;

    /**
     * show WebView
     * @param context Activity
     * @param url authorize url
     */
    public GaeaGameTwitterHttpShareObject(Activity context, String url, String shareText, ArrayList<String> sharePics, String shareVideo,int flag) {
        // Only stores the arguments; the views are built in onCreate, and the full-screen theme
        // makes the dialog cover the Activity.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.url = url;
        this.shareText = shareText;
        this.sharePics = sharePics;
        this.shareVideo = shareVideo;
        this.flag = flag;

    }

    private void setUpWebView() {

        Context context = getContext();
        LinearLayout webViewContainer = new LinearLayout(context);
        mWebView = new WebView(context);
        mWebView.loadUrl(url);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // Kept hidden until onPageFinished, while the spinner shows during the load.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocus();


        webViewContainer.addView(mWebView);
        // mContent must already exist, so onCreate creates it before calling this.
        mContent.addView(webViewContainer);

    }

    /**
     * sharePic
     */
    final void twitterSharePic(Twitter twitter) throws TwitterException {
        // Uploads one media id per path, in list order; for example, three paths give three
        // uploads whose ids are attached to one status, and a failed upload throws before anything
        // is posted.
        long[] mediaIds = new long[sharePics.size()];
        for (int i = 0; i < sharePics.size(); i++) {
            File pic = new File(sharePics.get(i));
            UploadedMedia media = twitter.uploadMedia(pic);
            GaeaLog.d("GaeaGameTwitterHttpSharePicObject", "Uploaded: id=" + media.getMediaId() + ", w=" + media.getImageWidth() + ", h=" + media.getImageHeight() + ", type=" + media.getImageType() + ", size=" + media.getSize());
            mediaIds[i] = media.getMediaId();
        }
        StatusUpdate statusUpdate = new StatusUpdate(shareText);
        statusUpdate.setMediaIds(mediaIds);

        Status status = twitter.updateStatus(statusUpdate);
        GaeaLog.d("GaeaGameTwitterHttpSharePicObject", "Successfully updated the status to [" + status.getText() + "][" + status.getId() + "].");
        // Success is reported only after the status is posted, and from the worker thread, not the
        // UI thread.
        GaeaGameTwitterShare.gaeaGameShareCallback.onSuccess("upload photos and text successful");
    }

    /**
     * shareContext
     */
    final void twitterShareStatus(Twitter twitter) throws TwitterException {
        // Posts shareText alone, with no media.
        twitter.updateStatus(shareText);
        GaeaGameTwitterShare.gaeaGameShareCallback.onSuccess("update status successful");

    }

    /**
     * shareVideo
     */
    final void twitterShareVideo(Twitter twitter) throws FileNotFoundException, TwitterException {
        long[] mediaIds = new long[1];
        File video = new File(shareVideo);
        // Opening the stream throws FileNotFoundException for a missing file before any upload
        // starts; the chunked upload is given the file's name.
        UploadedMedia media = twitter.uploadMediaChunked(video.getName(), new FileInputStream(video));
        GaeaLog.d("GaeaGameTwitterHttpSharePicObject", "Uploaded: id=" + media.getMediaId() + ", w=" + media.getImageWidth() + ", h=" + media.getImageHeight() + ", type=" + media.getImageType() + ", size=" + media.getSize());
        mediaIds[0] = media.getMediaId();

        StatusUpdate statusUpdate = new StatusUpdate(shareText);
        statusUpdate.setMediaIds(mediaIds);

        Status status = twitter.updateStatus(statusUpdate);
        GaeaLog.d("GaeaGameTwitterHttpSharePicObject", "Successfully updated the status to [" + status.getText() + "][" + status.getId() + "].");
        GaeaGameTwitterShare.gaeaGameShareCallback.onSuccess("upload video and text successful");
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing; OK dismisses the dialog without calling
        // the share callback, and Cancel only closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(GaeaGameRhelperUtil.getStringResIDByName(getContext(),"dialog_message_2"));
        builder.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(),"dialog_button_ok") , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GaeaLog.d(TAG,"onBackPressed "+flag);
                GaeaGameTwitterHttpShareObject.this.dismiss();
            }
        });
        builder.setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(getContext(),"dialog_button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any content is added, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = new FrameLayout(getContext());

        setUpWebView();
        // Added after setUpWebView so the view tree is complete when it is attached.
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    class TYWebViewClient extends WebViewClient {

        private TYWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every URL itself, so redirects, including the
            // one to the callback URL, pass through onPageStarted.
            return false;
        }


        @Override

        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // mSpinner exists here because onPageStarted runs first for the same load.
            mSpinner.dismiss();
            mContent.setBackgroundColor(Color.TRANSPARENT);

            mWebView.setVisibility(View.VISIBLE);

        }

        @Override

        public void onPageStarted(WebView view, final String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // Created once and reused, then shown again at each page start.
            if (mSpinner == null) {
                mSpinner = new ProgressDialog(getContext());
                mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSpinner.setMessage("Loading...");
            }

            mSpinner.show();

            // intercept the OAuth callback and exchange the verifier for an access token
            if (url.startsWith(GaeaConfig.oauthCallback_twitter)) {

                // Stopping the load keeps the WebView from fetching the callback URL; only its
                // query parameters are needed.
                view.cancelLongPress();
                view.stopLoading();


                Uri uri = Uri.parse(url);
                String oauthToken = uri.getQueryParameter("oauth_token");
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                // If either parameter is missing, the spinner and the dialog close without
                // notifying the share callback.
                if (oauthToken == null || oauthVerifier == null) {
                    mSpinner.dismiss();
                    GaeaGameTwitterHttpShareObject.this.dismiss();
                    return;
                }

                // The nonce and the timestamp in seconds are computed once, because the signed
                // string and the sent bundle must carry the same values.
                String oauthNonce = GaeaGameUtil.RandomString(32);
                String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);

                // Keys are joined in alphabetical order, as OAuth 1.0 signing requires, with each
                // key and value URL-encoded.
                String getUrl = URLEncoder.encode("oauth_consumer_key") + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&"
                        + URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(oauthNonce) + "&"
                        + URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&"
                        + URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(oauthTimestamp) + "&"
                        + URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(oauthToken) + "&"
                        + URLEncoder.encode("oauth_verifier") + "=" + URLEncoder.encode(oauthVerifier) + "&"
                        + URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);


                // Joins the method, the encoded URL and the encoded parameter string with '&', so
                // the parameters end up encoded twice; for example, "oauth_nonce=abc&" becomes
                // "oauth_nonce%3Dabc%26".
                String signatureBaseStr = URLEncoder.encode("GET") + "&" + URLEncoder.encode(GaeaGameTwitterHttpRequest.twitterAccessTokenUrl) + "&" + URLEncoder.encode(getUrl);
                // The signing key is the consumer secret and the request-token secret joined by
                // '&', so the request-token step must have stored that secret before this runs.
                String key = GaeaConfig.oauthConsumerSecret_twitter + "&" + GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;

                try {
                    String signature = GaeaGameStringUtil.computeHmac(signatureBaseStr, key);
                    Bundle bundle = new Bundle();
                    bundle.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
                    bundle.putString("oauth_nonce", oauthNonce);
                    bundle.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
                    bundle.putString("oauth_timestamp", oauthTimestamp);
                    bundle.putString("oauth_token", oauthToken);
                    // The bundle carries the seven signed values plus the signature.
                    bundle.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
                    bundle.putString("oauth_signature", signature);
                    bundle.putString("oauth_verifier", oauthVerifier);

                    GaeaGameNetUtils.asyncRequest(GaeaGameTwitterHttpRequest.twitterAccessTokenUrl, bundle, "GET", new GaeaGameAsyncRequestListener() {

                        @Override
                        public void onResult(int responseCode, final String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String message = jsonObject.optString("message");
                                // An empty or absent message field counts as success and the token
                                // fields are read; otherwise the message is reported as error
                                // 1003.
                                if (null == message || "".equals(message)) {
                                    final String oauthToken = jsonObject.optString("oauth_token");
                                    final String oauthTokenSecret = jsonObject.optString("oauth_token_secret");
                                    final String userID = jsonObject.optString("user_id");
                                    final String screenName = jsonObject.optString("screen_name");

                                    // Posting runs on a new thread, away from the thread that
                                    // delivered onResult, because twitter4j calls block on the
                                    // network.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Builds a client from the consumer key and secret
                                                // plus the access token and secret just received.
                                                Configuration twitterConfig = new ConfigurationBuilder()
                                                        .setOAuthConsumerKey(GaeaConfig.oauthConsumerKey_twitter)
                                                        .setOAuthConsumerSecret(GaeaConfig.oauthConsumerSecret_twitter)
                                                        .setOAuthAccessToken(oauthToken)
                                                        .setOAuthAccessTokenSecret(oauthTokenSecret)
                                                        .setUser(userID)
                                                        .build();
                                                Twitter twitter = new TwitterFactory(twitterConfig).getInstance();

                                                switch (flag){
                                                    case 0:
                                                        twitterShareStatus(twitter);
                                                        GaeaLog.d(TAG, "twitterShareStatus");
                                                        break;
                                                    case 1:
                                                        twitterSharePic(twitter);
                                                        GaeaLog.d(TAG, "twitterSharePic");
                                                        break;
                                                    case 2:
                                                        twitterShareVideo(twitter);
                                                        break;

                                                }
                                            } catch (TwitterException te) {
                                                te.printStackTrace();
                                                // Upload failures and post failures are both
                                                // reported with code 1003 and the exception message.
                                                GaeaGameTwitterShare.gaeaGameShareCallback.onError(1003, te.getMessage());
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                                GaeaGameTwitterShare.gaeaGameShareCallback.onError(1003, e.getMessage());
                                            } finally {
                                                // The dialog closes whatever the outcome of the
                                                // post.
                                                GaeaGameTwitterHttpShareObject.this.dismiss();
                                            }
                                        }
                                    }).start();
                                } else {
                                    GaeaGameTwitterShare.gaeaGameShareCallback.onError(1003, message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNetError() {
                            GaeaLog.d(TAG, "onNetError");
                            // A network failure closes the dialog without calling the share
                            // callback.
                            GaeaGameTwitterHttpShareObject.this.dismiss();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures while signing or starting the request are reported as 1003, and the
                    // dialog stays open.
                    GaeaGameTwitterShare.gaeaGameShareCallback.onError(1003, e.getMessage());
                }

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error closes the dialog, and the share callback is not told.
            GaeaGameTwitterHttpShareObject.this.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() refuses the page on a certificate error, so that load stops; the dialog is
            // not dismissed here.
            handler.cancel();
        }
    }
}
