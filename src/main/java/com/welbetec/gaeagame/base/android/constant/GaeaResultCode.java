package com.welbetec.gaeagame.base.android.constant;

/**
 * Why a request to the SDK server failed (IGaeaResponseListener.onError).
 */
public enum GaeaResultCode {
    /** The server answered with a code other than 1; the code and the server's message go along. */
    SERVER_ERROR,
    /** The server answered with an HTTP status outside 2xx; the status goes along. */
    HTTP_ERROR,
    /** No usable answer: the request could not be sent or read, or its text was not JSON. */
    REQUEST_ERROR
}
