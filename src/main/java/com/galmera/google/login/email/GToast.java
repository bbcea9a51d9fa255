/*
 * Shows a custom-layout toast and keeps at most one on screen. showToast cancels the toast held in
 * the static gToast, inflates the "g_ghome_toast" layout, and can shift it sideways by half the
 * system navigation bar height. Some static helpers read display metrics from the window manager.
 */
package com.galmera.google.login.email;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.util.ResourceFinder;

public class GToast extends Toast {
    private static final String TAG = "GHome-GToast";
    /**
     * The last shown toast, kept so the next showToast can cancel it before replacing it.
     */
    private static GToast gToast;

    public GToast(Context context) {
        super(context);
    }

    private static void cancelToast() {
        if (gToast != null) {
            gToast.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    public static void showToast(final Context context, CharSequence text, boolean needZero) {
        // The application context is used for both inflating and the toast, so a finishing
        // activity is not held.
        final Context mContext = context.getApplicationContext();
        // Cancelling first stops toasts from queueing when showToast is called in quick
        // succession.
        cancelToast();
        gToast = new GToast(mContext);
        View view = LayoutInflater.from(mContext).inflate(ResourceFinder.getLayoutId(mContext, "g_ghome_toast"), null);
        TextView textView = view.findViewById(ResourceFinder.getId(mContext, "toast_show"));
        textView.setText(text);
        gToast.setView(view);
        int offset = 0;
        // With needZero and a 96 px navigation bar, offset is 48 and gravity gets x -48, y 70;
        // without needZero x stays 0.
        if (needZero) offset = getNavigationBarHeight(mContext) / 2;
        Log.debug(TAG, offset + "");
        gToast.setGravity(Gravity.CENTER, -offset, 70);
        gToast.setDuration(Toast.LENGTH_SHORT);
        gToast.show();
    }

    public static int getHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getRealHeight(Activity activity) {
        Display display = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        // Looks up the platform's navigation_bar_height dimen by name; if the identifier is
        // missing (id 0), the height is 0, so no shift is applied.
        int id = resources.getIdentifier("navigation_bar_height",
                "dimen",
                "android");
        //获取NavigationBar的高度
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
