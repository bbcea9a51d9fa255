/*
 * Splits an IResultListener answer into onResponse or onFailure, so a caller writes only those two
 * methods.
 */
package com.welbetec.gaeagame.base.android.callback;

import com.welbetec.gaeagame.base.android.GaeaGameConstant;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;

/**
 * A server request's answer in two calls: the answer's text when its "code" says success, else the
 * reason (the answer's "msg", or the message of the exception that stopped the request). Both come
 * on the request's thread.
 */
public abstract class GaeaGameResultCallback implements IResultListener {

    public abstract void onResponse(String content);

    public abstract void onFailure(String content);

    @Override
    public void onComplete(GaeaResponse response) {
        // Only a code equal to GaeaGameConstant.HTTP_SUCCESS_CODE counts as success. Any other
        // code goes to onFailure with the answer's message, and the answer's text is dropped.
        if (response.getCode() == GaeaGameConstant.HTTP_SUCCESS_CODE) {
            onResponse(response.getResponseString());
        } else {
            onFailure(response.getMessageCN());
        }
    }

    @Override
    public void onException(Exception e) {
        // getMessage can be null, so onFailure may receive null here.
        onFailure(e.getMessage());
    }
}
