/*
 * Adapts the core SDK entry point to Google Play. create writes the channel name, version and
 * payment-verify path into Config and Domain before the core starts, and initialization and
 * pre-login hand the core a new GooglePlayPay. Each pay overload first looks the product up
 * through Play Billing and forwards to the core pay only when that lookup reports 0, with a
 * loading dialog on screen meanwhile. Product lookups build a fresh BillingClient in the shared
 * billingClient field, connect, pick the ProductDetails or the SkuDetails query from a feature
 * check, and report through GHomeApiBase.doCallback. The single-product lookup also stores the
 * product's currency and amount as JSON in Config.clientExt before it reports success.
 */
package com.velrizo.sdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.LoginLoadingDialog;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.google.api.GCoreGHome;
import com.galmera.google.api.GHomeApiBase;
import com.galmera.google.api.IGHomeApi;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides create and the pay overloads to add Google Play steps; everything else reaches the
 * core through GCoreGHome.getInstance().
 */
public class GHome extends GCoreGHome {

    private static final String TAG = "GHome_GOOGLE";

    /**
     * These three values are copied into Config and Domain by create; CHANNEL_PAY_VALIDTE is a
     * path, not a full address.
     */
    public final static String CHANNEL_NAME = "google";
    public final static String CHANNEL_VERSION = "8.0.0.250305";
    private static final String CHANNEL_PAY_VALIDTE = "/pay/googlePayVerify";

    private static GHome instance;

    /**
     * Creates the instance on first call and returns the same one afterwards. This static method
     * hides the parent's, so calls written as GCoreGHome.getInstance() in this class still resolve
     * to the parent's method, not this one.
     */
    public static GHome getInstance() {
        if (null == instance)
            instance = new GHome();
        return instance;
    }

    /**
     * Each product lookup replaces this with a newly built client, and the setup listener reads
     * this field to run the feature check and the query.
     */
    private BillingClient billingClient;

    @Override
    public void create(Activity activity) {
        // These assignments happen before GCoreGHome's create runs, so anything that create reads
        // from Config or Domain sees the Google channel values.
        Config.SDK_ENGINE =  CHANNEL_NAME;
        Config.SDK_VERSION = CHANNEL_VERSION;
        Domain.DOMAIN_PAY_VALIDATE = CHANNEL_PAY_VALIDTE;
        GCoreGHome.getInstance().create(activity);
    }

    /**
     * Hands the core a new GooglePlayPay as the payment implementation and relays the core's code,
     * message and data to the caller without change.
     */
    public void beforeLogin(final Activity activity, String extend, final IGHomeApi.Callback callback) {
        Log.debug("GHome_GOOGLE", "beforeLogin");
        GCoreGHome.getInstance().beforeLogin(activity, extend, new GooglePlayPay(), new IGHomeApi.Callback() {

            @Override
            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                callback.callback(resultCode, resultMsg, data);
            }
        });
    }

    /**
     * Same shape as beforeLogin: every call builds another GooglePlayPay for the core, and the
     * caller receives the core's result as is.
     */
    public void initialize(final Activity activity, String extend, final IGHomeApi.Callback callback) {
        Log.debug("GHome_GOOGLE", "initialize");
        GCoreGHome.getInstance().initialize(activity, extend, new GooglePlayPay(), new IGHomeApi.Callback() {

            @Override
            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                callback.callback(resultCode, resultMsg, data);
            }
        });
    }

    /**
     * Calls the core login with false as its second argument and passes the result straight
     * through.
     */
    public void login(final Activity activity, final IGHomeApi.Callback callback) {
        Log.debug("GHome_GOOGLE", "login");
        GCoreGHome.getInstance().login(activity, false, new IGHomeApi.Callback() {

            @Override
            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                callback.callback(resultCode, resultMsg, data);
            }
        });
    }

    @Override
    public void pay(final Activity activity, final String orderId, final String areaId,
                    final String productId, final IGHomeApi.Callback callback) {
        // The dialog stays visible across the asynchronous product lookup; the lookup callback
        // dismisses it after either starting the core pay or reporting the failure.
        final LoginLoadingDialog loadingDialog = new LoginLoadingDialog(activity);
        loadingDialog.show();
        getGoogleProductInfoUI(activity, productId, new IGHomeApi.Callback() {

            @Override
            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                // Code 0 means getGoogleProductInfoUI found the product and has already written
                // its price JSON to Config.clientExt. Any other code goes back to the caller, and
                // the core purchase is never started.
                if(resultCode == 0) {
                    GCoreGHome.getInstance().pay(activity, orderId, areaId, productId, callback);
                } else {
                    callback.callback(resultCode, resultMsg, data);
                }
                // Runs once the core pay call has returned or the failure has been reported; the
                // core's own result reaches the caller through the callback passed to it.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Same lookup-then-pay sequence as the five-argument overload, with extend also passed to the
     * core pay.
     */
    @Override
    public void pay(final Activity activity, final String orderId, final String areaId,
                    final String productId, final String extend, final IGHomeApi.Callback callback) {
        final LoginLoadingDialog loadingDialog = new LoginLoadingDialog(activity);
        loadingDialog.show();
        getGoogleProductInfoUI(activity, productId, new IGHomeApi.Callback() {

            @Override
            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                if(resultCode == 0) {
                    GCoreGHome.getInstance().pay(activity, orderId, areaId, productId, extend, callback);
                } else {
                    callback.callback(resultCode, resultMsg, data);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Same sequence again, also forwarding orderType and extend to the core pay.
     */
    @Override
    public void pay(final Activity activity, final String orderId, final String areaId,
                    final String productId, final int orderType, final String extend,
                    final IGHomeApi.Callback callback) {
        final LoginLoadingDialog loadingDialog = new LoginLoadingDialog(activity);
        loadingDialog.show();
        getGoogleProductInfoUI(activity, productId, new IGHomeApi.Callback() {

            @Override
            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                if(resultCode == 0) {
                    GCoreGHome.getInstance().pay(activity, orderId, areaId, productId, orderType,
                            extend, callback);
                } else {
                    callback.callback(resultCode, resultMsg, data);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * skuList must be non-null because its toString() runs in the log line before any lookup. A
     * log event with empty JSON parameters is posted, then the list lookup reports to callback.
     */
    public void getProductMsgInfo(final Activity activity, final List<String> skuList,
                                  final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHomeApiBase.getProductMsgInfo() -> activity=" + activity + " skuList=" +
                skuList.toString() + " callback=" + callback);
        GLogUtil.gLogPost(activity, "GHomeInternationalApiCall", "getProductMsgInfo",
                GLogUtil.getJsonParams(null, "{}"));
        getGoogleProductListUI(activity, skuList, callback);
    }

    /**
     * Queries Play Billing for every id in skuList as an in-app product and reports the whole
     * result list as JSON under the key data with code 0. Failures report -10869510 with
     * api_return_msg in data, and the message suffix names the step: 1000001 for an empty result,
     * 1000002 for a failed query, 1000003 for a failed setup, 1000004 for a disconnect.
     */
    protected void getGoogleProductListUI(final Activity activity, final List<String> skuList,
                                          final IGHomeApi.Callback callback) {

        // Activity and callback are held through SoftReferences, so each later get() may return
        // null once the referents are cleared. The listeners below read them only when they
        // report.
        final SoftReference<Activity> mActivity = new SoftReference<Activity>(activity);
        final SoftReference<IGHomeApi.Callback> mCallback = new SoftReference<IGHomeApi.Callback>(callback);
        // When Config.initOK() is false, the caller receives -10869540 with that code's message
        // and an empty data map.
        if(!Config.initOK()) {
            doCallback(mActivity.get(), mCallback.get(), -10869540, ErrorCode.getErrMsg(-10869540),
                    new HashMap<String, String>(), "getGoogleProductListUI");
            Log.debug(TAG, "not init");
        }
        // Every call builds and connects a new client, and the empty listener ignores purchase
        // updates delivered to it.
        billingClient = BillingClient.newBuilder(mActivity.get())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                })
                .enablePendingPurchases()
                .build();

        // startConnection is asynchronous, so every outcome is reported from one of the two
        // listener methods below rather than from this method.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A query is sent only after an OK setup; any other setup code is reported at the
                // end of this listener with suffix 1000003.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // 判断是否支持新版查询方法
                    BillingResult billingResult1 = billingClient.isFeatureSupported("fff");
                    // 支持新版查询方法
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // New-generation query
                        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        // One INAPP Product entry per requested id, in skuList order; an empty
                        // skuList yields an empty product list.
                        for (String productId : skuList) {
                            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
                            products.add(product);
                        }
                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

                        // The answer arrives on this listener, and the full list is serialized
                        // without filtering by id.
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult1, List<ProductDetails> list) {
                                // 0 is the library's BillingResponseCode.OK, compared here as a
                                // number.
                                if(billingResult1.getResponseCode() == 0) {
                                    if(list.size() > 0) {
                                        Map<String, String> data = new HashMap<String, String>();
                                        Gson gson = new Gson();
                                        // The JSON array of every returned ProductDetails goes
                                        // under data; for example, two ids that are both found
                                        // give a two-element array.
                                        data.put("data", gson.toJson(list));
                                        GHomeApiBase.doCallback(mActivity.get(), mCallback.get(), 0,
                                                ErrorCode.getErrMsg(0),
                                                data, "getGoogleProductListUI");
                                        Log.debug(TAG, "getGoogleProductListUI onSuccess, data = " +
                                                gson.toJson(list));
                                    } else {
                                        // A successful query that finds no products is still
                                        // reported as a failure, with suffix 1000001.
                                        Map<String, String> data = new HashMap<String, String>();
                                        data.put("api_return_msg", "productDetailsList is null");
                                        GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                                -10869510,
                                                ErrorCode.getErrMsg(-10869507) + "!(1x1000001)",
                                                data, "getGoogleProductListUI");
                                    }
                                } else {
                                    // A non-OK query result returns the library's debug message
                                    // under api_return_msg, with suffix 1000002.
                                    Map<String, String> data = new HashMap<String, String>();
                                    data.put("api_return_msg", billingResult1.getDebugMessage());
                                    GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                            -10869510,
                                            ErrorCode.getErrMsg(-10869507) + "!(1x1000002)",
                                            data, "getGoogleProductListUI");
                                }
                            }
                        });

                    } else {
                        // Old standard
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        // Fallback path: the same ids go to querySkuDetailsAsync as INAPP SKUs,
                        // and the results are reported in the same shape as the new path.
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult1, List<SkuDetails> list) {
                                        if (billingResult1.getResponseCode() == 0) {
                                            // Here a null list is treated like an empty one and
                                            // reported with suffix 1000001.
                                            if (list != null && list.size() > 0) {
                                                Map<String, String> data = new HashMap<String, String>();
                                                Gson gson = new Gson();
                                                data.put("data", gson.toJson(list));
                                                GHomeApiBase.doCallback(mActivity.get(), mCallback.get(), 0,
                                                        ErrorCode.getErrMsg(0),
                                                        data, "getGoogleProductListUI");
                                                Log.debug(TAG, "getGoogleProductListUI onSuccess, data = " +
                                                        gson.toJson(list));

                                            } else {
                                                Map<String, String> data = new HashMap<String, String>();
                                                data.put("api_return_msg", "productDetailsList is null");
                                                GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                                        -10869510,
                                                        ErrorCode.getErrMsg(-10869507) + "!(1x1000001)",
                                                        data, "getGoogleProductListUI");
                                            }

                                        } else {
                                            Map<String, String> data = new HashMap<String, String>();
                                            data.put("api_return_msg", billingResult1.getDebugMessage());
                                            GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                                    -10869510,
                                                    ErrorCode.getErrMsg(-10869507) + "!(1x1000002)",
                                                    data, "getGoogleProductListUI");
                                        }
                                    }
                                });
                    }
                } else {
                    // Setup failed, so no query was sent; the setup result's debug message is
                    // reported with suffix 1000003.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("api_return_msg", billingResult.getDebugMessage());
                    GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                            -10869510,
                            ErrorCode.getErrMsg(-10869507) + "!(1x1000003)",
                            data, "getGoogleProductListUI");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A service disconnect is reported as a failure with suffix 1000004 and a fixed
                // api_return_msg text.
                Map<String, String> data = new HashMap<String, String>();
                data.put("api_return_msg", "Billing service disconnected.");
                GHomeApiBase.doCallback(mActivity.get(), mCallback.get(), -10869510,
                        ErrorCode.getErrMsg(-10869507) + "!(1x1000004)",
                        data, "getGoogleProductListUI");
            }
        });

    }

    /**
     * Looks up a single in-app product, records its currency code and numeric price in
     * Config.clientExt, and reports that product's JSON under data with code 0; the pay overloads
     * branch on this code. Its failure reports use -10869510 and the same step suffixes as
     * getGoogleProductListUI.
     */
    protected void getGoogleProductInfoUI(Activity activity, final String productId, IGHomeApi.Callback callback) {
        final SoftReference<Activity> mActivity = new SoftReference<Activity>(activity);
        final SoftReference<IGHomeApi.Callback> mCallback = new SoftReference<IGHomeApi.Callback>(callback);
        // Same init check as the list lookup, reported under this method's name.
        if(!Config.initOK()) {
            doCallback(mActivity.get(), mCallback.get(), -10869540, ErrorCode.getErrMsg(-10869540),
                    new HashMap<String, String>(), "getGoogleProductInfoUI");
            Log.debug(TAG, "not init");
        }
        // Overwrites the shared billingClient field, so the list lookup and the single-product
        // lookup use one field.
        billingClient = BillingClient.newBuilder(mActivity.get())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // 判断是否支持新版查询方法
                    BillingResult billingResult1 = billingClient.isFeatureSupported("fff");
                    // 支持新版查询方法
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // New-generation query
                        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        // A one-entry product list built from productId alone.
                        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                        products.add(product);

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(products)
                                .build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult1, List<ProductDetails> list) {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Results are filtered by id: the callback fires once for each
                                    // entry whose product id equals productId, and only that entry
                                    // is serialized.
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            if(list.get(i).getProductId().equals(productId)) {
                                                Gson gson = new Gson();
                                                Map<String, String> priceMap = new HashMap<String, String>();
                                                // Currency code and the number extracted from the
                                                // formatted price form a two-key map. For a product
                                                // priced in USD, priceLocale is USD and priceAmount
                                                // is whatever StringUtil.getNumFromStr returns for
                                                // the formatted price text.
                                                priceMap.put("priceLocale", list.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                                priceMap.put("priceAmount", StringUtil.getNumFromStr(
                                                        list.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice()));
                                                // Written before the success callback, so when a pay
                                                // overload receives code 0 and starts the core pay,
                                                // this product's price JSON is already in
                                                // Config.clientExt.
                                                Config.clientExt = gson.toJson(priceMap);
                                                Map<String, String> data = new HashMap<String, String>();
                                                data.put("data", gson.toJson(list.get(i)));
                                                GHomeApiBase.doCallback(mActivity.get(), mCallback.get(), 0,
                                                        ErrorCode.getErrMsg(0),
                                                        data, "getGoogleProductInfoUI");
                                                Log.debug(TAG, "getGoogleProductInfoUI onSuccess, data = " +
                                                        gson.toJson(list.get(i)));
                                            }
                                        }

                                    } else {
                                        // An empty result is reported with suffix 1000001, using
                                        // the message for -10869510.
                                        Map<String, String> data = new HashMap<String, String>();
                                        data.put("api_return_msg", "productDetailsList is null");
                                        GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                                -10869510,
                                                ErrorCode.getErrMsg(-10869510) + "!(1x1000001)",
                                                data, "getGoogleProductInfoUI");
                                    }
                                } else {
                                    Map<String, String> data = new HashMap<String, String>();
                                    data.put("api_return_msg", billingResult1.getDebugMessage());
                                    GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                            -10869510,
                                            ErrorCode.getErrMsg(-10869510) + "!(1x1000002)",
                                            data, "getGoogleProductInfoUI");
                                }
                            }
                        });

                    } else {
                        // Old standard
                        List<String> productList = new ArrayList<String>();
                        // The legacy query takes a plain id list, here holding only productId.
                        productList.add(productId);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult1, List<SkuDetails> list) {
                                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            // A null or empty list is reported with suffix
                                            // 1000001.
                                            if (list != null && list.size() > 0) {
                                                for(SkuDetails skuDetails: list) {
                                                    // Matching uses getSku() and the price comes from
                                                    // getPrice(), the SKU counterparts of the
                                                    // ProductDetails calls in the new path.
                                                    if(skuDetails.getSku().equals(productId)) {
                                                        Gson gson = new Gson();
                                                        Map<String, String> priceMap = new HashMap<String, String>();
                                                        priceMap.put("priceLocale", skuDetails.getPriceCurrencyCode());
                                                        priceMap.put("priceAmount", StringUtil.getNumFromStr(
                                                                skuDetails.getPrice()));
                                                        // As in the new path, the price JSON is stored
                                                        // before the success callback fires.
                                                        Config.clientExt = gson.toJson(priceMap);
                                                        Map<String, String> data = new HashMap<String, String>();
                                                        data.put("data", gson.toJson(skuDetails));
                                                        GHomeApiBase.doCallback(mActivity.get(), mCallback.get(), 0,
                                                                ErrorCode.getErrMsg(0),
                                                                data, "getGoogleProductInfoUI");
                                                        Log.debug(TAG, "getGoogleProductInfoUI onSuccess, data = " +
                                                                gson.toJson(skuDetails));
                                                    }
                                                }

                                            } else {
                                                Map<String, String> data = new HashMap<String, String>();
                                                data.put("api_return_msg", "productDetailsList is null");
                                                GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                                        -10869510,
                                                        ErrorCode.getErrMsg(-10869510) + "!(1x1000001)",
                                                        data, "getGoogleProductInfoUI");
                                            }

                                        } else {
                                            Map<String, String> data = new HashMap<String, String>();
                                            data.put("api_return_msg", billingResult1.getDebugMessage());
                                            GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                                                    -10869510,
                                                    ErrorCode.getErrMsg(-10869510) + "!(1x1000002)",
                                                    data, "getGoogleProductInfoUI");
                                        }
                                    }
                                });
                    }
                } else {
                    // Setup failed before any query; reported with suffix 1000003.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("api_return_msg", billingResult.getDebugMessage());
                    GHomeApiBase.doCallback(mActivity.get(), mCallback.get(),
                            -10869510,
                            ErrorCode.getErrMsg(-10869510) + "!(1x1000003)",
                            data, "getGoogleProductInfoUI");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnect is reported with suffix 1000004 and a fixed message.
                Map<String, String> data = new HashMap<String, String>();
                data.put("api_return_msg", "Billing service disconnected.");
                GHomeApiBase.doCallback(mActivity.get(), mCallback.get(), -10869510,
                        ErrorCode.getErrMsg(-10869510) + "!(1x1000004)",
                        data, "getGoogleProductInfoUI");
            }
        });
    }

}
