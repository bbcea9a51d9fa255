/*
 * Callback for scheduling results: code 0 on success, negative on failure.
 */
package com.velrizo.google.gpush;

public interface GPushListener {
    void onResult(int resultCode, String resultStr, NotifyObject notifyObject);
}
