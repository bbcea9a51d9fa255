/*
 * Fronts one payment gateway (IGPay). initial records the activity and hands initialization to
 * GModePayImpl. pay first asks a PayInternalHandler whether a payment may start, then runs the
 * prepare-and-pay flow with that handler collecting the result. The activity and the gateway are
 * held only through SoftReferences, so get() may return null once the garbage collector clears
 * them. destrory resets the shared in-progress flag so that later payments can start.
 */
package com.galmera.ghomecore.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi.IGPay;
import com.galmera.ghomecore.api.GHCApi.ResultHandler;

import java.lang.ref.SoftReference;
import java.util.Map;

public class GModePay {
    private final static String TAG = "GHome-GHCore-GModePay";
    private final GModePayImpl mGModePayImpl = new GModePayImpl();
    /**
     * Set only in initial, and read by onActivityResult, so initial must run first or mActivity is
     * null when a result arrives.
     */
    private SoftReference<Activity> mActivity;
    private final SoftReference<IGPay> mGPay;
    private PayInternalHandler mPayHandler = null;

    public GModePay(IGPay aInPay) {
        mGPay = new SoftReference<IGPay>(aInPay);
    }

    public void initial(Activity activity, final ResultHandler handler) {
        Log.debug(TAG, "initial");

        mActivity = new SoftReference<Activity>(activity);
        if (mPayHandler == null) {
            mPayHandler = new PayInternalHandler();
        }
        mGModePayImpl.initial(mActivity.get(), mGPay.get(),
                new ResultHandler() {

                    @Override
                    public void handleResult(int result, String type,
                                             Map<String, String> data) {
                        Log.debug(TAG, "init code " + result);
                        if(handler != null)
                            handler.handleResult(result, type, data);
                    }
                });
    }

    public void afterLoginResumePay(final Activity cctx, final ResultHandler resultHandler) {
        Log.debug(TAG, "pay");
        mGPay.get().afterLoginQuery(cctx, resultHandler);

    }

    public void pay(final Activity cctx, final String traceNo, String areaId, String productId, int orderType, final String ext, final ResultHandler aHandler) {
        Log.debug(TAG, "pay");

        if (mPayHandler == null) {
            mPayHandler = new PayInternalHandler();
        }

        // A false answer means another payment is in progress; canPayStart has already reported
        // this to aHandler, so nothing more happens here.
        if (mPayHandler.canPayStart(aHandler) == true) {
            mGModePayImpl.pay(cctx, traceNo, areaId, productId, orderType, ext, mGPay.get(), mPayHandler);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult");
        return mGPay.get().onActivityResult(mActivity.get(), requestCode, resultCode, data);
    }

    public void destrory(Activity cctx, final ResultHandler resultHandler) {

        Log.debug(TAG, "destory");
        // Gateway teardown is skipped when either argument is null, but the pay handler below is
        // still reset.
        if(cctx != null && resultHandler != null) {
            mGModePayImpl.destrory(cctx, mGPay.get(), resultHandler);
        }

        if (mPayHandler != null) {
            PayInternalHandler.mAsyncInProgress = false;
            mPayHandler = null;
        }
    };
}
