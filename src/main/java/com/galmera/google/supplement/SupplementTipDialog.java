/*
 * Confirmation shown when the user closes SupplementDialog while orders remain unpaid. Confirm
 * only closes the tip, which leaves the order page open. Cancel closes both dialogs. On the pay
 * path with a handler, cancel first reports ERROR_CHANGE_LOGIN with a localized message; in every
 * other case it logs the user out.
 */
package com.galmera.google.supplement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galmera.gcore.R;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;
import com.galmera.google.api.GCoreGHome;

import java.util.HashMap;
import com.galmera.ghomecore.contants.ErrorCode;

public class SupplementTipDialog extends BaseDialog {

    private Activity activity;
    private SupplementDialog supplementDialog;
    private boolean isFromLogin;
    private GHCApi.ResultHandler resultHandler;

    public SupplementTipDialog(Activity activity, int themeResId, SupplementDialog dialog, boolean isFromLogin,GHCApi.ResultHandler resultHandler) {
        super(activity, themeResId);
        this.activity = activity;
        this.supplementDialog = dialog;
        this.isFromLogin = isFromLogin;
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_supplement_tip"));
        // Touching outside does not close the tip. No setCancelable call is made, so the back key
        // can still cancel it, unlike the parent dialog.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFromLogin && resultHandler != null){
                    resultHandler.handleResult(ErrorCode.ERROR_CHANGE_LOGIN, ResourceFinder.getString(activity, "gl_supplement_change_login"),new HashMap<>());
                }else {
                    GCoreGHome.getInstance().logout(activity,null);
                }
                dismiss();
                // The tip closes before the parent. Each dismiss swallows its own exception, so
                // the second one always runs.
                supplementDialog.dismiss();

            }
        });
    }

    /**
     * 关闭dialog
     */
    public void dismiss(){
        // Exceptions from super.dismiss, and from super.cancel below, are printed and swallowed.
        // This way the cancel handler always reaches supplementDialog.dismiss().
        try {
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 取消dialog
     */
    public void cancel(){
        try {
            super.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
