package com.welbetec.gaeagame.base.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbetec.gaeagame.base.android.GaeaGame;

import java.lang.ref.WeakReference;

/**
 * Keeps the SDK's main-thread handler (GaeaGameHandlerManageUtil$1, which does the UI work that
 * messages ask for) and the loading dialog it shows.
 * <p>
 * This class holds no anonymous class: javac would name it GaeaGameHandlerManageUtil$1, the
 * handler's own name.
 */
public class GaeaGameHandlerManageUtil {
    static final String TAG = "GaeaGameHandlerManageUtil";

    public static Handler GaeaGame_Handler;

    /** The loading dialog on screen, or null. */
    static Dialog loadingDialog;

    /**
     * Makes the handler for this context; it is also GaeaGame.GaeaGameHandler.
     */
    public static void GaeaGame_HandlerManage(Context context) {
        GaeaGame_Handler = new GaeaGameHandlerManageUtil$1(Looper.getMainLooper(), new WeakReference<Context>(context));
        GaeaGame.GaeaGameHandler = GaeaGame_Handler;
    }

    /**
     * Drops the handler's pending messages and closes the loading dialog.
     */
    public static void onDestroy() {
        if (GaeaGame_Handler != null) {
            GaeaGame_Handler.removeCallbacksAndMessages(null);
            GaeaGame_Handler = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
