/*
 * Folds an IResultListener answer into one onTaskFinished call, so a caller branches on isSuccess
 * and statusCode.
 */
package com.welbetec.gaeagame.base.android.http;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;

/**
 * A request's end in one call. On success: the answer's "code", "msg" and text. On failure: the
 * HTTP status (GaeaGame.SDK_SYSTERM_ERROR when no server answered) and the reason.
 */
public abstract class GaeaGameHttpListener implements IResultListener {

    public abstract void onTaskFinished(int statusCode, boolean isSuccess, String reason, String result);

    @Override
    public void onComplete(GaeaResponse response) {
        // isSuccess here only means an answer arrived; statusCode is the answer's own code, which
        // may still report an error.
        onTaskFinished(response.getCode(), true, response.getMessageCN(), response.getResponseString());
    }

    @Override
    public void onException(Exception e) {
        int status = e instanceof HttpException ? ((HttpException) e).getExceptionCode() : GaeaGame.SDK_SYSTERM_ERROR;
        // Without an answer there is no text, so result is null; reason may be null too.
        onTaskFinished(status, false, e.getMessage(), null);
    }
}
