/*
 * Three endings of a pay flow; only onError also carries a numeric code.
 */
package com.welbetec.gaeagame.base.android;

/**
 * The end of a pay flow, as the game hears it: paid, cancelled by the user, or failed.
 */
public interface IGaeaPayCallbackListener {
    void onSuccess(String message);

    void onCancel(String message);

    void onError(int code, String message);
}
