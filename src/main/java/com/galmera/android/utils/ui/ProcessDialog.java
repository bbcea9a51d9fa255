/*
 * Static helpers that build, show and dismiss a progress dialog. The nested listener turns a
 * cancel of the dialog into a back key press on the owning activity, so the activity's usual back
 * handling runs.
 */
package com.galmera.android.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProcessDialog {

    public static ProgressDialog showProgress(Context context, int style, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog dlg = new ProgressDialog(context);
        dlg.setProgressStyle(style);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setIndeterminate(indeterminate);
        dlg.setCancelable(cancelable);
        // The context must be an Activity, since it is cast here for the cancel listener.
        dlg.setOnCancelListener(new YouYunOnCancelListener((Activity) context));
        // With the maximum fixed at 100, progress values read as percentages. The shown dialog is
        // returned so the caller can later pass it to closeProgress.
        dlg.setMax(100);
        dlg.show();
        return dlg;
    }

    /**
     * Null is accepted, so callers can close a dialog that may never have been created.
     */
    public static void closeProgress(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Forwards a dialog cancel to the activity as a back key press, dispatching a key down and
     * key up event pair.
     */
    static class YouYunOnCancelListener implements DialogInterface.OnCancelListener {

        /**
         * The activity that receives the down and up back key events.
         */
        private Activity mContext;

        YouYunOnCancelListener(Activity bdccOpenServiceAgreement) {
            mContext = bdccOpenServiceAgreement;
        }

        @Override
        public void onCancel(
                DialogInterface dialog) {
            // Cancelling the dialog behaves like pressing the back key
            mContext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            mContext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

}
