/*
 * Two-call answer to an SDK server request. Stub adapts the request layer's IResultListener calls
 * to it, so a caller extends Stub and writes only onSuccess and onError.
 */
package com.welbetec.gaeagame.base.android;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.welbetec.gaeagame.base.android.constant.GaeaResultCode;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;

/**
 * The answer of a request to the SDK server: the answer's text when its code is 1 (success), else
 * the kind of failure with the server's code or the HTTP status.
 */
public interface IGaeaResponseListener {
    void onSuccess(String response);

    /**
     * id is the server's code for SERVER_ERROR, the HTTP status for HTTP_ERROR, and 0 for
     * REQUEST_ERROR.
     */
    void onError(GaeaResultCode resultCode, int id, String msg);

    /**
     * Takes a GaeaGameNetUtils.asyncRequest answer and passes it on as onSuccess or onError.
     */
    abstract class Stub implements IGaeaResponseListener, IResultListener {
        @Override
        public void onComplete(GaeaResponse response) {
            if (response.getCode() == 1) {
                onSuccess(response.getResponseString());
            } else {
                // An answer with code 1005, for example, becomes onError(SERVER_ERROR, 1005, its
                // getMessageCN text).
                onError(GaeaResultCode.SERVER_ERROR, response.getCode(), response.getMessageCN());
            }
        }

        @Override
        public void onException(Exception e) {
            if (e instanceof HttpException) {
                onError(GaeaResultCode.HTTP_ERROR, ((HttpException) e).getExceptionCode(), e.getMessage());
            } else {
                // Any other exception has no status to pass, so id is 0, and msg may be null.
                onError(GaeaResultCode.REQUEST_ERROR, 0, e.getMessage());
            }
        }
    }
}
