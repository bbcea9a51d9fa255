/*
 * Builds a confirm/cancel dialog whose theme, layout and views are looked up by resource name at
 * run time. Builder stores texts, spans and listeners. Its create() inflates the layout, shows or
 * hides each button and text block depending on whether its value is set, and wires buttons
 * through NoFastClickListener so repeat taps within a second are dropped. The static createDlg
 * overloads fill a builder with one message and the buttons and make the result non-cancelable,
 * and showDlg also shows it. By default neither outside taps nor the back key close the dialog.
 */
package com.galmera.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;

public class CommonDialog extends BaseDialog {
    /**
     * Button callback; btn is the tapped view, or null when the close icon was tapped, and the
     * dialog is cancelled right after the call returns.
     */
    public interface OnClickListener {

        void onClick(Dialog dialog, View btn);
    }

    /**
     * 当前界面的名称
     */
    protected String pageName = getClass().getSimpleName();

    /**
     * themeResId is a style resource id; create() passes the one it finds by name.
     */
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps taps outside the window from closing the dialog; together with
        // setCancelable(false) in createDlg and the default key listener, only the dialog's own
        // controls close it.
        setCanceledOnTouchOutside(false);
    }


    /**
     * The cancel button and its listener are applied only when cancelStr is non-empty, so a cancel
     * listener passed with an empty label is dropped; a null or empty confirmStr hides the confirm
     * button.
     */
    public static CommonDialog createDlg(Context context,final String describe1,
                                         final CommonDialog.OnClickListener ConfirmClickListener,final String confirmStr,
                                         final CommonDialog.OnClickListener CancelClickListener,final String cancelStr,
                                         final CommonDialog.OnClickListener closeKeyListener){

        CommonDialog.Builder mDialogBuilder = new CommonDialog.Builder(context)
                .setDescribe1(describe1)
                .setConfirmOnClickListener(ConfirmClickListener)
                .setConfirmStr(confirmStr)
                .setCloseKeyListener(closeKeyListener);

        if(cancelStr != null && cancelStr.length() > 0){
            mDialogBuilder.setCancelOnClickListener(CancelClickListener).setCancelStr(cancelStr);
        }
        CommonDialog mDialog = mDialogBuilder.create();
        mDialog.setCancelable(false);
        return mDialog;
    }
    
    /**
     * Builds exactly as the seven-argument overload and returns the dialog without showing it; the
     * caller must call show().
     */
    public static CommonDialog createDlg(Context context,final String describe1,
                                         final CommonDialog.OnClickListener ConfirmClickListener,final String confirmStr,
                                         final CommonDialog.OnClickListener CancelClickListener,final String cancelStr,
                                         final CommonDialog.OnClickListener closeKeyListener, boolean show){

        CommonDialog.Builder mDialogBuilder = new CommonDialog.Builder(context)
                .setDescribe1(describe1)
                .setConfirmOnClickListener(ConfirmClickListener)
                .setConfirmStr(confirmStr)
                .setCloseKeyListener(closeKeyListener);

        if(cancelStr != null && cancelStr.length() > 0){
            mDialogBuilder.setCancelOnClickListener(CancelClickListener).setCancelStr(cancelStr);
        }
        CommonDialog mDialog = mDialogBuilder.create();

        mDialog.setCancelable(false);

        return mDialog;
    }
    
    /**
     * @param ifShowClose 是否显示关闭
     */
    public static CommonDialog createDlg(Context context,final String describe1,
                                         final CommonDialog.OnClickListener ConfirmClickListener,final String confirmStr,
                                         final CommonDialog.OnClickListener CancelClickListener,final String cancelStr,
                                         final CommonDialog.OnClickListener closeKeyListener, boolean show, boolean ifShowClose){

        // Same as above plus showCloseBtn, so the close icon appears only when ifShowClose is
        // true.
        CommonDialog.Builder mDialogBuilder = new CommonDialog.Builder(context)
                .setDescribe1(describe1)
                .setConfirmOnClickListener(ConfirmClickListener)
                .setConfirmStr(confirmStr)
                .setCloseKeyListener(closeKeyListener)
                .showCloseBtn(ifShowClose);

        if(cancelStr != null && cancelStr.length() > 0){
            mDialogBuilder.setCancelOnClickListener(CancelClickListener).setCancelStr(cancelStr);
        }
        CommonDialog mDialog = mDialogBuilder.create();

        mDialog.setCancelable(false);

        return mDialog;
    }

    /**
     * Creates the dialog through the seven-argument createDlg and shows it at once.
     */
    public static void showDlg(Context context,final String describe1,
                               final CommonDialog.OnClickListener ConfirmClickListener,final String confirmStr,
                               final CommonDialog.OnClickListener CancelClickListener,final String cancelStr,
                               final CommonDialog.OnClickListener closeKeyListener){
        CommonDialog mDialog = createDlg(context, describe1, ConfirmClickListener, confirmStr, CancelClickListener, cancelStr, closeKeyListener);
        if(mDialog != null){
            mDialog.show();
        }
    }

    /**
     * Collects dialog settings; nothing is built until create(), and each create() call makes a
     * new dialog from the current fields, so one builder can produce several.
     */
    public static class Builder {
        private String title;
        private Context context;
        private String describe0;
        private String describe1;
        private String describe2;
        /**
         * -1 means keep the TextView's default highlight color on the second message.
         */
        private int highLightColor = -1;
        /**
         * Used only when the matching plain-string message is empty.
         */
        private SpannableString describeSpan1;
        private SpannableString describeSpan2;

        private String remind;
        private SpannableString remindSpan;
        private String confirmStr;
        private String cancelStr;
        /**
         * Without a listener the confirm button still shows but has no click handler, so tapping
         * it neither calls back nor closes the dialog.
         */
        private OnClickListener confirmOnClickListener = null;
        /**
         * Without a listener, the cancel button still closes the dialog on tap.
         */
        private OnClickListener cancelOnClickListener = null;
        /**
         * Called with a null view before the close icon cancels the dialog.
         */
        private OnClickListener closelOnClickListener = null;

        private String advice; // 注意建议
        private boolean showDaoyuAd = false; // 显示道羽广告

        /**
         * When set, fully replaces the default key handling that swallows the back key.
         */
        private DialogInterface.OnKeyListener backKeyOnClickListener = null;
        /**
         * false hides the close icon entirely (GONE).
         */
        private boolean showClose = false; // 是否显示关闭

        public Builder(Context context) {
            this.context = context;
        }

        public CommonDialog create() {
            // Theme and layout come from ResourceFinder by name, so the layout must hold every
            // view id looked up below, since none is null-checked.
            final CommonDialog mCommonDialog = new CommonDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
            mCommonDialog.setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_common2"));

            //dialog button
            TextView tvConfirm = (TextView) mCommonDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_confirm"));
            TextView tvCancel = (TextView) mCommonDialog.findViewById(ResourceFinder.getId(this.context, "tv_dialog_cancel"));
            // Spacer that is shown and hidden together with the cancel button.
            View viewCancelPlacehold = mCommonDialog.findViewById(ResourceFinder.getId(this.context, "view_dialog_cancel_placeholder"));

            ImageView closeImg = (ImageView) mCommonDialog.findViewById(ResourceFinder.getId(this.context, "iv_close"));
            if(showClose){
                closeImg.setVisibility(View.VISIBLE);
            }else{
                closeImg.setVisibility(View.GONE);
            }
            // Close listener first, then cancel; cancel also runs any OnCancelListener the caller
            // set on the dialog.
            closeImg.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    if(closelOnClickListener != null){
                        closelOnClickListener.onClick(mCommonDialog, null);
                    }
                    mCommonDialog.cancel();
                }
            });

            // A null or empty label hides the confirm button entirely.
            if (TextUtils.isEmpty(confirmStr)) {
                tvConfirm.setVisibility(View.GONE);
            }else{
                tvConfirm.setText(confirmStr);
                if(confirmOnClickListener != null){
                    tvConfirm.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            confirmOnClickListener.onClick(mCommonDialog, v);
                            // Cancelling after the callback lets the callback still use the dialog
                            // before it closes.
                            mCommonDialog.cancel();
                        }
                    });
                }
                tvConfirm.setVisibility(View.VISIBLE);
            }

            // A null or empty label hides the cancel button and its spacer, leaving only confirm.
            if (TextUtils.isEmpty(cancelStr)) {
                tvCancel.setVisibility(View.GONE);
                viewCancelPlacehold.setVisibility(View.GONE);
            }else{
                tvCancel.setText(cancelStr);
                if (cancelOnClickListener != null) {
                    tvCancel.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            cancelOnClickListener.onClick(mCommonDialog, v);
                            mCommonDialog.cancel();
                        }
                    });
                } else {
                    // This fallback is a plain listener, so it is not throttled; it only cancels.
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mCommonDialog.cancel();
                        }
                    });
                }
                tvCancel.setVisibility(View.VISIBLE);
                viewCancelPlacehold.setVisibility(View.VISIBLE);
            }

            //dialog content
            ScrollView svDescribe0 = (ScrollView) mCommonDialog.findViewById(ResourceFinder.getId(this.context, "sv_des_0"));
            TextView tvDescribe0 = (TextView) mCommonDialog.findViewById(ResourceFinder.getId(this.context, "tv_dialog_des_0"));
            TextView tvDescribe1 = (TextView) mCommonDialog.findViewById(ResourceFinder.getId(this.context, "tv_dialog_des_1"));
            TextView tvDescribe2 = (TextView) mCommonDialog.findViewById(ResourceFinder.getId(this.context, "tv_dialog_des_2"));
            // Only the second message gets LinkMovementMethod, so ClickableSpans such as those
            // from MySpannableString.setTextClick react to taps there and not in the other message
            // views.
            tvDescribe2.setMovementMethod(LinkMovementMethod.getInstance());
            // Sets the highlight drawn behind a pressed link or selected text.
            if (highLightColor != -1) {
                tvDescribe2.setHighlightColor(highLightColor);
            }
            // The first message sits in its own ScrollView, which is hidden as a whole when
            // describe0 is empty.
            if (TextUtils.isEmpty(describe0)) {
                svDescribe0.setVisibility(View.GONE);
            }else{
                svDescribe0.setVisibility(View.VISIBLE);
                tvDescribe0.setText(describe0);
            }
            // Hidden only when both the string and the span are empty; a non-empty string wins
            // over the span.
            if (TextUtils.isEmpty(describe1) && TextUtils.isEmpty(describeSpan1)) {
                tvDescribe1.setVisibility(View.GONE);
            }else{
                if (TextUtils.isEmpty(describe1)) {
                    tvDescribe1.setText(describeSpan1);
                } else {
                    tvDescribe1.setText(describe1);
                }
                tvDescribe1.setVisibility(View.VISIBLE);
                // When the shown first message equals the agreement string resource, pageName
                // switches from the class name to a fixed page label.
                if(tvDescribe1.getText().equals(ResourceFinder.getString(context, "gl_read_agreement"))){
                    mCommonDialog.pageName = "用户服务协议确认页";
                }
            }

            // Same rule for the second message.
            if (TextUtils.isEmpty(describe2) && TextUtils.isEmpty(describeSpan2)) {
                tvDescribe2.setVisibility(View.GONE);
            }else{
                if (TextUtils.isEmpty(describe2)) {
                    tvDescribe2.setText(describeSpan2);
                } else {
                    tvDescribe2.setText(describe2);
                }
                tvDescribe2.setVisibility(View.VISIBLE);
            }

            if (backKeyOnClickListener == null) {
                // 默认拦截返回键
                mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true for KEYCODE_BACK consumes both its down and up events, so
                        // back never closes the dialog; other keys fall through to normal
                        // handling.
                        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                    }
                });
            } else {
                // A caller's listener takes over all keys, including back.
                mCommonDialog.setOnKeyListener(backKeyOnClickListener);
            }

            return mCommonDialog;
        }

        /**
         * Set the Dialog title
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        /**
         * Sets the close-icon callback only; whether the icon is visible is controlled by
         * showCloseBtn.
         */
        public Builder setCloseKeyListener(OnClickListener listener) {
            this.closelOnClickListener = listener;
            return this;
        }
        
        /**
         * Passing null keeps the default that swallows the back key.
         */
        public Builder setBackKeyListener(DialogInterface.OnKeyListener listener) {
            this.backKeyOnClickListener = listener;
            return this;
        }

        /**
         * describe0 goes into the scrollable block above the first message.
         */
        public Builder setDescribe0(String describe) {
            this.describe0 = describe;
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setDescribe1(String message) {
            this.describe1 = message;
            return this;
        }

        public Builder setDescribe2(String message) {
            this.describe2 = message;
            return this;
        }

        /**
         * Any value other than -1 is applied in create().
         */
        public Builder setHighlightColor(int color) {
            this.highLightColor = color;
            return this;
        }

        /**
         * Span version; create() uses it only if the String describe1 is empty.
         */
        public Builder setDescribe1(SpannableString message) {
            this.describeSpan1 = message;
            return this;
        }

        /**
         * Used only if the String describe2 is empty; clickable spans work in this message.
         */
        public Builder setDescribe2(SpannableString message) {
            this.describeSpan2 = message;
            return this;
        }

        /**
         * Set the Dialog remind from String
         *
         * @param message
         * @return
         */
        public Builder setRemind(String message) {
            this.remind = message;
            return this;
        }

        public Builder setRemind(SpannableString message) {
            this.remindSpan = message;
            return this;
        }

        /**
         * A null or empty value hides the confirm button.
         */
        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        /**
         * A null or empty value hides the cancel button and its spacer.
         */
        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder setConfirmOnClickListener(OnClickListener listener) {
            this.confirmOnClickListener = listener;
            return this;
        }

        public Builder setCancelOnClickListener(OnClickListener listener) {
            this.cancelOnClickListener = listener;
            return this;
        }

        /**
         * Important advice at the bottom
         */
        public Builder setAdvice(String advice) {
            this.advice = advice;
            return this;
        }

        public Builder showDaoyuAd() {
            showDaoyuAd = true;
            return this;
        }
        /**
         * 是否显示关闭
         */
        public Builder showCloseBtn(boolean showClose) {
            this.showClose = showClose;
            return this;
        }
    }
}
