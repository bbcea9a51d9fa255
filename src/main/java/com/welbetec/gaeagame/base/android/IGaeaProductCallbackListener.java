/*
 * Two outcomes of a store product lookup; only onSuccess carries product data.
 */
package com.welbetec.gaeagame.base.android;

/**
 * The store's product information: a JSON array of the products found, or the failure.
 */
public interface IGaeaProductCallbackListener {
    void onSuccess(String productJson);

    void onError(int code, String message);
}
