/*
 * Runs the confirmation step after the scan endpoint has accepted a login code, so the user can
 * approve or cancel that login on the server. The scan activity builds it on the caller's
 * activity, passes in the prompt and code key through setInitData, and then shows it. Confirming
 * posts the code key and scene to the confirm endpoint and forwards the result to the stored
 * callback. Closing reports a cancel when a code key is present and sends a canceled result. Both
 * paths read the caller activity and callback from QRCodeStaticField.
 */
package com.galmera.google.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.GHomeApiBase;
import com.galmera.google.utils.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class QRCodeLoginConfirmDialog extends Dialog {
    private static final String TAG = "GHome-QRCodeLoginConfirmDialog";
    /**
     * Held softly so the dialog does not keep the activity strongly reachable; each use calls
     * get() at the point of use.
     */
    private final SoftReference<Activity> context;
    private int initLayoutId;
    private String mLoginGameName;
    private String mQrCodeStr;

    QRCodeLoginConfirmDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.context = new SoftReference<>(activity);
        setOwnerActivity(activity);
        // The layout is looked up by resource name once, here, and applied in onCreate.
        this.initLayoutId = ResourceFinder.getLayoutId(activity, "g_qrcode_login_confirm");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is swallowed so the user has to confirm or close explicitly.
        if (keyCode == 4) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * The result handler is empty, so the request is fire-and-forget and its outcome is ignored.
     */
    private void reportCancelLogin() {
        Log.debug(TAG, "call reportCancelLogin");
        Map hashMap = new HashMap();
        hashMap.put("scene", QRCodeStaticField.qrcodeExtend);
        hashMap.put("codeKey", this.mQrCodeStr);
        GHomeRequest.PostNoSign(this.context.get(), Domain.HOST + "/web/qrcode/cancel", hashMap, new GHCApi.ResultHandler() {
            public void handleResult(int code, String str, Map<String, String> map) {
            }
        }, false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(this.initLayoutId);
        init();
    }

    private void init() {

        ImageView closeView = (ImageView) findViewById(ResourceFinder.getId(this.context.get(), "login_close"));
        TextView textView = (TextView) findViewById(ResourceFinder.getId(this.context.get(), "login_confirm"));

        ImageView ivLogo = (ImageView) findViewById(ResourceFinder.getId(this.context.get(), "iv_logo"));
        // With no brand logo configured, the image view is removed from the layout instead of
        // being left blank.
        if (StringUtil.isEmpty(Config.BRAND_LOGO)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            ImageLoader.showImage(this.context.get(), ivLogo, Config.BRAND_LOGO, true);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A cancel is reported only when setInitData supplied a non-empty code key, but
                // the caller is told about the cancel either way, with an empty qrdata value.
                if (!StringUtil.isEmpty(QRCodeLoginConfirmDialog.this.mQrCodeStr)) {
                    reportCancelLogin();
                }
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("qrdata", "");
                GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), ErrorCode.ERROR_CODE_QR_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_CODE_QR_CANCELED), hashMap, "scanQRCode");
                dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map map = new HashMap<>();
                map.put("codeKey", mQrCodeStr);
                map.put("scene", QRCodeStaticField.qrcodeExtend);
                GHomeRequest.PostNoSign((Context) QRCodeLoginConfirmDialog.this.context.get(), Domain.HOST + "/web/qrcode/confirm", map, new GHCApi.ResultHandler() {
                    public void handleResult(final int code, final String msg, final Map<String, String> data) {
                        // The dialog closes on any result, success or failure, and the callback
                        // tells the caller which one happened.
                        QRCodeLoginConfirmDialog.this.dismiss();
                        QRCodeLoginConfirmDialog.this.context.get().runOnUiThread(new Runnable() {
                            public void run() {
                                // Code 0 passes the server's data map through and resets the
                                // shared token to empty. Any other code forwards the server's own
                                // code and message rather than a fixed error.
                                if (code == 0) {
                                    GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), 0, ErrorCode.getErrMsg(0), data, "scanQRCode");
                                    HttpConfig.TOKEN = "";
                                    return;
                                }
                                GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), code, msg, data, "scanQRCode");
                            }
                        });
                    }
                }, false);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Must run before the user taps confirm or close, because both read mQrCodeStr; the scan
     * activity calls it before show().
     */
    void setInitData(String loginGameName, String qrCodeStr) {
        this.mLoginGameName = loginGameName;
        this.mQrCodeStr = qrCodeStr;
    }
}
