/*
 * Exposes native methods to the deletion page. GHomeUnregisterGetWebTicket stores the page's
 * callback name and asks the dialog for a ticket, and the dialog later answers through
 * GHomeUnregisterGetWebTicketCallback. RevokeCallback maps the page's final code to a
 * ResultHandler result and closes the dialog.
 */
package com.galmera.google.deleteaccount;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.utils.ThreadUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoffJsBridge {
    private Activity activity;

    private WebView webView;
    private GHCApi.ResultHandler resultHandler;
    private LogoffDialog dialog;

    /**
     * Holds the JavaScript function name from the latest ticket request. Each new request
     * overwrites it, so only the most recent caller receives a reply.
     */
    private String getWebTicketCallback = "";

    public LogoffJsBridge(Activity activity, WebView mWebView, GHCApi.ResultHandler resultHandler,LogoffDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.webView = mWebView;
        this.resultHandler = resultHandler;
    }

    @JavascriptInterface
    public void GHomeUnregisterGetWebTicket(String  parameter, String callback) {
        getWebTicketCallback = callback;
        dialog.getWebTicket();
    }

    public void GHomeUnregisterGetWebTicketCallback(String str) {
        // The JSON is encoded with jsStringEncode and placed inside double quotes, then passed to
        // the stored function. The call runs on the UI thread because loadUrl must.
        ThreadUtil.runOnUiThread(this.activity, () -> webView.loadUrl(String.format("javascript:%s(\"%s\")", getWebTicketCallback, ThreadUtil.jsStringEncode(str))));
    }

    @JavascriptInterface
    public void RevokeCallback(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // optInt returns 0 when "code" is absent, so a missing code is treated as success. Code -3
        // returns before dismiss, which keeps the dialog open without its close button. Malformed
        // JSON throws JSONException before any result is reported.
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        if (code == 0) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        } else if (code == -2) {
            resultHandler.handleResult(ErrorCode.ERROR_LOGOFF_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGOFF_CANCELED), new HashMap<String, String>());
        }else if (code == -3) {
            dialog.closeDismiss();
            return;
        } else {
            resultHandler.handleResult(code, msg, new HashMap<String, String>());
        }
        dialog.dismiss();
    }
}
