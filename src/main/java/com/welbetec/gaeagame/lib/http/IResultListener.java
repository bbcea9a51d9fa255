/*
 * Callback for a parsed answer; checking the response's code and msg is left to the receiver.
 */
package com.welbetec.gaeagame.lib.http;

/**
 * The answer of a request made with a map of parameters: the parsed response, or the exception
 * that stopped it (including a JSONException for an answer that is not JSON).
 */
public interface IResultListener {
    void onComplete(GaeaResponse response);

    void onException(Exception e);
}
