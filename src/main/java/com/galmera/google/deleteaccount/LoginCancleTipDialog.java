/*
 * Shows a prompt while an account is pending deletion. It offers two choices: cancel the deletion
 * and log in, or log out. The login button posts to the cancelAcctDeletion endpoint. On success it
 * writes the session into Environment and shared preferences and reports a result map to the
 * caller's ResultHandler, or first passes through the birth-date collection flow. The other button
 * blanks HttpConfig.TOKEN and calls GCoreGHome logout. Both buttons dismiss the dialog at once;
 * the request result arrives later through callbacks that do not depend on the dialog.
 */
package com.galmera.google.deleteaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;
import com.galmera.google.api.GCoreGHome;
import com.galmera.google.supplement.SupplementDialog;
import com.galmera.google.utils.ChooseBirthDialogUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号删除申请中的提示：可取消删除并登录，或退出登录。
 */

public class LoginCancleTipDialog extends BaseDialog {

    private static final String TAG = "GHome-LoginCancleTipDialog";
    /**
     * The activity and handler are held through SoftReference, so every use calls get(). That
     * returns null once the referent has been cleared.
     */
    private SoftReference<Activity> activity;
    private SoftReference<GHCApi.ResultHandler> resultHandler;

    public LoginCancleTipDialog(Activity activity, GHCApi.ResultHandler resultHandler) {
        super(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light_supplement"));
        this.activity = new SoftReference<>(activity);
        this.resultHandler = new SoftReference<>(resultHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(),"gl_view_writtenoff_hesitate_tip"));

        TextView info = findViewById(ResourceFinder.getId(activity.get(),"tv_login"));
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is only started here and the dialog closes immediately. Success,
                // error or the supplement page are all handled in the request callback.
                entryGame();
                dismiss();
            }
        });

        TextView lookAround = findViewById(ResourceFinder.getId(activity.get(),"tv_login_return"));
        lookAround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpConfig.TOKEN = "";
                GCoreGHome.getInstance().logout(activity.get(),null);
                dismiss();
            }
        });
    }

    /**
     * Sends an empty parameter map to cancelAcctDeletion. loginInfo is handed to the request and
     * read only when the result code is 0, where it carries the parsed login response.
     */
    private void entryGame() {
        HashMap<String, String> params = new HashMap<>();
        final LoginResponse loginInfo = new LoginResponse();

        GHomeRequest.PostSecurity(activity.get(), Domain.HOST + "/nation/account/cancelAcctDeletion",params, loginInfo, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int res, String msg, Map<String, String> data) {
                if (res == 0) {
                    Log.debug(TAG,"post success " + res +","+msg+",data = " + data.toString());
                    // The LoginType written here is cleared again by clearLoginInfo inside
                    // loginSuccess. It is then rewritten from Config.loginInst.
                    SharedPreferencesUtil.setSharedPreferences((Context) activity.get(), "LoginType", loginInfo.getLoginType());
                    loginSuccess(activity.get(), loginInfo);
                } else if (-4100611 == res) {
                    // This one result code opens SupplementDialog on the default supplement URL
                    // plus "/refund" instead of reporting an error. The original ResultHandler is
                    // handed on to that dialog.
                    new SupplementDialog(activity.get(), Domain.SUPPLEMENT_URL_DEFAULT + "/refund", resultHandler.get()).show();
                } else {
                    Log.debug(TAG,"code " +res + ","+msg);
                    loginError(activity.get(), res, msg);
                }
            }
        }, true);
    }

    private void loginSuccess(Activity activity, LoginResponse loginResponse) {
        Log.debug(TAG,"loginSuccess userid = "+loginResponse.getUserid());

        String userId;
        // When the response has an empty user id, the guest id becomes the user id for
        // Environment, preferences and the result map.
        if (TextUtils.isEmpty(loginResponse.getUserid())) userId = loginResponse.getGuestId();
        else userId = loginResponse.getUserid();

        Environment.setValue("Environment_UserId", userId);
        Environment.setValue("Environment_UserActivation", loginResponse.getActivation());
        Environment.setValue("Environment_Ticket", loginResponse.getTicket());
        Environment.setValue("Environment_Autokey", loginResponse.getAutokey());

        // clearLoginInfo blanks UserId, AutoKey and LoginType whenever the activity is non-null.
        // The empty string passes its non-null check. The three keys are then written again with
        // the new session values.
        clearLoginInfo(activity, "");

        SharedPreferencesUtil.setSharedPreferences(activity, "UserId", userId);
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", loginResponse.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", Config.loginInst.getLoginType());

        Map<String, String> resultMap = new HashMap<>();

        resultMap.put("userid", userId);
        resultMap.put("ticket", loginResponse.getTicket());
        // isGuest is "true" only when a guest id is present. isBind is "false" only when
        // getIsBind() is exactly 0; for example, 1 or 2 both give "true".
        if (TextUtils.isEmpty(loginResponse.getGuestId())) resultMap.put("isGuest", "false");
        else resultMap.put("isGuest", "true");
        if (loginResponse.getIsBind() == 0) resultMap.put("isBind", "false");
        else resultMap.put("isBind", "true");
        resultMap.put("accountType", Config.loginInst.getLoginType());
        resultMap.put("loginType", String.valueOf(loginResponse.getLoginType()));

        Log.debug(TAG,"accountType = " + Config.loginInst.getLoginType());
        ChooseBirthDialogUtil util;
        // When getNeedCollectInfo() is 1, the result map goes to ChooseBirthDialogUtil instead of
        // straight to the handler. It is forced when getForceCollectInfo() is also 1.
        if (loginResponse.getNeedCollectInfo() == 1) {
            boolean isForce = loginResponse.getForceCollectInfo() == 1;

            util = new ChooseBirthDialogUtil(activity, 1, isForce, resultHandler.get(), resultMap);
            util.initCustomTimePicker();
        } else {
            if (resultHandler.get() != null) {
                resultHandler.get().handleResult(0, ErrorCode.getErrMsg(0), resultMap);
            }
        }
        // Payment initialisation runs after every successful login, whichever branch above was
        // taken. Its result is only logged.
        if(Config.mModePay != null) {
            Config.mModePay.initial(activity, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int code, String msg, Map<String, String> data) {
                    Log.debug(TAG,"initial code = "+code+",msg = "+msg);
                }
            });
        }
    }
    /**
     * Nothing is cleared when either argument is null. An empty userId still clears all three
     * keys.
     */
    public void clearLoginInfo(Activity activity, String userId) {
        if (userId != null && activity != null) {
            SharedPreferencesUtil.setSharedPreferences(activity, "UserId", "");
            SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "");
            SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "");
        }
    }

    private void loginError(Activity activity, int res, String msg) {
        if (resultHandler.get() != null) {
            resultHandler.get().handleResult(res, msg, new HashMap<String, String>());
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is printed and swallowed, so click handlers and
        // request callbacks that call dismiss never see it.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
