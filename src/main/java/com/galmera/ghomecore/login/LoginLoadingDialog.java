/*
 * A blocking progress dialog in the GLCustomDialog style. It closes only when its owner calls
 * dismiss, and a dismiss that fails is swallowed.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.os.Bundle;

import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;

/**
 * Modal loading indicator shown while a store lookup runs before a pay. Back and outside touches
 * do not close it; the caller dismisses it when the lookup answers.
 */
public class LoginLoadingDialog extends BaseDialog {

    public LoginLoadingDialog(Activity activity) {
        // The style and the layout are looked up by name at run time, so renaming either resource
        // fails only at run time.
        super(activity, ResourceFinder.getStyleId(activity, "GLCustomDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_login_loading"));
        // Together with the flag below, this leaves dismiss as the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // The lookup may answer after the activity has gone; a late dismiss is then harmless.
        try {
            super.dismiss();
        } catch (Exception e) {
            // The failure is only printed and is never passed back to the caller.
            e.printStackTrace();
        }
    }
}
