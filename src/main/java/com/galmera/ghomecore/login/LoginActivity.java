/*
 * Hosts the login screen. onCreate removes the title and status bars, shows a loading layout, and
 * starts Config.loginInst with the handler held by Login.mResultHandler and a callback that closes
 * this activity. Resume, pause, activity results and destroy are forwarded to the same login
 * instance, so it can drive its own flow through this activity. A back press reports a cancel to
 * the shared handler, and a login that throws reports a failure; both then finish the screen.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    private final static String TAG = "GHome-GHCore-LoginActivity";
    private AnimationDrawable loadingAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        //这两行代码，用于移除标题栏和状态栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This and the title request above must run before setContentView, because
        // requestWindowFeature fails once content has been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(ResourceHelper.getId(this,"R.layout.gl_view_loading_activity"));
        // Defaults to false when the launching intent carries no "isGuestUpgrade" extra; the value
        // goes straight to the login instance.
        boolean isGuestUpgrade = this.getIntent().getBooleanExtra("isGuestUpgrade", false);

        Log.debug(TAG, "isGuestUpgrade = " + isGuestUpgrade);

        try {
            // An exception while starting login is reported as ERROR_LOGIN_FAILED with an empty
            // map and the activity is finished, but the rest of onCreate still runs afterwards.
            Config.loginInst.login(this, isGuestUpgrade, Login.mResultHandler.get(), new NoLeakingLoginProcess(this));
        } catch (Exception ex) {
            Log.debug(TAG, "loginActivity报错  = " + ex.getMessage());
            ex.printStackTrace();
            if(Login.mResultHandler.get() != null)
                Login.mResultHandler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ex.getMessage(), new HashMap<String, String>());
            finish();
        }

        ImageView imgProgress= (ImageView) findViewById(ResourceFinder.getId(this,"iv_wait_loading"));
        // The animated indicator is shown only for the five login type strings listed. For any
        // other type, or with no login instance, the image is hidden. The image background must be
        // an AnimationDrawable, or the cast throws.
        if( Config.loginInst != null && ("google".equals(Config.loginInst.getLoginType())
                || "twitter".equals(Config.loginInst.getLoginType())
                || "guest".equals(Config.loginInst.getLoginType())
                || "huawei".equals(Config.loginInst.getLoginType())
                || "honor".equals(Config.loginInst.getLoginType()))) {
            imgProgress.setVisibility(View.VISIBLE);
            loadingAnim = (AnimationDrawable) imgProgress.getBackground();
            loadingAnim.start();

        } else {
            imgProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);

        if(Config.loginInst != null) {
            Config.loginInst.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.debug(TAG, "onBackPressed");
        if(Login.mResultHandler.get() != null)
            Login.mResultHandler.get().handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<String, String>());
        finish();
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "onDestroy");
        super.onDestroy();
        if(loadingAnim != null) {
            if(loadingAnim.isRunning()) {
                loadingAnim.stop();
            }

            loadingAnim = null;
        }
        if(Config.loginInst != null) {
            WeakReference<LoginActivity> thiz = new WeakReference<LoginActivity>(this);
            // The empty handler means the result of destroying the login instance is ignored.
            Config.loginInst.destrory(thiz.get(), new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int result, String errmsg, Map<String, String> ret) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(Config.loginInst != null) {
            Config.loginInst.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(Config.loginInst != null) {
            Config.loginInst.onPause();
        }
    }

    /**
     * Holds the activity weakly so a pending end-of-login callback does not keep a destroyed
     * screen alive; if the activity has been collected, nothing is finished.
     */
    private static class NoLeakingLoginProcess implements ILoginProcess {
        WeakReference<Activity>activityWeakReference;
        public NoLeakingLoginProcess(LoginActivity loginActivity) {
            activityWeakReference = new WeakReference<Activity>(loginActivity);
        }

        @Override
        public void onLoginProcessEnd() {
            // Finishing is posted to the UI thread with the delay of 100 passed to ThreadUtil, so
            // the login instance may signal the end from any thread.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = activityWeakReference.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }, 100);
        }
    };
}
