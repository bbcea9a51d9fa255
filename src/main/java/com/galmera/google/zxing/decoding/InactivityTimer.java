/*
 * Finishes the given activity once five minutes pass with no call to onActivity. Each call cancels
 * the pending finish and schedules a new one on the main looper, and shutdown cancels it without
 * scheduling another.
 */
package com.galmera.google.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a decode, so a forgotten scanner does not keep
 * the camera running.
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(Activity activity) {
        this.finisher = activity::finish;
        onActivity();
    }

    public void onActivity() {
        // Removing first keeps just one pending finish, so the delay always counts from the latest
        // call.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
