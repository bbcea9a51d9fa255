/*
 * Blocks overlapping payments with the static mAsyncInProgress flag and relays a payment's final
 * result to the caller's handler stored when the payment started. handleResult clears the flag
 * before relaying.
 */
package com.galmera.ghomecore.pay;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi.ResultHandler;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.Map;

public class PayInternalHandler {

    final static String TAG = "GHome-GHCore-PayInternalHandler";

    /**
     * Static and public, so GModePay.destrory and every instance read and reset the same flag.
     */
    public static boolean mAsyncInProgress = false;
    ResultHandler myHandler = null;

    boolean payStartAsync(ResultHandler pHandler) {
        Log.debug(TAG, "payStartAsync");

        if (mAsyncInProgress) {
            return false;
        } else {
            myHandler = pHandler;
            mAsyncInProgress = true;
            return true;
        }
    }

    public void payEndAsync() {
        Log.debug(TAG, "payEndAsync");
        mAsyncInProgress = false;
    }

    public boolean canPayStart(ResultHandler resultHandler) {
        Log.debug(TAG, "canPayStart");
        // On refusal the caller gets -10869505 with its ErrorCode message and a null map.
        if (payStartAsync(resultHandler) == false) {
            // 重置进行中状态，并告知调用方本次支付被拒绝
            payEndAsync();

            if(resultHandler != null) {
                resultHandler.handleResult(-10869505, ErrorCode
                        .getErrMsg(-10869505), null);
            }

            return false;
        } else {
            return true;
        }
    }

    public void handleResult(int result, String errorMsg,
                             Map<String, String> ret) {
        payEndAsync();

        if(myHandler != null) {
            myHandler.handleResult(result, errorMsg, ret);
        }
    }

}
