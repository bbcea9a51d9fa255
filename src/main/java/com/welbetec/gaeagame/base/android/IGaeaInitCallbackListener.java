/*
 * Receives an init's result; onFinish turns the SDK's text code into one of the two other calls.
 */
package com.welbetec.gaeagame.base.android;

/**
 * The result of an init: the SDK's own (onFinish) or a pay channel's (onSuccess / onFail).
 */
public interface IGaeaInitCallbackListener {
    void onSuccess(String message);

    void onFail(int code, String message);

    /**
     * The SDK init's answer: code "1" is a success, any other code a failure with the server's
     * message.
     */
    default void onFinish(String code, String message) {
        if ("1".equals(code)) {
            onSuccess(message);
        } else {
            // Any other code is parsed as an int, so "0" gives onFail(0, message), and non-numeric
            // text throws NumberFormatException.
            onFail(Integer.parseInt(code), message);
        }
    }
}
