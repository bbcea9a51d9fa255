/*
 * Runs the e-mail bind as two steps that share the address field. sendCode first asks the server
 * whether a captcha is needed. It then either sends the code straight away or opens
 * PicCaptchaDialog and sends the code with the captcha's tyData. bind posts the address, the code
 * and the device id, and on success hands the filled LoginResponse to Login to be saved and
 * reported through this dialog's handler. Server failures only show a toast and leave the dialog
 * open.
 */
package com.galmera.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.login.AppleLoginDialog;
import com.galmera.google.login.email.GToast;
import com.galmera.google.login.email.IEmailDialog;
import com.galmera.google.login.email.PicCaptchaDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds the current guest account to an e-mail address (company id 588). "Send code" asks
 * /basic/email/init for the captcha parameters; when it names some, the picture captcha must be
 * passed first and the code is sent through /basic/email/picCheckSendCode, otherwise through
 * /basic/email/sendCode. "Bind" posts the address and the code to /nation/account/emailBind, and a
 * success is saved and reported like every other bind. Closing reports -10869512.
 */
public class GuestBindEmailDialog extends BaseDialog {
    private static final String TAG = "GHome-GuestBindEmailDialog";
    private final Context context;
    /**
     * A SoftReference, so the dialog does not keep the result handler alive. Once the handler has
     * been collected, closing reports nothing to it.
     */
    private final SoftReference<GHCApi.ResultHandler> handler;
    /**
     * Told true after a successful bind and false after a close.
     */
    private final AppleLoginDialog.IBindStatus bindStatus;
    private EditText etEmail;
    private EditText etCode;

    public GuestBindEmailDialog(Context context, GHCApi.ResultHandler handler, AppleLoginDialog.IBindStatus bindStatus) {
        super(context, ResourceFinder.getStyleId(context, "GLCustomDialog"));
        this.context = context;
        this.handler = new SoftReference<>(handler);
        this.bindStatus = bindStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "g_ghome_bind_email"));
        // The dialog cannot be cancelled, so the close icon is the only way out without binding,
        // and it always sends the cancel code and bindStatus(false).
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        etEmail = findViewById(ResourceFinder.getId(getContext(), "et_email"));
        etCode = findViewById(ResourceFinder.getId(getContext(), "et_code"));
        findViewById(ResourceFinder.getId(getContext(), "tv_send_code")).setOnClickListener(v -> sendCode());
        findViewById(ResourceFinder.getId(getContext(), "tv_bind")).setOnClickListener(v -> bind());
        findViewById(ResourceFinder.getId(getContext(), "iv_close")).setOnClickListener(v -> {
            dismiss();
            if (handler.get() != null) {
                handler.get().handleResult(ErrorCode.ERROR_BIND_CANCEL, ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL), new HashMap<String, String>());
            }
            // bindStatus hears of the close even when the handler has already been collected.
            bindStatus.onBindSuccess(false);
        });
    }

    private String email() {
        return etEmail.getText().toString().trim();
    }

    private void sendCode() {
        final String email = email();
        // An empty address sends no request and shows no message.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // This first request only asks whether a captcha is needed. No code is sent yet.
        GHomeRequest.emailInit(getContext(), Domain.HOST + Domain.DOMAIN_EMAIL_INIT, params, (code, msg, data) -> {
            if (code != 0) {
                GToast.showToast(getContext(), msg, false);
                return;
            }
            // The reply's "data" entry is parsed as JSON text. A missing or unparseable entry
            // gives an empty object, so captchaParams is "" and the code is sent directly.
            String captchaParams = optJson(data.get("data")).optString("captchaParams");
            if (TextUtils.isEmpty(captchaParams)) {
                // null tyData, because the direct send carries no captcha proof.
                postSendCode(Domain.DOMAIN_EMAIL_SEND, email, null);
                return;
            }
            // onSuccess does nothing here. Only onDialogDismiss continues the flow.
            new PicCaptchaDialog(context, captchaParams, new IEmailDialog() {
                @Override
                public void onSuccess(LoginResponse data) {
                }

                @Override
                public void onDialogDismiss(String result) {
                    // An empty result is a cancelled or failed captcha: no code is sent.
                    if (!TextUtils.isEmpty(result)) {
                        // The captcha result is JSON, and only its tyData field is forwarded; it
                        // is "" when that field is absent.
                        postSendCode(Domain.DOMAIN_EMAIL_PIC_CHECK_SEND_CODE, email, optJson(result).optString("tyData"));
                    }
                }
            }).show();
        });
    }

    /**
     * Shared by both send paths, which differ only in the path and in tyData. A success shows
     * nothing; only a failure shows a toast with the server message.
     */
    private void postSendCode(String path, String email, String tyData) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("tyData", tyData);
        // No response holder is passed, so the reply's data is not kept and only its code is
        // checked.
        GHomeRequest.PostSecurity(getContext(), Domain.HOST + path, params, null, (code, msg, data) -> {
            Log.debug(TAG, path + " code " + code);
            if (code != 0) {
                GToast.showToast(getContext(), msg, false);
            }
        }, false);
    }

    private void bind() {
        String email = email();
        String verifyCode = etCode.getText().toString().trim();
        // Both fields are required. When either is empty, nothing happens and no message is shown.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(verifyCode)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("companyId", "588");
        params.put("email", email);
        params.put("code", verifyCode);
        // The device id travels with the bind request.
        params.put("deviceId", SystemInfo.getDeviceIdAndroidId(getContext()));
        // The request fills this holder, and the success branch hands it to Login.
        final LoginResponse response = new LoginResponse();
        GHomeRequest.PostSecurity(getContext(), Domain.HOST + Domain.DOMAIN_EMAIL_BIND, params, response, (code, msg, data) -> {
            if (code == 0) {
                // Closed before the results are reported, and only on success.
                dismiss();
                bindStatus.onBindSuccess(true);
                // The bind result goes to this dialog's handler, as Login's own binds report theirs.
                Login.mResultHandler = handler;
                // The cast requires the constructor context to be an Activity. Any other Context
                // throws ClassCastException here, after the dialog has already closed. "email"
                // names the bind type.
                Login.loginSuccessWithSaveData((Activity) context, "email", response);
            } else {
                // A wrong or stale code leaves the dialog open for another try.
                GToast.showToast(getContext(), msg, false);
            }
        }, true);
    }

    /**
     * Never throws and never returns null: null or malformed text gives an empty object, and its
     * opt getters then return "" or defaults.
     */
    private static JSONObject optJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
