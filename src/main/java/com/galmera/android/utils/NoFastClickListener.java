/*
 * Forwards a click to onNoFastClick only if this instance's own FastClickChecker accepts it, so
 * clicks within a second of the last forwarded one are dropped.
 */
package com.galmera.android.utils;

import android.view.View;

/**
 * 限制连续点击的click实现
 */
public abstract class NoFastClickListener implements View.OnClickListener {
    private FastClickChecker checker = new FastClickChecker();

    @Override public void onClick(View v) {
        boolean isFastClick = checker.isFastClick();
        if (!isFastClick) {
            onNoFastClick(v);
        }
    }

    public abstract void onNoFastClick(View v);
}
