/*
 * Wraps the Google Play Billing client in a single shared manager. init builds a BillingClient
 * that reports purchase results back to this object, then connects. SKU detail queries, purchase
 * flows, consumes and acknowledges are each wrapped in a Runnable and passed to
 * executeServiceRequest, which runs it at once when the client is ready, or connects first and
 * runs it after setup succeeds. Listeners passed in are stored in fields so connection failures,
 * and later purchase results arriving in onPurchasesUpdated, can reach them. queryPurchases never
 * reconnects; it collects in-app purchases and then, when subscriptions are supported,
 * subscription purchases. Until init has run, requests routed through executeServiceRequest do
 * nothing and never call their listener.
 */
package com.welbetec.gaeagame.googlepay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingManager";

    /**
     * Set by initiatePurchaseFlow and read in onPurchasesUpdated, so only the listener from the
     * most recent purchase flow receives results.
     */
    private GoogleBillingPurchaseUpdateListener mPurchaseUpdateListener;
    private GoogleBillingAcknowledgeListener mAcknowledgeListener;
    /**
     * These package-private listener fields hold the last listener passed to each operation, so
     * startServiceConnection can report a failed or dropped connection to it.
     */
    GoogleBillingQueryPurchasesListener mQueryPurchasesListener;
    GoogleBillingQuerySkuDetailsListener mQuerySkuDetailsListener;
    GoogleBillingConsumeListener mConsumeListener;
    GoogleBillingInitListener mInitListener;
    /**
     * Cleared by onDestroy so the next getInstance builds a fresh manager.
     */
    private static GoogleBillingManager mSingleton;
    /** Billing client */
    BillingClient mBillingClient;

    /**
     * Request codes passed through executeServiceRequest to startServiceConnection, which uses
     * them to pick the stored listener to notify when connecting fails.
     */
    private static final int BILLING_INIT_LISTENER = 1;
    private static final int BILLING_QUERYSDKDETAILS_LISTENER = 2;
    private static final int BILLING_PURCHASEUPDATE_LISTENER = 3;
    private static final int BILLING_CONSUME_LISTENER = 4;
    private static final int BILLING_QUERYPURCHASES_LISTENER = 5;
    private static final int BILLING_ACKNOWLEDGE_LISTENER = 6;
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;


    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building a manager.
     */
    public static GoogleBillingManager getInstance() {
        if (mSingleton == null) {
            synchronized (GoogleBillingManager.class) {
                if (mSingleton == null)
                {
                    mSingleton = new GoogleBillingManager();
                }
            }
        }
        return mSingleton;

    }

    /**
     * A null client means init has not run (or onDestroy cleared it): nothing runs and no listener
     * is told. A null runnable, as init passes, means connect only.
     */
    private void executeServiceRequest(Runnable runnable, int listener) {
        if (mBillingClient != null) {
            Log.d(TAG, "mBillingClient.isReady: " + mBillingClient.isReady());
            if (mBillingClient.isReady()) {
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                // The runnable is carried into the connection callback and runs only once setup
                // returns OK.
                startServiceConnection(runnable, listener);
            }
        }
    }

    private void startServiceConnection(final Runnable runnable,final int listener) {
        // Each call registers a new state listener, so the runnable and code captured here belong
        // to this one request.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect, only the stored listener matching the request code gets onFail
                // with ERROR; a code with no branch here, such as BILLING_ACKNOWLEDGE_LISTENER,
                // reports nothing.
                if(listener == BILLING_INIT_LISTENER) {
                    if(mInitListener != null)
                        mInitListener.onFail(BillingClient.BillingResponseCode.ERROR, "billing service disconnected");
                } else if(listener == BILLING_QUERYSDKDETAILS_LISTENER) {
                    if(mQuerySkuDetailsListener != null)
                        mQuerySkuDetailsListener.onFail(BillingClient.BillingResponseCode.ERROR, "billing service disconnected");
                } else if(listener == BILLING_PURCHASEUPDATE_LISTENER) {
                    if(mQueryPurchasesListener != null)
                        mQueryPurchasesListener.onFail(BillingClient.BillingResponseCode.ERROR, "billing service disconnected");
                } else if(listener == BILLING_CONSUME_LISTENER) {
                    if(mConsumeListener != null)
                        mConsumeListener.onFail(BillingClient.BillingResponseCode.ERROR, "billing service disconnected");
                } else if(listener == BILLING_QUERYPURCHASES_LISTENER) {
                    if(mQueryPurchasesListener != null)
                        mQueryPurchasesListener.onFail(BillingClient.BillingResponseCode.ERROR, "billing service disconnected");
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode()
                        + ", Response message: " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The queued request runs before the init listener hears onSuccess, so for a
                    // non-init code only the request's own callback reports the outcome.
                    if (runnable != null) {
                        runnable.run();
                    }
                    Log.e(TAG, "Google 支付初始化成功");
                    if(listener == BILLING_INIT_LISTENER) {
                        if(mInitListener != null)
                            mInitListener.onSuccess();
                    }

                } else {
                    // Setup failure forwards the real response code and debug message, unlike the
                    // disconnect path, which always sends ERROR.
                    if(listener == BILLING_INIT_LISTENER) {
                        if(mInitListener != null)
                            mInitListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } else if(listener == BILLING_QUERYSDKDETAILS_LISTENER) {
                        if(mQuerySkuDetailsListener != null)
                            mQuerySkuDetailsListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } else if(listener == BILLING_PURCHASEUPDATE_LISTENER) {
                        if(mQueryPurchasesListener != null)
                            mQueryPurchasesListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } else if(listener == BILLING_CONSUME_LISTENER) {
                        if(mConsumeListener != null)
                            mConsumeListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } else if(listener == BILLING_QUERYPURCHASES_LISTENER) {
                        if(mQueryPurchasesListener != null)
                            mQueryPurchasesListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }

                }
            }

        });
    }

    /**
     * The token is read before connecting, so purchase must be non-null even if the client never
     * connects.
     */
    public void acknowledgePurchase(Purchase purchase,final GoogleBillingAcknowledgeListener billingAcknowledgeListener) {
        mAcknowledgeListener = billingAcknowledgeListener;
        final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The callback uses the listener parameter rather than the field, so a later call
                // that replaces mAcknowledgeListener does not redirect this result.
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            billingAcknowledgeListener.onSuccess();
                        } else {
                            billingAcknowledgeListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            }
        },BILLING_ACKNOWLEDGE_LISTENER);
    }

    /**
     * Synchronous check: false when there is no client or when the feature query returns any code
     * other than OK.
     */
    public boolean areSubscriptionsSupported() {
        if(mBillingClient == null)return false;
        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: "
                    + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Consuming a purchase's token marks it used in Play, so the same in-app product can be bought
     * again; the outcome goes to the listener passed here.
     */
    public void consumeAsync(Purchase purchase,final GoogleBillingConsumeListener billingConsumeListener) {
        mConsumeListener = billingConsumeListener;
        final ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // As with acknowledge, the passed listener receives the result; the token given
                // back by Play is only logged.
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        Log.d(TAG, "consumeAsync purchaseToken: " + purchaseToken);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            billingConsumeListener.onSuccess();
                        } else {
                            billingConsumeListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            }
        },BILLING_CONSUME_LISTENER);
    }
    /**
     * Each call builds a new client and replaces mBillingClient, then starts connecting; the init
     * listener gets onSuccess or onFail from startServiceConnection.
     */
    public void init(Context context,GoogleBillingInitListener billingInitListener) {
        mInitListener = billingInitListener;
        // Using the application context keeps the client from holding onto an Activity that was
        // passed in.
        mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this).build();
        Log.d(TAG, "Starting setup.");
        // The new client is not yet connected, so this always goes through startServiceConnection.
        executeServiceRequest(null,BILLING_INIT_LISTENER);
    }

    /**
     * The purchase outcome is not returned here; Play delivers it later to onPurchasesUpdated,
     * which passes it to the listener stored below.
     */
    public void initiatePurchaseFlow(final Activity activity, final SkuDetails skuDetails,
                                     final String oldSku, final String purchaseToken, GoogleBillingPurchaseUpdateListener billingPurchaseUpdateListener) {
        mPurchaseUpdateListener = billingPurchaseUpdateListener;
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. skuDetails: " + skuDetails.getSku());
                BillingFlowParams.Builder partParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails);
                // Both oldSku and purchaseToken must be non-empty to turn the flow into a
                // subscription replacement; oldSku only gates this, since only the token goes into
                // the params.
                if (!TextUtils.isEmpty(oldSku) && !TextUtils.isEmpty(purchaseToken)) {
                    // DEFERRED proration keeps the old subscription active until its current
                    // period ends before the new one takes over.
                    BillingFlowParams.SubscriptionUpdateParams updateParams =
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(purchaseToken)
                                    .setReplaceProrationMode(
                                            BillingFlowParams.ProrationMode.DEFERRED)
                                    .build();
                    partParams.setSubscriptionUpdateParams(updateParams);
                }

                BillingFlowParams params = partParams.build();
                // The BillingResult returned by launchBillingFlow is not checked; launch errors
                // surface only if Play reports them through onPurchasesUpdated.
                mBillingClient.launchBillingFlow(activity, params);
            }
        };

        executeServiceRequest(purchaseFlowRequest,BILLING_PURCHASEUPDATE_LISTENER);
    }

    /**
     * Connection, client and singleton are released only when the client is ready; if it is null
     * or not connected, nothing changes.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy, Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
            mSingleton = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() : " + (purchases == null ? "purchases is null": purchases.size()));
        // To be safe, you should check for errors.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                // Each PURCHASED item triggers its own onSuccess, so a list with two purchased
                // items gives two calls; PENDING items produce no callback yet.
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.d(TAG, "purchase: " + purchase);
                        if(mPurchaseUpdateListener != null)
                            mPurchaseUpdateListener.onSuccess(purchase);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        //该支付正在处理中
                    }
                }
            } else {
                // An OK result with a null list still reports success, with a null purchase, so
                // the listener must handle null.
                if(mPurchaseUpdateListener != null)
                    mPurchaseUpdateListener.onSuccess(null);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            if(mPurchaseUpdateListener != null)
                mPurchaseUpdateListener.onCancel();
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            if(mPurchaseUpdateListener != null)
                mPurchaseUpdateListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    /**
     * Unlike the other requests, this does not reconnect: with no client or no connection, it
     * reports success with an empty list rather than failing.
     */
    public void queryPurchases(final GoogleBillingQueryPurchasesListener billingQueryPurchasesListener) {
        final List<Purchase> purchases = new ArrayList<>();

        if (mBillingClient == null || !mBillingClient.isReady()) {
            billingQueryPurchasesListener.onSuccess(purchases);
            return;
        }


        // Start time for the elapsed-time log, measured across both async queries.
        final long time = System.currentTimeMillis();

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        // In-app purchases are queried first; the shared final list is filled across this callback
        // and the nested subscription callback.
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchases.addAll(list);

                    // Subscriptions are queried only after the in-app query succeeds; if the
                    // feature is unsupported, the in-app results are returned alone.
                    if (areSubscriptionsSupported()) {
                        QueryPurchasesParams queryPurchasesParamsSub = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS).build();
                        mBillingClient.queryPurchasesAsync(queryPurchasesParamsSub, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                                // A failed subscription query is not reported: the listener still
                                // gets onSuccess with only the in-app purchases collected so far.
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    purchases.addAll(list);
                                }
                                Log.d(TAG, "Querying purchases elapsed time: "
                                        + (System.currentTimeMillis() - time) + "ms");

                                billingQueryPurchasesListener.onSuccess(purchases);
                            }
                        });
                    } else {
                        Log.d(TAG, "Querying purchases elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");

                        billingQueryPurchasesListener.onSuccess(purchases);
                    }
                } else {
                    // An in-app query failure reports billingResult.toString() as the message
                    // rather than its debug message, and skips the subscription query.
                    billingQueryPurchasesListener.onFail(billingResult.getResponseCode(), billingResult.toString());
                }
            }
        });

    }

    /**
     * Receives the outcome of connecting in init: onSuccess after setup returns OK, or onFail with
     * the response code, or ERROR on disconnect.
     */
    public interface GoogleBillingInitListener {
        void onSuccess();

        void onFail(int code,String msg);
    }
    /**
     * onSuccess receives in-app plus any subscription purchases, possibly an empty list when the
     * client is not connected.
     */
    public interface GoogleBillingQueryPurchasesListener {
        void onSuccess(List<Purchase> purchases);
        void onFail(int code,String msg);
    }
    /**
     * Receives the consume result, or a connection failure via the stored field.
     */
    public interface GoogleBillingConsumeListener {
        void onSuccess();

        void onFail(int code,String msg);
    }
    /**
     * onSuccess may be called once per purchased item, or once with null when Play returns OK
     * without a list.
     */
    public interface GoogleBillingPurchaseUpdateListener {
        void onSuccess(Purchase purchase);

        void onCancel();

        void onFail(int code,String msg);
    }
    /**
     * Receives the acknowledge result for one purchase token.
     */
    public interface GoogleBillingAcknowledgeListener {
        void onSuccess();

        void onFail(int code,String msg);
    }
    /**
     * itemType is a Billing Library SkuType string and is passed through unchanged, together with
     * skuList, as the query parameters.
     */
    public void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList,final GoogleBillingQuerySkuDetailsListener billingQuerySkuDetailsListener) {
        mQuerySkuDetailsListener = billingQuerySkuDetailsListener;
        // Runs once the billing client is connected
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the sku details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Success needs both OK and a non-null list; for example, OK with a null
                        // list goes to onFail carrying the OK code.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            billingQuerySkuDetailsListener.onSuccess(skuDetailsList);
                        } else {
                            billingQuerySkuDetailsListener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            }
        };

        executeServiceRequest(queryRequest,BILLING_QUERYSDKDETAILS_LISTENER);
    }
    /**
     * onSuccess gets the SkuDetails Play returned, which are the input initiatePurchaseFlow needs.
     */
    public interface GoogleBillingQuerySkuDetailsListener {
        void onSuccess(List<SkuDetails> list);

        void onFail(int code,String msg);
    }
}
