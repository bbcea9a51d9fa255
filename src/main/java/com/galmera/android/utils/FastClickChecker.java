/*
 * Treats a call within one second of the last accepted call as a fast click; only accepted calls
 * update the timestamp.
 */
package com.galmera.android.utils;

/**
 * 检测快速连续点击
 */
public class FastClickChecker {
    private static final long FAST_CLICK_INTERVAL = 1000L;
    private long lastClickTime;

    public boolean isFastClick() {
        boolean isFastClick = false;
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastClickTime;
        // A negative interval, as when the clock is set back, counts as accepted and resets the
        // timestamp.
        if (interval >=0 && interval <= FAST_CLICK_INTERVAL) {
            isFastClick = true;
        }
        else {
            lastClickTime = currentTime;
        }
        return isFastClick;
    }
}
