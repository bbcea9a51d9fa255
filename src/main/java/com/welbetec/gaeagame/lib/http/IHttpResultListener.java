/*
 * Callback for a text answer; a failure arrives as the exception object itself, not as a status
 * code.
 */
package com.welbetec.gaeagame.lib.http;

/**
 * The answer of a request made with a Bundle of parameters: the response text, or the exception
 * that stopped it (MalformedURLException, IOException, HttpException or another).
 */
public interface IHttpResultListener {
    void onComplete(String response);

    void onError(Exception e);
}
