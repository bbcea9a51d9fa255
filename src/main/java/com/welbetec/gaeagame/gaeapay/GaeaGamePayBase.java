/*
 * Base state for a payment channel: a weakly held activity, the channel's key, and a purchasing
 * flag. That flag decides whether ending a flow reports to the game. startPurCharse and
 * onActivityResult set it, startReplacementOrders clears it, and finish reads and resets it, so
 * each purchase reports its outcome at most once. finish always dismisses the progress dialog,
 * whether or not a listener is told.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;

/**
 * What every pay channel shares. GaeaGamePay makes a channel by reflection with the activity and
 * the channel name; the channel overrides the entry points, calling these first, and ends each
 * flow with finish.
 */
public class GaeaGamePayBase {
    private static final String TAG = "GaeaGamePayBase";

    /** The activity the pay runs from; held weakly, as the flow outlives calls into it. */
    protected WeakReference<Activity> mActivity;
    /**
     * Only logged here, so each log line shows which channel wrote it.
     */
    private final String keyForInit;
    /** True while this channel runs a purchase that the game's pay listener waits for. */
    private boolean purchasing;

    public GaeaGamePayBase(Activity activity, String keyForInit) {
        // The activity can be collected once nothing else holds it, so subclasses must check get()
        // for null.
        this.mActivity = new WeakReference<Activity>(activity);
        this.keyForInit = keyForInit;
    }

    /**
     * A purchase starts: its end answers the game's pay listener.
     */
    public void startPurCharse(GaeaGamePayInfo gaeaPayInfo) {
        GaeaLog.i(TAG, "startPurCharse " + keyForInit + ": " + gaeaPayInfo);
        purchasing = true;
    }

    /**
     * A replacement run (purchases paid earlier but not delivered) starts: no game call waits
     * for it, so its end answers no pay listener.
     */
    public void startReplacementOrders() {
        GaeaLog.i(TAG, "startReplacementOrders " + keyForInit);
        purchasing = false;
    }

    /**
     * The result of a pay screen that this channel opened for a purchase: its end answers the
     * game's pay listener.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        GaeaLog.i(TAG, "onActivityResult " + keyForInit + " (" + requestCode + "," + resultCode + ")");
        purchasing = true;
    }

    /**
     * Ends a flow: closes the loading dialog and, for a purchase, answers GaeaGamePay's pay
     * listener: 4001 paid, 4003 cancelled by the user, any other code a failure.
     */
    public void finish(int code, String message) {
        GaeaLog.i(TAG, "finish " + keyForInit + ", code: " + code + ", message: " + message);
        GaeaGameUtil.dismissProgressDialog();
        IGaeaPayCallbackListener listener = GaeaGamePay.gaeaPayListener;
        // A finish while the flag is clear only closes the dialog. That covers a second finish for
        // the same purchase or one after a replacement run. With no listener set, the flag stays
        // true.
        if (!purchasing || listener == null) {
            return;
        }
        // Clearing the flag before calling the listener means a finish triggered again from inside
        // the callback does not report twice.
        purchasing = false;
        // For example, finish(4001, m) calls onSuccess(m), while finish(4002, m) falls through to
        // onError(4002, m).
        if (code == 4001) {
            listener.onSuccess(message);
        } else if (code == 4003) {
            listener.onCancel(message);
        } else {
            listener.onError(code, message);
        }
    }
}
