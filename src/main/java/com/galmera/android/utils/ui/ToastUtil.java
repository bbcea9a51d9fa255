/*
 * Shows toasts in two ways: directly with a new short toast, or through a main-thread handler that
 * reuses one shared toast, so a later message replaces the text of the earlier one.
 */
package com.galmera.android.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static final Object synObj = new Object();

    public static void showMessage(Context act, String msg) {
        if (act == null || act.getApplicationContext() == null) {
            return;
        }
        // The application context is used instead of the caller's context, and a null context
        // returns without showing anything.
        Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(final Context context, final String msg,
                                   final int len) {
        // Posting to the main looper lets this overload be called from any thread, and the lock
        // guards the shared toast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(len);
                        toast.show();
                    } else if (context != null) {
                        toast = Toast.makeText(context, msg, len);
                        toast.show();
                    }
                }
            }
        });
    }
}
