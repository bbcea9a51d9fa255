/*
 * Runs Google Play purchases for the game SDK: it checks what the player already owns, looks up
 * product details and price, creates a server order, opens the billing flow, sends the purchase to
 * the backend for checking, then consumes or acknowledges it and reports it to AppsFlyer and
 * Facebook. The public entry points (startPurCharse, startGoogleWelfare, startReplacementOrders,
 * queryProductInfo) each start the billing connection through init and then chain asynchronous
 * GoogleBillingManager callbacks. Results are reported through finish, which also tears the
 * billing connection down. The public boolean flags are per-instance state that steer
 * querySkuDetails and the step after consumption, and they change only where the code assigns
 * them. The server order number is kept in shared preferences under "gaeaorder_" plus the product
 * id, so a later recovery run can attach it to a purchase that was never finished.
 */
package com.welbetec.gaeagame.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePay;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayBase;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayManager;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GaeaGoogleInAppPurchaseV3 extends GaeaGamePayBase {
    /**
     * Message that init passes to finish when GaeaConfig.google_play_key is null, before any
     * billing call is made.
     */
    public final static String GOOGLE_KEY_NULL = "google key is null.";
    /**
     * 是否存在需要补单的未确认购买
     */
    public boolean isAdditionalOrder = false;
    /**
     * 后台是否有未消耗产品，如有则继续补单
     */
    public boolean isReplaceOrder = false;
    /**
     * 查询到有自动续费未到期的产品，不再走结账结参流程
     */
    public boolean isAutoRenew = false;
    /**
     * 是否是预约奖励
     */
    public boolean isWelfare = false;
    /**
     * Pay info for the pre-registration reward path, set only by startGoogleWelfare.
     * googleWelfarePayment reads the server and role ids from it, so it must be set before that
     * method runs.
     */
    private GaeaGamePayInfo mGaeaPayInfo;

    private static final String TAG = "GaeaGoogleInAppPurchaseV3";

    /**
     * The activity and key go to the base class, which holds the activity that is read later
     * through mActivity.get().
     */
    public GaeaGoogleInAppPurchaseV3(Activity activity, String keyForInit) {
        super(activity, keyForInit);
    }

    /**
     * 后台校验成功后确认订阅购买
     */
    final void acknowledgePurchase(GoogleOrderInfo info) {
        GaeaLog.i(TAG, "后台商品信息校验成功=====, consumeProduct start");
        // Used for subscriptions after the backend has accepted the purchase. A failure passes the
        // billing code and message straight to finish.
        GoogleBillingManager.getInstance().acknowledgePurchase(info.getPurchase(), new GoogleBillingManager.GoogleBillingAcknowledgeListener() {
            @Override
            public void onFail(int code, String message) {
                finish(code, message);
            }

            @Override
            public void onSuccess() {
                GaeaLog.i(TAG, "Consumption finished And result is Success.");
                appsFlyerPay(info);
                // In recovery mode, look for the next unacknowledged purchase instead of
                // finishing. A recovery run therefore keeps going until startReplacementOrder
                // finds none left.
                if (isReplaceOrder) {
                    startReplacementOrder();
                } else {
                    finish(4001, "Consumption finished And result is Success.");
                }
            }
        });
    }

    /**
     * 后台校验成功后消耗商品
     */
    final void consumeProduct(GoogleOrderInfo info) {
        GaeaLog.i(TAG, "后台商品信息校验成功=====, consumeProduct start");
        // Used for one-time products after backend verification, and always for reward purchases.
        GoogleBillingManager.getInstance().consumeAsync(info.getPurchase(), new GoogleBillingManager.GoogleBillingConsumeListener() {
            @Override
            public void onFail(int code, String message) {
                finish(code, message);
            }

            @Override
            public void onSuccess() {
                GaeaLog.i(TAG, "Consumption finished And result is Success.");
                appsFlyerPay(info);
                if (isReplaceOrder) {
                    startReplacementOrder();
                } else {
                    // isAdditionalOrder means a leftover unacknowledged purchase of the requested
                    // product was settled first. After it is consumed, the player's original
                    // request is started again from the beginning.
                    if (isAdditionalOrder) {
                        if (info.getPayInfo() != null) {
                            // The dialog is dismissed here because startPurCharse shows a new one.
                            // startPurCharse also resets isAdditionalOrder, so the second pass
                            // creates a fresh server order.
                            GaeaGameUtil.dismissProgressDialog();
                            startPurCharse(info.getPayInfo());
                        }
                    } else {
                        finish(4001, "Consumption finished And result is Success.");
                    }
                }
            }
        });
    }

    /**
     * 创建订单
     */
    final void createGaeaOrder(GoogleOrderInfo info) {
        GaeaLog.i(TAG, "createGaeaOrder 创建gaea订单");
        // Asks the backend for a new order built from the pay info. The billing flow opens only
        // after the backend returns an order number, and any failure ends the run with 4002.
        GaeaGamePayManager.gaeaCreateOrderRequest(mActivity.get(), info.getPayInfo(), new GaeaGamePayManager.GaeaCreateOrderListioner() {

            @Override
            public void onSuccess(String orderNo, String gaeaOrderNo) {
                GaeaLog.e(TAG, "getProductId====>" + info.getProductId());
                GaeaLog.e(TAG, "gaeaOrderNo====>" + gaeaOrderNo);
                // The order number is saved before the billing UI opens. If the app dies
                // mid-purchase, recovery reads it back with the same key, e.g. product id p gives
                // key "gaeaorder_p".
                GaeaGameSharedPreferencesUtil.setString(mActivity.get(), "gaeaorder_" + info.getProductId(), gaeaOrderNo);
                info.setGaeaOrderNo(gaeaOrderNo);
                launchPurchaseFlow(info);
            }

            @Override
            public void onFail(String message) {
                GaeaLog.e(TAG, "createGaeaOrder " + message);
                finish(4002, message);
            }

        });
    }

    /**
     * 支付验证
     */
    final void gaeaGooglePayment(GoogleOrderInfo info) {
        GaeaLog.i(TAG, "gaeaGooglePayment 校验商品信息");
        // TreeMap keeps the keys sorted (amount, currency, googleOrderId, orderNo, responseData)
        // before they are handed to signParam.
        Map<String, String> map = new TreeMap<>();

        GaeaLog.i(TAG, "googleOrderId " + info.getPurchase().getOrderId());
        GaeaLog.i(TAG, "googleOriginalJson " + info.getPurchase().getOriginalJson());
        GaeaLog.i(TAG, "orderNo " + info.getPurchase().getDeveloperPayload());
        GaeaLog.i(TAG, "amount " + info.getPriceAmount());
        GaeaLog.i(TAG, "currency " + info.getPriceCurrency());

        map.put("googleOrderId", info.getPurchase().getOrderId());
        // This is the server order number from createGaeaOrder, or, on recovery paths, the value
        // read from shared preferences.
        map.put("orderNo", info.getGaeaOrderNo());
        map.put("responseData", info.getPurchase().getOriginalJson());
        map.put("amount", info.getPriceAmount());
        map.put("currency", info.getPriceCurrency());

        // POSTs the signed parameters. A response code of 0 means the backend accepted the
        // purchase. Any other code, an exception while handling the response, or a network
        // exception ends with finish(4002).
        GaeaGameNetUtils.asyncRequest(GameURL.getGooglePaymentURL(), GaeaGameNetUtils.signParam(map), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "gaeaGooglePayment " + response.getResponseString());
                int code = response.getCode();
                String msg = null;
                try {
                    if (code == 0) {
                        // 消耗型商品做消耗，订阅商品做确认
                        if (info.getSkuDetails().getType().equals("inapp")) {
                            // The SKU type reported by Play decides the next step: "inapp"
                            // products are consumed so they can be bought again, and "subs"
                            // purchases are acknowledged.
                            consumeProduct(info);
                        } else if (info.getSkuDetails().getType().equals("subs")) {
                            acknowledgePurchase(info);
                        }
                        return;
                    } else {
                        // The error message combines the backend code with its Chinese message
                        // text, e.g. "code:5,msg:..." for code 5.
                        msg = "code:" + code + ",msg:" + response.getMessageCN();
                    }
                } catch (Exception e) {
                    // An exception while reading the SKU type, for example a null SkuDetails,
                    // lands here with an empty message and still reaches finish(4002).
                    e.printStackTrace();
                    e.getMessage();
                    msg = "";
                }
                finish(4002, msg);
            }

            @Override
            public void onException(Exception e) {
                GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
                finish(4002, e.getMessage());
            }

        });
    }

    /**
     * 预约发放奖励支付验证
     */
    final void googleWelfarePayment(GoogleOrderInfo info) {
        GaeaLog.i(TAG, "googleWelfarePayment 校验商品信息");
        // Reward claims go to their own endpoint. They carry the login token and the game id
        // instead of the order number, amount and currency.
        Map<String, String> map = new TreeMap<>();
        map.put("loginToken", GaeaGame.LOGIN_AUTH_TOKEN);
        map.put("responseData", info.getPurchase().getOriginalJson());
        // Server and role come from mGaeaPayInfo, which only startGoogleWelfare sets.
        map.put("serverId", mGaeaPayInfo.getServerId());
        map.put("roleId", mGaeaPayInfo.getRoleId());
        map.put("gameId", GaeaConfig.getGameID());
        GaeaGameNetUtils.asyncRequest(GameURL.getGoogleWelfareURL(), GaeaGameNetUtils.signParam(map), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "googleWelfarePayment " + response.getResponseString());
                int code = response.getCode();
                String msg = null;
                try {
                    if (code == 0) {
                        // An accepted reward is always consumed, whatever its SKU type.
                        consumeProduct(info);
                        return;
                    } else {
                        msg = "code:" + code + ",msg:" + response.getMessageCN();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                    msg = "";
                }
                finish(4002, msg);
            }

            @Override
            public void onException(Exception e) {
                GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
                finish(4002, e.getMessage());
            }
        });
    }

    /**
     * Every entry point calls this first, because finish destroys the billing manager's
     * connection.
     */
    private void init(final IGaeaInitCallbackListener listener) {
        // With no key, the run ends here and the listener is never called, so callers need no
        // failure handling of their own for this case.
        if (GaeaConfig.google_play_key == null) {
            finish(4002, GOOGLE_KEY_NULL);
            return;
        }
        // The result is forwarded to the caller's listener. Only the failure is reported with the
        // billing code.
        GoogleBillingManager.getInstance().init(mActivity.get(), new GoogleBillingManager.GoogleBillingInitListener() {
            @Override
            public void onFail(int code, String message) {
                GaeaLog.e(TAG, "google billing init fail, code: " + code + ", message: " + message);
                listener.onFail(code, message);
            }

            @Override
            public void onSuccess() {
                GaeaLog.e(TAG, "google billing init success.");
                listener.onSuccess("init success");
            }
        });
    }

    /**
     * 调起内支付
     */

    final void launchPurchaseFlow(final GoogleOrderInfo info) {
        // If the activity reference no longer yields an activity, the method does nothing more.
        if (mActivity.get() != null) {
            GaeaLog.i(TAG, "launchPurchaseFlow start: " + info.getProductId() + mActivity.get().getClass().getSimpleName());
            // A non-empty current product id marks an upgrade or downgrade. The purchase token of
            // that owned product is looked up first and passed with the old id to
            // initiatePurchaseFlow.
            if (!TextUtils.isEmpty(info.getPayInfo().getCurProductId())) {
                /**
                 * CurProductId 是当前拥有的旧版产品ID
                 */
                getPurchaseInfo(info.getPayInfo().getCurProductId(), new IGaeaPayCallbackListener() {
                    // The token is that of the owned purchase of the current product. If none is
                    // found, getPurchaseInfo reports 4002 "purchase not exist" through onError.
                    @Override
                    public void onSuccess(String token) {
                        /** 升降级付费流程参数 */
                        GoogleBillingManager.getInstance().initiatePurchaseFlow(mActivity.get(), info.getSkuDetails(), info.getPayInfo().getCurProductId(), token, new GoogleBillingManager.GoogleBillingPurchaseUpdateListener() {
                            @Override
                            public void onFail(int code, String message) {
                                finish(code, message);
                            }

                            @Override
                            public void onCancel() {
                                finish(4003, "user cancelled the purchase flow");
                            }

                            @Override
                            public void onSuccess(Purchase purchase) {
                                GaeaLog.e(TAG, "launchPurchaseFlow success");
                                // In this branch a null purchase ends the run with 4001 and skips
                                // backend verification and consumption.
                                if (purchase == null) {
                                    finish(4001, "Consumption finished And result is Success.");
                                    return;
                                }
                                // The dedicated purchase activity is closed once the billing UI
                                // returns, before the backend call, so the player is not left on
                                // it while verification runs.
                                if (null != mActivity.get() && mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity")) {
                                    mActivity.get().finish();
                                }
                                // The purchase must be stored on info first, because both
                                // verification methods read its JSON, order id and signature from
                                // there.
                                info.setPurchase(purchase);
                                if (isWelfare) {
                                    googleWelfarePayment(info);
                                } else {
                                    gaeaGooglePayment(info);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(String message) {
                        finish(4003, message);
                    }

                    @Override
                    public void onError(int code, String message) {
                        finish(code, message);
                    }
                });
            } else {
                /** 原付费流程参数 */
                GoogleBillingManager.getInstance().initiatePurchaseFlow(mActivity.get(), info.getSkuDetails(), info.getPayInfo().getCurProductId(), "", new GoogleBillingManager.GoogleBillingPurchaseUpdateListener() {
                    // In the normal path the current product id is empty and the token is "", so
                    // the billing manager opens a plain purchase.
                    @Override
                    public void onFail(int code, String message) {
                        finish(code, message);
                    }

                    @Override
                    public void onCancel() {
                        finish(4003, "user cancelled the purchase flow");
                    }

                    @Override
                    public void onSuccess(Purchase purchase) {
                        GaeaLog.e(TAG, "launchPurchaseFlow success");
                        if (null != mActivity.get() && mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity")) {
                            mActivity.get().finish();
                        }
                        info.setPurchase(purchase);
                        if (isWelfare) {
                            googleWelfarePayment(info);
                        } else {
                            gaeaGooglePayment(info);
                        }
                    }
                });
            }
        }
    }

    /**
     * 補單
     */
    final void startReplacementOrder() {
        // Called after a recovered purchase is settled, while the billing connection is still
        // open, so it does not call init again.
        GoogleBillingManager.getInstance().queryPurchases(new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
            @Override
            public void onFail(int code, String message) {
                GaeaLog.e(TAG, "code=" + code + ",message=" + message);
                finish(4002, "code=" + code + ",message=" + message);
            }

            @Override
            public void onSuccess(List<Purchase> purchases) {
                Purchase purchase = null;
                // Only the first non-null purchase that is not yet acknowledged is taken.
                // Already-acknowledged ones are skipped, e.g. [A acknowledged, B not, C not]
                // handles B now and C on the next round.
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase p : purchases) {
                        if (p != null && !p.isAcknowledged()) {
                            purchase = p;
                            break;
                        }
                    }
                }
                // A purchase with several products is handled under its first product id only.
                if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                    isReplaceOrder = true;
                    GoogleOrderInfo info = new GoogleOrderInfo();
                    info.setProductId(purchase.getProducts().get(0));
                    info.setPurchase(purchase);

                    // The order number comes from the key createGaeaOrder wrote. If none was
                    // stored, the value is whatever getString returns for a missing key.
                    String key = "gaeaorder_" + purchase.getProducts().get(0);
                    String gaeaOrderNo = GaeaGameSharedPreferencesUtil.getString(mActivity.get(), key);
                    info.setGaeaOrderNo(gaeaOrderNo);
                    querySkuDetails(info);
                } else {
                    // With nothing left to recover, the flag is cleared and the run ends with 4002
                    // "no replacement orders.".
                    isReplaceOrder = false;
                    finish(4002, "no replacement orders.");
                }
            }
        });
    }

    public void appsFlyerPay(GoogleOrderInfo info) {
        // Amount and currency are the strings querySkuDetails put on info, e.g. "0.99" and a
        // currency code such as "USD".
        String pay_amount = info.getPriceAmount();
        String pay_currency = info.getPriceCurrency();
        final Purchase purchase = info.getPurchase();

        try {
            // The validation listener only logs the outcome, so AppsFlyer's result has no effect
            // on the purchase flow.
            AppsFlyerLib.getInstance().registerValidatorListener(mActivity.get(), new AppsFlyerInAppPurchaseValidatorListener() {
                public void onValidateInApp() {
                    GaeaLog.i(TAG, "Purchase validated successfully");
                }

                public void onValidateInAppFailure(String error) {
                    GaeaLog.i(TAG, "onValidateInAppFailure called: " + error);
                }
            });
            GaeaLog.i(TAG, "GaeaAdPurcharse google_play_key====" + GaeaConfig.google_play_key);
            GaeaLog.i(TAG, "GaeaAdPurcharse signature====" + purchase.getSignature());
            GaeaLog.i(TAG, "GaeaAdPurcharse purchaseData====" + purchase.getOriginalJson());
            GaeaLog.i(TAG, "GaeaAdPurcharse pay_amount====" + pay_amount);
            GaeaLog.i(TAG, "GaeaAdPurcharse pay_currency====" + pay_currency);
            // AppsFlyer receives the Play public key, the purchase signature and the purchase
            // JSON. Any exception is caught below and only logged.
            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mActivity.get(), GaeaConfig.google_play_key, purchase.getSignature(), purchase.getOriginalJson(), pay_amount, pay_currency,
                    null /*additional params*/);

        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }

        try {
            // The Facebook report runs in its own try block, so an AppsFlyer failure does not stop
            // it.
            AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
            if (null != logger) {
                GaeaLog.i(TAG, "facebook submit purchase " + pay_amount);
                Bundle fbBundle = new Bundle();
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "google");
                // The amount string is parsed as a double. A null or non-numeric amount, or an
                // unknown currency code, throws here, and the exception is caught and logged.
                logger.logPurchase(BigDecimal.valueOf(Double.valueOf(pay_amount)), Currency.getInstance(pay_currency), fbBundle);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }
    }

    @Override
    public void finish(int code, String message) {
        // The base class reports the result first, and then the billing connection is released.
        // Any later purchase must go through init again.
        super.finish(code, message);
        GoogleBillingManager.getInstance().onDestroy();
    }

    public void getPurchaseInfo(final String productId, final IGaeaPayCallbackListener listener) {
        GaeaLog.i(TAG, "开始调用获取google商品信息的方法");
        // Used for upgrades and downgrades to find the purchase token of the product the player
        // owns now.
        GoogleBillingManager.getInstance().queryPurchases(new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
            @Override
            public void onFail(int code, String message) {
                GaeaLog.e(TAG, "getPurchaseInfo finish, code: " + code + ", message: " + message);
                listener.onError(code, message);
            }

            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                boolean flag = false;
                // Scans every owned purchase and each of its product ids, comparing with
                // TextUtils.equals, which also treats two nulls as equal.
                for (Purchase purchase : purchaseList) {
                    GaeaLog.d(TAG, "purchase ：" + purchase.getOriginalJson());
                    if (purchase.getProducts() != null) {
                        for (final String product : purchase.getProducts()) {
                            if (TextUtils.equals(productId, product)) {
                                flag = true;
                                listener.onSuccess(purchase.getPurchaseToken());
                                break;
                            }
                        }
                    }
                }
                // The error is reported only when no owned purchase contained the product.
                if (!flag) {
                    listener.onError(4002, "purchase not exist");
                }
            }
        });
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        // Only request code 1001 is handled here. Other request codes are left to the base class.
        if (requestCode == 1001) {
            GaeaLog.e(TAG, "执行googlepay onActivityResult方法");
            GaeaLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
            String msg = "";

            // A non-OK result is treated as a cancellation and reported with 4003 and the
            // localized "pay_cancel" text. If that lookup throws, the exception message falls
            // through to 4002.
            if (resultCode != Activity.RESULT_OK) {
                try {
                    GaeaLog.e(TAG, "onActivityResult user cancelled");
                    finish(4003, GaeaGameStringUtil.resIdtoString("pay_cancel"));
                    return;
                } catch (Exception e) {
                    GaeaLog.e(TAG, "googlepay onActivityResult" + e.getStackTrace());
                    msg = e.getMessage();
                }
            }
            // An OK result reaches this line with msg still empty.
            finish(4002, msg);
        }
    }

    public void queryProductInfo(final ArrayList<String> productIds) {
        GaeaLog.i(TAG, "开始调用获取google商品信息的方法");

        // Collects the product JSON from both queries below, one-time products first and then
        // subscriptions.
        final ArrayList<String> productJsonList = new ArrayList<>();
        init(new IGaeaInitCallbackListener() {
            @Override
            public void onSuccess(String message) {
                // The same id list is queried as INAPP and then as SUBS, because Play returns
                // details only for the type asked. E.g. ids [a, b], where a is one-time and b is a
                // subscription, give [a-json, b-json].
                GoogleBillingManager.getInstance().querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                    @Override
                    public void onFail(int code, String message) {
                        GaeaLog.e(TAG, "query product code: " + code + ", message: " + message);
                        finish(code, message);
                        GaeaGamePay.gaeaProductCallbackListener.onError(code, message);
                    }

                    @Override
                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                            productJsonList.add(skuDetails.getOriginalJson());
                        }
                        // The subscription query runs only after the one-time query succeeds. A
                        // failure in either step calls finish and then the product error callback.
                        GoogleBillingManager.getInstance().querySkuDetailsAsync(BillingClient.SkuType.SUBS, productIds, new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                            @Override
                            public void onFail(int code, String message) {
                                GaeaLog.e(TAG, "query product code: " + code + ", message: " + message);
                                finish(code, message);
                                GaeaGamePay.gaeaProductCallbackListener.onError(code, message);
                            }

                            @Override
                            public void onSuccess(List<SkuDetails> skuDetailsList) {
                                for (final SkuDetails skuDetails : skuDetailsList) {
                                    GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                                    productJsonList.add(skuDetails.getOriginalJson());
                                }
                                // Strings that fail to parse as JSON objects are skipped, so the
                                // array can hold fewer entries than productJsonList.
                                JSONArray jsonArray = new JSONArray();
                                for (String json : productJsonList) {
                                    try {
                                        jsonArray.put(new JSONObject(json));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String info = jsonArray.toString();
                                GaeaLog.i(TAG, "获取的google商品信息：" + info);
                                // finish runs before the success callback, so the billing
                                // connection is already closed when the caller gets the product
                                // list.
                                finish(5001, "query product info success");
                                GaeaGamePay.gaeaProductCallbackListener.onSuccess(info);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                GaeaLog.e(TAG, "query product code: " + code + ", message: " + message);
                finish(code, message);
                GaeaGamePay.gaeaProductCallbackListener.onError(code, message);
            }
        });
    }

    public void querySkuDetails(final GoogleOrderInfo info) {
        // Subscriptions are tried first. If that query fails or returns an empty list, the same id
        // is queried as a one-time product. Each returned detail sets price and SKU on info and
        // then moves the run on.
        GaeaLog.i(TAG, "查询商品的信息的商品ID： " + info.getProductId());
        /** 查询订阅类型 */
        GoogleBillingManager.getInstance().querySkuDetailsAsync(BillingClient.SkuType.SUBS, Arrays.asList(info.getProductId()), new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
            /** 未找到订阅类型后查询消耗类型 */
            @Override
            public void onFail(int code, String message) {
                // A failed subscription lookup falls back to the one-time lookup. Only a failure
                // of that second query ends the run.
                GoogleBillingManager.getInstance().querySkuDetailsAsync(BillingClient.SkuType.INAPP, Arrays.asList(info.getProductId()), new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                    @Override
                    public void onFail(int code, String message) {
                        finish(code, message);
                    }

                    @Override
                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                            info.setSkuDetails(skuDetails);
                            // Play gives the price in micros, and it is rounded HALF_UP to two
                            // decimals. E.g. 990000 gives 0.99 and "0.99", and 1234567 gives
                            // 1.234567, then 1.23, then "1.23".
                            double amount_double = skuDetails.getPriceAmountMicros() / 1000000.00;
                            BigDecimal decimal = new BigDecimal(amount_double);
                            decimal = decimal.setScale(2, RoundingMode.HALF_UP);
                            amount_double = decimal.doubleValue();
                            GaeaLog.d(TAG, "amount_double ：" + amount_double);
                            info.setPriceAmount(Double.toString(amount_double));
                            info.setPriceCurrency(skuDetails.getPriceCurrencyCode());
                            // Recovered or leftover purchases already carry a Purchase and a
                            // stored order number, so they go straight to backend verification. A
                            // new purchase first needs a server order.
                            if (isAdditionalOrder || isReplaceOrder) {
                                if (isWelfare) {
                                    googleWelfarePayment(info);
                                } else {
                                    gaeaGooglePayment(info);
                                }
                            } else {
                                createGaeaOrder(info);
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // A null or empty subscription result counts as "not a subscription" and falls
                // back to the one-time query in the else branch.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (final SkuDetails skuDetails : skuDetailsList) {
                        GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());

                        info.setSkuDetails(skuDetails);

                        // Same conversion as in the fallback path: micros are divided by 1,000,000
                        // and rounded to two decimals.
                        double amount_double = skuDetails.getPriceAmountMicros() / 1000000.00;
                        BigDecimal decimal = new BigDecimal(amount_double);
                        decimal = decimal.setScale(2, RoundingMode.HALF_UP);
                        amount_double = decimal.doubleValue();
                        GaeaLog.d(TAG, "amount_double ：" + amount_double);

                        // 最新获取的商品信息更新info
                        info.setPriceAmount(Double.toString(amount_double));
                        info.setPriceCurrency(skuDetails.getPriceCurrencyCode());

                        // Routing matches the one-time fallback: verify directly when a purchase
                        // is already held, otherwise create a server order first.
                        if (isAdditionalOrder || isReplaceOrder) {
                            if (isWelfare) {
                                googleWelfarePayment(info);
                            } else {
                                gaeaGooglePayment(info);
                            }
                        } else {
                            createGaeaOrder(info);
                        }
                    }
                } else {
                    /** 未找到订阅类型后查询消耗类型 */
                    GoogleBillingManager.getInstance().querySkuDetailsAsync(BillingClient.SkuType.INAPP, Arrays.asList(info.getProductId()), new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                        // Reached when the subscription query returned no details. A failed
                        // one-time lookup ends the run with the billing code.
                        @Override
                        public void onFail(int code, String message) {
                            finish(code, message);
                        }

                        @Override
                        public void onSuccess(List<SkuDetails> skuDetailsList) {
                            for (final SkuDetails skuDetails : skuDetailsList) {
                                GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                                info.setSkuDetails(skuDetails);
                                double amount_double = skuDetails.getPriceAmountMicros() / 1000000.00;
                                BigDecimal decimal = new BigDecimal(amount_double);
                                decimal = decimal.setScale(2, RoundingMode.HALF_UP);
                                amount_double = decimal.doubleValue();
                                GaeaLog.d(TAG, "amount_double ：" + amount_double);
                                info.setPriceAmount(Double.toString(amount_double));
                                info.setPriceCurrency(skuDetails.getPriceCurrencyCode());
                                if (isAdditionalOrder || isReplaceOrder) {
                                    if (isWelfare) {
                                        googleWelfarePayment(info);
                                    } else {
                                        gaeaGooglePayment(info);
                                    }
                                } else {
                                    createGaeaOrder(info);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 预约发放奖励接口
     */
    public void startGoogleWelfare(GaeaGamePayInfo gaeaPayInfo) {
        GaeaLog.i(TAG, "开始调用google预约发放奖励的方法");
        // The reward product id from GaeaConfig overwrites the caller's product id, so info below
        // is built for the reward product.
        mGaeaPayInfo = gaeaPayInfo;
        // isWelfare is set next, so every later verification on this instance goes to the reward
        // endpoint.
        mGaeaPayInfo.setProductId(GaeaConfig.preRegistrationRewardsID);
        isWelfare = true;
        final GoogleOrderInfo info = new GoogleOrderInfo();
        info.setProductId(gaeaPayInfo.getProductId());
        info.setPayInfo(gaeaPayInfo);

        init(new IGaeaInitCallbackListener() {
            @Override
            public void onSuccess(String message) {
                // Owned purchases are checked first, so a reward that was bought but never settled
                // is finished instead of bought again.
                GoogleBillingManager.getInstance().queryPurchases(new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
                    @Override
                    public void onSuccess(List<Purchase> purchaseList) {
                        if (purchaseList != null && purchaseList.size() > 0) {
                            for (final Purchase purchase : purchaseList) {
                                if (purchase.getProducts() != null) {
                                    boolean flag = false;
                                    if (purchase.getProducts() != null) {
                                        for (final String product : purchase.getProducts()) {
                                            // A match means the player already holds a purchase of
                                            // the requested product.
                                            if (product.equals(info.getProductId())) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (flag) {
                                        GaeaLog.d(TAG, "需要补单的商品ID ：" + info.getProductId());
                                        // An unacknowledged purchase becomes the one to settle. It
                                        // is attached with its stored order number, and
                                        // querySkuDetails then skips order creation.
                                        if (!purchase.isAcknowledged()) {
                                            isAdditionalOrder = true;
                                            info.setPurchase(purchase);
                                            String key = "gaeaorder_" + info.getProductId();
                                            String gaeaOrderNo = GaeaGameSharedPreferencesUtil.getString(mActivity.get(), key);
                                            info.setGaeaOrderNo(gaeaOrderNo);
                                        } else if (purchase.isAutoRenewing()) {
                                            // An acknowledged, still-renewing subscription stops
                                            // the run with "Commodity has been subscribed" instead
                                            // of opening a new purchase.
                                            isAutoRenew = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            GaeaLog.d(TAG, "没有掉单的商品");
                        }
                        // isAutoRenew is never cleared within this class, so once set on an
                        // instance it stops later runs of that instance too.
                        if (!isAutoRenew) {
                            querySkuDetails(info);
                        } else {
                            finish(4001, "Commodity has been subscribed");
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        finish(code, message);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                finish(code, message);
            }
        });
    }

    /**
     * 正常支付流程接口
     */
    @Override
    public void startPurCharse(GaeaGamePayInfo gaeaPayInfo) {
        // The base class is told first. The loading dialog then stays up until finish, or until
        // consumeProduct dismisses it to restart.
        super.startPurCharse(gaeaPayInfo);
        GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mActivity.get(), "loading"));
        // A null pay info is only checked after the dialog is shown, so this early finish also
        // closes it through the base class.
        if (gaeaPayInfo == null) {
            finish(4002, "gaeaPayInfo is bull.");
            return;
        }
        GaeaLog.i(TAG, ">>>>>>>>>>>>>>>" + ", ProductId: " + gaeaPayInfo.getProductId());
        GaeaLog.i(TAG, "开始调用googleInAppPurchasev3() 正常支付流程方法");
        // The flag is cleared so a leftover from an earlier run cannot skip order creation. A
        // leftover found below sets it again for this run.
        isAdditionalOrder = false;
        final GoogleOrderInfo info = new GoogleOrderInfo();
        info.setProductId(gaeaPayInfo.getProductId());
        info.setPayInfo(gaeaPayInfo);
        // The purchase check matches startGoogleWelfare, but uses the caller's product id and
        // leaves isWelfare as it stands.
        init(new IGaeaInitCallbackListener() {
            @Override
            public void onSuccess(String message) {
                GoogleBillingManager.getInstance().queryPurchases(new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
                    @Override
                    public void onSuccess(List<Purchase> purchaseList) {
                        if (purchaseList != null && purchaseList.size() > 0) {
                            // Each owned purchase holding the requested product is examined. An
                            // unacknowledged one is settled before any new purchase, so the player
                            // is not charged twice.
                            for (final Purchase purchase : purchaseList) {
                                if (purchase.getProducts() != null) {
                                    boolean flag = false;
                                    if (purchase.getProducts() != null) {
                                        for (final String product : purchase.getProducts()) {
                                            if (product.equals(info.getProductId())) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (flag) {
                                        GaeaLog.d(TAG, "需要补单的商品ID ：" + info.getProductId());
                                        if (!purchase.isAcknowledged()) {
                                            isAdditionalOrder = true;
                                            info.setPurchase(purchase);
                                            String key = "gaeaorder_" + info.getProductId();
                                            String gaeaOrderNo = GaeaGameSharedPreferencesUtil.getString(mActivity.get(), key);
                                            info.setGaeaOrderNo(gaeaOrderNo);
                                        } else if (purchase.isAutoRenewing()) {
                                            isAutoRenew = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            GaeaLog.d(TAG, "没有掉单的商品");
                        }
                        // Without an active auto-renewing subscription, the run moves on to price
                        // lookup, and from there to direct verification or order creation.
                        if (!isAutoRenew) {
                            querySkuDetails(info);
                        } else {
                            finish(4001, "Commodity has been subscribed");
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        finish(code, message);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                finish(code, message);
            }
        });
    }

    /**
     * 补单接口
     */
    @Override
    public void startReplacementOrders() {
        // Public recovery entry. It uses the same purchase selection as startReplacementOrder but
        // opens the billing connection first.
        super.startReplacementOrders();
        GaeaLog.i(TAG, ">>>>>>>>>>>>>>>");
        GaeaLog.i(TAG, "开始调用google补单的方法");
        // Recovery starts only after init succeeds. An init failure ends the run with the billing
        // code.
        init(new IGaeaInitCallbackListener() {
            @Override
            public void onSuccess(String message) {
                try {
                    GaeaLog.i(TAG, "开始调用google补单的方法");
                    GoogleBillingManager.getInstance().queryPurchases(new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
                        @Override
                        public void onSuccess(List<Purchase> purchaseList) {
                            // Picks the first non-null unacknowledged purchase. Settling it then
                            // continues through startReplacementOrder until none remain.
                            Purchase purchase = null;
                            if (purchaseList != null && purchaseList.size() > 0) {
                                for (Purchase p : purchaseList) {
                                    if (p != null && !p.isAcknowledged()) {
                                        purchase = p;
                                        break;
                                    }
                                }
                            }
                            // Setting isReplaceOrder makes querySkuDetails verify directly and
                            // makes consume or acknowledge look for the next purchase.
                            if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                                isReplaceOrder = true;
                                GoogleOrderInfo info = new GoogleOrderInfo();
                                info.setProductId(purchase.getProducts().get(0));
                                info.setPurchase(purchase);
                                String key = "gaeaorder_" + purchase.getProducts().get(0);
                                String gaeaOrderNo = GaeaGameSharedPreferencesUtil.getString(mActivity.get(), key);
                                info.setGaeaOrderNo(gaeaOrderNo);
                                querySkuDetails(info);
                            } else {
                                isReplaceOrder = false;
                                finish(4002, "no replacement orders.");
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {
                            GaeaLog.e(TAG, "code=" + code + ",message=" + message);
                            finish(4002, "code=" + code + ",message=" + message);
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the query are caught here. They are
                    // logged, and finish is not called.
                    GaeaLog.i(TAG, "startReplacementOrders: " + e.toString());
                }
            }

            @Override
            public void onFail(int code, String message) {
                finish(code, message);
            }
        });
    }
}
