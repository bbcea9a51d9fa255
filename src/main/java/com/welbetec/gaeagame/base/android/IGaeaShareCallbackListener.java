/*
 * Two endings of a share; the code passed to onError tells a cancel from a failure.
 */
package com.welbetec.gaeagame.base.android;

/**
 * The end of a share, for the game: what was shared, or an error code of GaeaGameShare
 * (SHARE_CANCEL, SHARE_ERROR, ...) and its reason.
 */
public interface IGaeaShareCallbackListener {
    void onSuccess(String result);

    void onError(int code, String message);
}
