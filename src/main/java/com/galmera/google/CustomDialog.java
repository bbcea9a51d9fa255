/*
 * Provides a modal dialog with a title, a description and up to two buttons, built through the
 * nested Builder. Callers set texts and listeners on the Builder, then create() sets the layout,
 * hides every view whose text is null or empty, and wires clicks to the listeners. The dialog
 * cannot be cancelled by back or an outside touch, and clicks never dismiss it by themselves, so a
 * listener has to. create() also posts a delayed task that sizes a background view to match the
 * content view.
 */
package com.galmera.google;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.ghomecore.util.ResourceFinder;

/**
 * 自定义dialog
 */
public class CustomDialog extends Dialog {
    private static final String TAG = "GHome-CustomDialog";
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Stores settings until create() reads them; text changes made after create() do not reach the
     * dialog already built.
     */
    public static class Builder {

        private DialogOnClickListener leftOnClickListener;
        private DialogOnClickListener rightOnClickListener;
        private String title;
        private String descript;
        private String leftString;
        private String rightString;

        private CustomDialog dialog;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialog create() {
            // The style and layout are found by their names at run time, so renaming either
            // resource breaks creation.
            this.dialog = new CustomDialog(this.context, ResourceHelper.getId(this.context, "R.style.GLCustomDialog"));
            Log.d(TAG, "style = "+ResourceHelper.getId(this.context, "R.style.GLCustomDialog"));
            this.dialog.setContentView(ResourceHelper.getId(this.context, "R.layout.g_ghome_custom_dialog"));
            // Both flags are needed: the first stops outside touches from closing the dialog, the
            // second stops the back key.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);

            TextView title = (TextView) dialog.findViewById(ResourceHelper.getId(this.context, "R.id.tv_custom_dialog_title"));
            // TextUtils.isEmpty treats null and "" alike, so an unset title hides its view instead
            // of showing blank space.
            if (!TextUtils.isEmpty(this.title)) {
                title.setText(this.title);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView descript = (TextView) dialog.findViewById(ResourceHelper.getId(this.context, "R.id.tv_custom_dialog_descript"));
            if (!TextUtils.isEmpty(this.descript)) {
                descript.setText(this.descript);
                descript.setVisibility(View.VISIBLE);
            } else {
                descript.setVisibility(View.GONE);
            }

            TextView leftString = (TextView) dialog.findViewById(ResourceHelper.getId(this.context, "R.id.tv_custom_dialog_left"));
            // The divider is hidden whenever either button is hidden, so it shows only when both
            // buttons show.
            View line = dialog.findViewById(ResourceHelper.getId(this.context, "R.id.tv_custom_dialog_line"));
            if (!TextUtils.isEmpty(this.leftString)) {
                leftString.setText(this.leftString);
                leftString.setVisibility(View.VISIBLE);
            } else {
                leftString.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            TextView rightString = (TextView) dialog.findViewById(ResourceHelper.getId(this.context, "R.id.tv_custom_dialog_right"));
            if (!TextUtils.isEmpty(this.rightString)) {
                rightString.setText(this.rightString);
                rightString.setVisibility(View.VISIBLE);
            } else {
                rightString.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            // Without a listener the button has no click handler. Handlers read the listener and
            // dialog fields at click time, so a second create() call makes earlier buttons pass
            // the newer dialog, and a later null listener throws on click.
            if (leftOnClickListener != null) {
                leftString.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftOnClickListener.onClick(dialog, v);
                    }
                });
            }
            if (rightOnClickListener != null) {
                rightString.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightOnClickListener.onClick(dialog, v);
                    }
                });
            }

            // 布局完成后，让背景视图与对话框内容视图尺寸一致
            final View dialogView = dialog.findViewById(ResourceFinder.getId(this.context, "view_custom_dialog"));;
            // At create() the views are not measured yet, so the sizes are read 64 ms later on the
            // main thread. If the dialog has not been shown and laid out by then, both sizes are
            // 0.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The new params replace any rules or margins the background view had, keeping
                    // only the copied width and height.
                    RelativeLayout.LayoutParams params = 
                            new RelativeLayout.LayoutParams(dialogView.getWidth(), dialogView.getHeight());
                    dialog.findViewById(ResourceFinder.getId(context, "view_custom_dialog_bg")).setLayoutParams(params);
                }
            }, 64);
            return this.dialog;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescript(String descript) {
            this.descript = descript;
            return this;
        }

        public Builder setLeftString(String leftString) {
            this.leftString = leftString;
            return this;
        }

        public Builder setRightString(String rightString) {
            this.rightString = rightString;
            return this;
        }

        public Builder setLeftOnClickListener(DialogOnClickListener leftOnClickListener) {
            this.leftOnClickListener = leftOnClickListener;
            return this;
        }

        public Builder setRightOnClickListener(DialogOnClickListener rightOnClickListener) {
            this.rightOnClickListener = rightOnClickListener;
            return this;
        }
    }

    /**
     * Receives the dialog as well as the clicked view, so the handler can dismiss the dialog
     * itself.
     */
    public interface DialogOnClickListener {
        void onClick(Dialog dialog, View view);
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, so 15 dp at density 1.5 gives
     * 22.5 + 0.5 = 23 px; for negative inputs truncation goes toward zero, so this rounding holds
     * only for non-negative values.
     */
    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
