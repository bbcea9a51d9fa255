/*
 * Builds the pay-method screen's intent on a background thread and starts the screen on the main
 * thread in onPostExecute. As an AsyncTask it is executed from the main thread. One context is
 * used both to build the intent and to start it. A failure to start the screen becomes onError(-1,
 * message) on the listener passed in.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Goes on with a pay that no single channel takes (PAY_CHANNEL names several channels, so the pay
 * info's channel is "mulpay"): once the pay server's good info has put the price and currency in
 * the pay info, it opens the pay-method screen (GaeaGamePurchaseActivity) with it, on the main
 * thread, as the good info answers on its request thread. The channel picked there ends the pay
 * and answers GaeaGamePay's pay listener; the listener given here hears an error when the screen
 * cannot be opened.
 */
public class QueryOrderAsynTask extends AsyncTask<Void, Void, Intent> {
    private static final String TAG = "QueryOrderAsynTask";

    private final GaeaGamePayInfo gaeaPayInfo;
    private final IGaeaPayCallbackListener gaeaPayListener;
    private final Context context;

    public QueryOrderAsynTask(GaeaGamePayInfo gaeaPayInfo, IGaeaPayCallbackListener gaeaPayListener, Context context) {
        this.gaeaPayInfo = gaeaPayInfo;
        this.gaeaPayListener = gaeaPayListener;
        this.context = context;
    }

    /**
     * The pay-method screen's intent, carrying the pay info under the "gaeaPayInfo" extra.
     */
    @Override
    protected Intent doInBackground(Void... params) {
        GaeaLog.i(TAG, "order: " + gaeaPayInfo);
        // No network work happens here; the background step only builds the intent.
        Intent intent = new Intent(context, GaeaGamePurchaseActivity.class);
        intent.putExtra("gaeaPayInfo", gaeaPayInfo);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        try {
            // Any exception from starting the screen, such as an activity missing from the
            // manifest, is caught. It is reported with code -1 and the exception's message, which
            // may be null.
            context.startActivity(intent);
        } catch (Exception e) {
            GaeaLog.e(TAG, "pay-method screen: " + e.getMessage());
            gaeaPayListener.onError(-1, e.getMessage());
        }
    }
}
