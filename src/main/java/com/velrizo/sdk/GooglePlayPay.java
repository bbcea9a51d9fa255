/*
 * Bridges the core payment interface GHCApi.IGPay to a GooglePlayPayImpl held in mGooglePlayPay.
 * initial, afterLoginQuery and pay each check that field. When it is null they report -10869510 to
 * a non-null handler, with an api_return_msg naming the method and suffix 1000005, and return;
 * otherwise they forward to the implementation. afterLoginQuery and payPrepare both run the
 * implementation's inventory query, and pay records the product id for onActivityResult's log.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.HashMap;

public class GooglePlayPay implements GHCApi.IGPay {

    static final String TAG = "GHome-GooglePlayPay";

    GooglePlayPayImpl mGooglePlayPay = new GooglePlayPayImpl();
    /**
     * Last product id passed to pay; read only by the onActivityResult log line.
     */
    private String productId;

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "initial");
        if(mGooglePlayPay == null) {
            // With a null handler the missing implementation goes unreported and the method just
            // returns.
            if(resultHandler != null) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("api_return_msg", "initial:mGooglePlayPay is null");
                resultHandler.handleResult(-10869510,
                        ErrorCode.getErrMsg(-10869510) + "!(1x1000005)",
                        data);
            }
            return;
        }
        mGooglePlayPay.initial(activity, resultHandler);
    }

    @Override
    public void afterLoginQuery(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "afterLoginQuery");
        if(mGooglePlayPay == null) {
            if(resultHandler != null) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("api_return_msg", "afterLoginQuery:mGooglePlayPay is null");
                resultHandler.handleResult(-10869510,
                        ErrorCode.getErrMsg(-10869510) + "!(1x1000005)",
                        data);
            }
            return;
        }
        mGooglePlayPay.queryInventoryAsync(resultHandler);
    }

    @Override
    public void pay(Activity activity, String orderId, String areaId,
                    String productId, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "pay");
        // Recorded before the null check, so it changes even when the purchase cannot start.
        this.productId = productId;
        if(mGooglePlayPay == null) {
            if(resultHandler != null) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("api_return_msg", "pay:mGooglePlayPay is null");
                resultHandler.handleResult(-10869510,
                        ErrorCode.getErrMsg(-10869510) + "!(1x1000005)",
                        data);
            }
            return;
        }
        mGooglePlayPay.payGoogle(activity, orderId, areaId, productId, resultHandler);
    }

    @Override
    public void destroy(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "destory");
        // With no implementation, destroy does nothing and never calls resultHandler.
        if(mGooglePlayPay != null) {
            mGooglePlayPay.destrory(activity, resultHandler);
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode,
                                    int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult>>>productId:"+productId);
        // Returns false for every request code and result.
        return false;
    }

    @Override
    public void payPrepare(Activity activity, final GHCApi.ResultHandler resultHandler) {
        // Unlike the other entry points, payPrepare rejects a null handler or activity with
        // IllegalArgumentException instead of reporting through the handler.
        if(resultHandler == null || activity == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // With no implementation it returns without calling resultHandler.
        if (null != mGooglePlayPay) {
            mGooglePlayPay.queryInventoryAsync(resultHandler);
        }
    }

    @Override
    public String GetPayType() {
        // Fixed name identifying this payment type.
        return "GooglePlayPay";
    }

}
