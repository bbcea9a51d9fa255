/*
 * Adapts the request layer's IHttpResultListener to two calls, reducing any failure to either an
 * HTTP status or a network error.
 */
package com.welbetec.gaeagame.base.android.utils;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;

import java.net.HttpURLConnection;

/**
 * A request's answer with its HTTP status (the server's error text for a status outside 2xx), or
 * onNetError when no server answered. Calls come on the request's thread.
 */
public abstract class GaeaGameAsyncRequestListener implements IHttpResultListener {

    public abstract void onResult(int responseCode, String response);

    public abstract void onNetError();

    @Override
    public void onComplete(String response) {
        // onComplete carries no status, so every body is reported with 200.
        onResult(HttpURLConnection.HTTP_OK, response);
    }

    @Override
    public void onError(Exception e) {
        // Only an HttpException with a positive code counts as an answer. Code 404 gives
        // onResult(404, message), while any other exception, or a code of 0, gives onNetError.
        if (e instanceof HttpException && ((HttpException) e).getExceptionCode() > 0) {
            onResult(((HttpException) e).getExceptionCode(), e.getMessage());
        } else {
            onNetError();
        }
    }
}
