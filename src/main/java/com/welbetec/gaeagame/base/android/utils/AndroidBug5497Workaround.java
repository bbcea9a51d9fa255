/*
 * Keeps a full-screen page's content above the soft keyboard by matching the content child's
 * height to the window's visible height on every layout pass.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen window does not shrink for the soft keyboard (Android issue 5497), so a page's
 * input fields end up under it. This fits the content's child to the visible part of the window
 * each time the layout changes.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    /**
     * Starts fitting the first child of the content; call it after the child is added.
     */
    public static void assistActivity(FrameLayout content) {
        // The instance is not stored; the layout listener it registers keeps it reachable.
        new AndroidBug5497Workaround(content);
    }

    private AndroidBug5497Workaround(FrameLayout content) {
        // The content must already have a child at index 0 with FrameLayout.LayoutParams, or these
        // lines fail.
        childOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // usableHeightPrevious starts at 0, so the first layout sets a height. Later layouts do
        // nothing until the visible height changes.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap of more than a quarter of the root height counts as the keyboard. With root
            // 2000 and visible 1200, the gap of 800 exceeds 500, so the height becomes 1200. With
            // visible 1900, the gap is 100, so the height becomes 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // The keyboard is up.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
