/*
 * A single callback that a tips dialog calls from its OK button.
 */
package com.welbetec.gaeagame.base.android;

/**
 * Hears that a tips dialog was closed with its button.
 */
public interface GaeaGameTipsDialogListener {
    void onComplete();
}
