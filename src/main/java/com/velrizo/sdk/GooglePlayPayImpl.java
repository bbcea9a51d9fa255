/*
 * Wraps Google Play Billing for one-time in-app products. initial builds a BillingClient and
 * connects. payGoogle looks up the product and launches the purchase flow, whose outcome arrives
 * in onPurchasesUpdated. Each bought purchase is posted to a pay-validate server endpoint and
 * consumed once the server accepts it, while queryInventoryAsync re-sends unconsumed purchases for
 * the same check and destrory ends the connection. The methods share the billing client, the
 * isServiceConnected flag, the latest activity and result handler held in soft references, one
 * result map, and the order number kept in shared preferences between launch and upload; payGoogle
 * expects initial to have built the client first.
 */
package com.velrizo.sdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.pay.PayValidateRspInfo;
import com.galmera.ghomecore.util.GHomeRequest;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered on the billing client through setListener(this), so every purchase flow this client
 * launches reports back through onPurchasesUpdated below.
 */
public class GooglePlayPayImpl implements PurchasesUpdatedListener {
    private static final String TAG = "GHome-GooglePlayPayImpl";
    /**
     * Null until initial builds it, and set back to null by destrory only when the client was
     * ready at that time.
     */
    private BillingClient billingClient;
    /**
     * Refreshed by initial, payGoogle, buyProduct and uploadToServer; the purchase-flow launch and
     * the server upload read it at the moment they run.
     */
    private SoftReference<Activity> mActivity;
    /**
     * Replaced by initial, both buy methods and queryInventoryAsync, and read inside async
     * callbacks only when they fire, so results of an earlier operation go to whichever handler
     * was stored last. Being a soft reference it can be cleared, which is why each handler call is
     * guarded by a null check on get().
     */
    private SoftReference<GHCApi.ResultHandler> mPayHandler;

    /**
     * One map instance handed to every handler call in the class; entries are only added or
     * overwritten, so a handler may see an api_return_msg left there by an earlier call.
     */
    private final HashMap<String, String> _result = new HashMap();
    /**
     * Set true only by a successful setup callback and false by a disconnect or destrory;
     * executeServiceRequest reads it, not isReady, to decide whether to launch a flow.
     */
    boolean isServiceConnected;

    /**
     * Creates the billing client and connects to the billing service.
     * @param activity
     * @param resultHandler
     */
    public void initial(Activity activity, final GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "initial");
        mActivity = new SoftReference(activity);
        mPayHandler = new SoftReference(resultHandler);
        // Already connected: success is reported at once and the existing client is kept, but the
        // new activity and handler are still stored above for later callbacks.
        if (isServiceConnected) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), _result);
            return;
        }
        // A fresh client is built on every call that gets past the shortcut, with pending
        // purchases enabled and purchase updates routed to this object.
        billingClient = BillingClient.newBuilder(mActivity.get())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.debug(TAG, "BillingClient: Start connection...");
            // Passes the soft-referenced handler; if it was already cleared, startConnection
            // receives null and the setup outcome is only logged.
            startConnection(mPayHandler.get());
        }
    }

    private void startConnection(GHCApi.ResultHandler resultHandler) {
        // Held weakly; with a null handler, as from executeServiceRequest and consumeItem, get()
        // returns null, so both callbacks only update the flag and log.
        final WeakReference googleplayConnect = new WeakReference(resultHandler);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Only an OK setup sets the flag; any other code leaves it as it was and reports
                // failure with the billing debug message in api_return_msg.
                if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK) {
                    Log.debug(TAG, "Billing Service connected" );
                    isServiceConnected = true;
                    if (googleplayConnect.get() != null) {
                        ((GHCApi.ResultHandler)googleplayConnect.get()).handleResult(0, ErrorCode.getErrMsg(0), _result);
                    }
                } else {
                    if (googleplayConnect.get() != null) {
                        _result.put("api_return_msg", "Problem setting up in-app billing: " + billingResult.getDebugMessage());
                        ((GHCApi.ResultHandler)googleplayConnect.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000003)", _result);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.debug(TAG, "Billing service disconnected." );
                // Clearing the flag makes executeServiceRequest refuse to launch flows until a
                // later setup succeeds.
                isServiceConnected = false;
                if (googleplayConnect.get() != null) {
                    _result.put("api_return_msg", "Billing service disconnected.");
                    ((GHCApi.ResultHandler)googleplayConnect.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000004)", _result);
                }
            }
        });
    }

    public void payGoogle(
            Activity activity,
            String accessToken,
            String payOrderNo,
            String productId,
            GHCApi.ResultHandler resultHandler) {

        Log.debug(TAG,"payGoogle:" + payOrderNo);

        mActivity = new SoftReference(activity);
        final WeakReference googlePayCallback = new WeakReference(resultHandler);

        // A local map, unlike the shared _result, so this early failure carries only its own
        // message.
        final HashMap<String, String> result = new HashMap();
        // Checks readiness of the client built by initial before any query; nothing is stored or
        // queried when it is not ready.
        if (!billingClient.isReady()) {
            if (googlePayCallback.get() != null) {
                result.put("api_return_msg", "billingClient is not initialized");
                ((GHCApi.ResultHandler)googlePayCallback.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000006)", result);
            }
            return;
        }
        // A feature response code of 0 (OK) selects the ProductDetails-based buyProduct, any other
        // code the SkuDetails-based buyProductBySku; both are asked for in-app type products.
        if (billingClient.isFeatureSupported("fff").getResponseCode() == 0) {
            buyProduct(this.mActivity.get(), payOrderNo, productId, BillingClient.SkuType.INAPP,(GHCApi.ResultHandler)googlePayCallback.get());
        } else {
            buyProductBySku(this.mActivity.get(), payOrderNo, productId, BillingClient.SkuType.INAPP,(GHCApi.ResultHandler)googlePayCallback.get());
        }

    }

    private void buyProductBySku(final Activity activity,
                                 final String payOrderNo,
                                 final String productId,
                                 String productType,
                                 GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "buyProduct4() - productId:" + productId + " productType: "  + productType + " payOrderNo: " + payOrderNo);
        // The order number is saved before the query so uploadToServer can read it back when the
        // purchase result arrives; there is a single slot, so a later pay overwrites it.
        SharedPreferencesUtil.setSharedPreferences(activity, "pay_payOrderNo", payOrderNo);
        Log.debug(TAG, "pay_payOrderNo:" + SharedPreferencesUtil.getSharedPreferencesValue(activity, "pay_payOrderNo", ""));

        // Stored here so the query callback, onPurchasesUpdated and the later server check all
        // report to this caller.
        mPayHandler = new SoftReference(resultHandler);

        List<String> skuList = new ArrayList();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(productType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // A failed query reports failure and launches nothing.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.debug(TAG, "onProductDetailsResponse BillingResponseCode=" + billingResult.getResponseCode() + ",BillingResponseMessage=" + billingResult.getDebugMessage());
                            if (mPayHandler.get() != null) {
                                _result.put("api_return_msg", billingResult.getDebugMessage());
                                ((GHCApi.ResultHandler) mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000002)", _result);
                            }
                            return;
                        }
                        // A null or empty list reports failure. A non-empty list launches a flow
                        // for each entry whose SKU equals productId, so a list with no matching
                        // entry ends with no launch and no handler call.
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(productId)) {
                                    final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(payOrderNo).build();
                                    // If the service has dropped, the flow is not launched: the pay
                                    // ends failed, a reconnect starts, and the caller has to call
                                    // payGoogle again.
                                    executeServiceRequest(new Runnable() {
                                        @Override
                                        public void run() {
                                            billingClient.launchBillingFlow((Activity) activity, billingFlowParams);
                                        }
                                    });
                                    Log.debug(TAG, "start pay");
                                }
                            }
                        } else if (mPayHandler.get() != null) {
                            _result.put("api_return_msg", "productDetailsList is null");
                            ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000001)", _result);
                        }
                    }
        });
    }

    private void buyProduct(final Activity activity,
                            final String payOrderNo,
                            final String productId,
                            String productType,
                            GHCApi.ResultHandler resultHandler) {

        Log.debug(TAG,  "buyProduct6() - productId:" + productId + " productType: "  + productType + " payOrderNo: " + payOrderNo);
        // Same role as in buyProductBySku: this handler receives the query, flow and verification
        // results.
        mPayHandler = new SoftReference(resultHandler);

        mActivity = new SoftReference(activity);

        SharedPreferencesUtil.setSharedPreferences(mActivity.get(), "pay_payOrderNo", payOrderNo);

        Log.debug(TAG, "pay_payOrderNo:" + SharedPreferencesUtil.getSharedPreferencesValue(mActivity.get(), "pay_payOrderNo", ""));

        List<String> skuList = new ArrayList();
        skuList.add(productId);

        // One product entry per id, with the type fixed to "inapp"; the productType argument is
        // only logged in this path.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String item : skuList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType("inapp")
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // An empty list reports failure; otherwise each entry whose id equals
                            // productId becomes one ProductDetailsParams and a flow is launched
                            // for it.
                            if (productDetailsList.size() > 0) {
                                Log.debug(TAG, "productDetailsList.length：" + productDetailsList.size());
                                Log.debug(TAG, "productId：" + productId);
                                for (ProductDetails productDetails : productDetailsList) {
                                    if (productDetails.getProductId().equals(productId)) {
                                        Log.debug(TAG, "buyProduct：" + productDetails);
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                new ArrayList<>();
                                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build());

                                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedAccountId(payOrderNo)
                                                .build();

                                        executeServiceRequest(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the activity at run time; when connected the
                                                // runnable runs synchronously, so this is the
                                                // activity stored at the start of buyProduct.
                                                billingClient.launchBillingFlow(mActivity.get(), billingFlowParams);
                                            }
                                        });
                                        Log.debug(TAG, "start pay");
                                    }
                                }
                            } else if (mPayHandler.get() != null) {
                                _result.put("api_return_msg", "productDetailsList is null");
                                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000001)", _result);
                            }
                        } else {
                            Log.debug(TAG, "onProductDetailsResponse BillingResponseCode=" + billingResult.getResponseCode() + ",BillingResponseMessage=" + billingResult.getDebugMessage());
                            if (mPayHandler.get() != null) {
                                _result.put("api_return_msg", billingResult.getDebugMessage());
                                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000002)", _result);
                            }
                        }
                    }
                });
    }


    /**
     * Runs the request only while the service flag says connected. Otherwise the request is
     * discarded, the pay ends failed (nothing was bought) and a reconnect starts, so the runnable
     * is never queued for later.
     */
    private void executeServiceRequest(Runnable runnable) {
        Log.debug(TAG,  "executeServiceRequest");
        // The runnable runs on the calling thread, here inside the product query callback, not on
        // a separate executor.
        if (isServiceConnected) {
            runnable.run();
        } else {
            // Not connected: reconnect instead of running the request. The reconnect's result is
            // no pay result, so it goes to no handler.
            if (mPayHandler.get() != null) {
                _result.put("api_return_msg", "Billing service disconnected.");
                ((GHCApi.ResultHandler) mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000004)", _result);
            }
            startConnection(null);
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Log.debug(TAG,  "onPurchasesUpdated");
        // Each purchase is uploaded as a new purchase; the caller's success comes later from the
        // upload callback, once per accepted purchase, so a list of two purchases can produce two
        // success calls.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                Log.debug(TAG,"launchPurchaseFlowAsync onSuccess, "
                        + purchases.toString());
                uploadToServer(mActivity.get(),purchase, true);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.

            Log.debug(TAG, "onPurchasesUpdated USER_CANCELED");
            // Cancellation uses its own error code and adds no api_return_msg, so the map may
            // still hold an older message.
            if (mPayHandler.get() != null) {
                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869509, ErrorCode.getErrMsg(-10869509), _result);
            }

        } else {
            // Handle any other error codes.
            Log.debug(TAG, "onPurchasesUpdated iapResult faild");
            if (mPayHandler.get() != null) {
                // Every other outcome lands here, including an OK code with a null purchase list,
                // and the response code plus debug message are put in api_return_msg.
                _result.put("api_return_msg", "onPurchasesUpdated iapResult faild" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());

                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000007)", _result);
            }
        }
    }

    /**
     * 将商品信息上传到Server
     *
     * @param purchase        商品信息
     * @param isNewPurchase 是否为新购商品
     */
    private void uploadToServer(final Activity activity, final Purchase purchase, final boolean isNewPurchase) {
        // Callers pass mActivity.get(), so this normally re-stores the same activity that the
        // request below needs as its context.
        mActivity = new SoftReference(activity);
        Map params = new HashMap();
        params.put("orderId", purchase.getOrderId());

        // The order number sent is the one last stored by a buy method, read from shared
        // preferences rather than from the purchase itself.
        params.put("payOrderNo", SharedPreferencesUtil.getSharedPreferencesValue(mActivity.get(), "pay_payOrderNo", ""));

        // "1" marks a purchase from onPurchasesUpdated, "2" one restored by queryInventoryAsync.
        params.put("verifyType", isNewPurchase ? "1" : "2");
        // The purchase's original JSON and its signature let the server verify the purchase
        // against Google Play's signing key.
        params.put("inAppPurchaseData", purchase.getOriginalJson());
        params.put("inAppDataSignature", purchase.getSignature());

        Log.debug(TAG, "obfuscatedaccountid=" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
        GHomeRequest.PostSecurity(
                mActivity.get(),
                Domain.HOST_PAY + Domain.DOMAIN_PAY_VALIDATE,
                params,
                new PayValidateRspInfo(),
                new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String msg, Map<String, String> data) {
                        // Either of these two codes counts as accepted and leads to consumption.
                        // Any other code leaves the purchase unconsumed so it can be retried.
                        // Only a new purchase's check is a pay result; a restored purchase's check
                        // is no result of the pay that mPayHandler now belongs to.
                        if (resultCode == 0 || resultCode == -10310514) {
                            // Consumption starts before success is reported, and its outcome
                            // arrives later through consumeItem's callbacks, which report only
                            // failures, so a caller can receive success followed by a consume
                            // failure.
                            consumeItem(purchase.getPurchaseToken());
                            if (isNewPurchase && mPayHandler.get() != null) {
                                ((GHCApi.ResultHandler) mPayHandler.get()).handleResult(0, ErrorCode.getErrMsg(0), _result);
                            }
                        } else {
                            // Logged for every rejected purchase, restored ones included, even
                            // when no handler is told.
                            Log.error(TAG, "produce verify error code = " + resultCode + ",message=" + msg);
                            if (isNewPurchase && mPayHandler.get() != null) {
                                _result.put("api_return_msg", msg);
                                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(2x1000006)", _result);
                            }
                        }
                    }
                },  true);
    }







    /**
     * 消耗已验证的购买
     * @param purchaseToken
     */
    private void consumeItem(String purchaseToken) {

        Log.debug(TAG, "consumeItem");
        // With a ready client the purchase is consumed at once; otherwise a new connection is
        // started and consumption happens only if that setup succeeds.
        if (billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    Log.debug(TAG, "consumeAsync onSuccess, " + purchaseToken);

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // A matching token is only logged, since success was already reported
                        // after verification; an OK code with a different token reports failure.
                        if (purchaseToken.equals(outToken)) {
                            Log.debug(TAG, "token：" + purchaseToken);
                        }  else if (mPayHandler.get() != null) {
                            _result.put("api_return_msg", "purchaseToken not equal");
                            ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000008)", _result);
                        }
                    } else {
                        if (mPayHandler.get() != null) {
                            _result.put("api_return_msg", billingResult.getDebugMessage());
                            ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000009)", _result);
                        }
                    }
                }
            });
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A null or non-OK setup result consumes nothing and calls no handler; the
                    // purchase stays unconsumed, so a later queryInventoryAsync can find it again.
                    if (null != billingResult &&
                            billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Marks the service connected so later executeServiceRequest calls launch
                        // flows again.
                        isServiceConnected = true;
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                        billingClient.consumeAsync(consumeParams,
                                new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                        Log.debug(TAG, "consumeAsync onSuccess, "
                                                + purchaseToken);

                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (purchaseToken.equals(outToken)) {
                                                Log.debug(TAG, "token：" + purchaseToken);
                                            }  else if (mPayHandler.get() != null) {
                                                _result.put("api_return_msg", "purchaseToken not equal");
                                                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000008)", _result);
                                            }
                                        } else {
                                            if (mPayHandler.get() != null) {
                                                _result.put("api_return_msg", billingResult.getDebugMessage());
                                                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000009)", _result);
                                            }
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.debug(TAG, "Billing service disconnected." );
                    isServiceConnected = false;
                    if (mPayHandler.get() != null) {
                        _result.put("api_return_msg", "Billing service disconnected.");
                        ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000004)", _result);
                    }
                    // After a disconnect during this reconnect, another connection attempt starts
                    // through startConnection; its result is no pay result, so it goes to no handler.
                    startConnection(null);
                }
            });
        }
    }

    /**
     * query unconsumed goods
     */
    public void queryInventoryAsync(GHCApi.ResultHandler resultHandler) {
        // Besides this query's own result, the handler stored here also receives any consume
        // failures for the restored purchases, since consumption reads mPayHandler when it
        // finishes.
        mPayHandler = new SoftReference(resultHandler);
        Log.debug(TAG,  "queryInventoryAsync");
        // A null client, before initial or after a destrory that cleared it, reports the same
        // failure as a client that is not ready.
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                Log.debug(TAG, "billingClient is not initialized");
                if (mPayHandler.get() != null) {
                    _result.put("api_return_msg", "billingClient is not initialized");
                    ((GHCApi.ResultHandler) this.mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000006)", this._result);
                }
                return;
            }
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                                             List<Purchase> purchases) {
                            // Any non-OK code reports failure with the billing debug message; no
                            // purchase is uploaded.
                            if (billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
                                Log.debug(TAG, "queryPurchases: null purchase result");
                                if (mPayHandler.get() != null) {
                                    _result.put("api_return_msg", billingResult.getDebugMessage());
                                    ((GHCApi.ResultHandler) mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000010)", _result);
                                }
                            } else {

                                // An empty list is only logged; the code then falls through to
                                // report success with no uploads started.
                                if (purchases.size() == 0) {
                                    Log.debug(TAG, "no consume data");
                                }
                                for (Purchase purchase : purchases) {
                                    // 把未消费的商品上传服务器校验
                                    Log.debug(TAG,  "queryInventoryAsync:uploadToServer");
                                    Log.debug(TAG,  "queryInventoryAsync:uploadToServer:purchase:" + purchase);
                                    Log.debug(TAG,  "queryInventoryAsync:uploadToServer:purchase.isAcknowledged():" + purchase.isAcknowledged());
                                         // Each unconsumed purchase goes through the server check
                                         // as a restored purchase and is consumed if accepted,
                                         // using the activity stored by an earlier initial or pay
                                         // call.
                                         uploadToServer(mActivity.get(),purchase, false);

                                }

                                // Success is reported once the uploads have been started, not once
                                // they finish; an upload's own result reaches no handler (a failed
                                // check is logged).
                                if (mPayHandler.get() != null) {
                                    ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(0, ErrorCode.getErrMsg(0), _result);
                                }
                            }
                        }
                    }
            );
        } else {
            Log.debug(TAG, "billingClient is not initialized");
            if (mPayHandler.get() != null) {
                _result.put("api_return_msg", "billingClient is not initialized");
                ((GHCApi.ResultHandler)mPayHandler.get()).handleResult(-10869510, ErrorCode.getErrMsg(-10869510) + "!(1x1000006)", _result);
            }
        }
    }

    /**
     * 释放资源
     *
     * @param activity activity
     */
    public void destrory(final Activity activity, GHCApi.ResultHandler resultHandler) {

        Log.debug(TAG, "destrory");
        if (billingClient != null) {
            // The connection is ended only when the client is ready; otherwise the client and the
            // flag are left unchanged.
            if (billingClient.isReady()) {
                billingClient.endConnection();
                // Clearing the flag and client makes the next initial build and connect a new
                // client instead of taking the already-connected shortcut.
                isServiceConnected = false;
                billingClient = null;
            }
        }

        // The stored activity and handler are dropped; the resultHandler passed to destrory is
        // never called.
        mPayHandler = null;
        mActivity = null;
    }
}
