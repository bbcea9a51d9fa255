/*
 * Drives a purchase through a gateway (IGPay) as a chain of callbacks. pay calls the gateway's
 * payPrepare. MyGetProductInfoHandler then posts the purchase fields to the pay host's
 * /pay/payprepare, which fills prepareResponse and calls MyPayPrepareHandler. That handler starts
 * the gateway payment, and MyVerifyHandler passes its outcome to the PayInternalHandler. Any
 * failing step forwards its code and message to that handler instead. initial and destrory keep a
 * flag so gateway initialization runs once until the next destroy.
 */
package com.galmera.ghomecore.pay;

import android.app.Activity;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi.IGPay;
import com.galmera.ghomecore.api.GHCApi.ResultHandler;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.google.supplement.SupplementDialog;
import com.galmera.google.utils.ChooseBirthDialogUtil;

import java.util.HashMap;
import java.util.Map;

public class GModePayImpl {
    private final static String TAG = "GHome-GHCore-GModePayImpl";

    /**
     * True after the gateway returned 0 from initial; destrory clears it.
     */
    private boolean mInitGModePay = false;
    /**
     * Kept as a field so the retry after the birth-date dialog can post again with this same
     * handler; each pay call replaces it.
     */
    private ResultHandler MyPayPrepareHandler;
    /**
     * Holds the order id or URL passed to the latest gateway payment.
     */
    private String payOrderId = "";

    public void initial(Activity cctx, final IGPay gpPay, final ResultHandler resultHandler) {
        Log.debug(TAG, "initial");
        // Once initialized, reports 0 at once without calling the gateway again.
        if (mInitGModePay == true) {
            if(resultHandler != null) {
                resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
            }
        } else {

            if(gpPay != null) {
                gpPay.initial(cctx,
                        new ResultHandler() {

                            @Override
                            public void handleResult(int result, String errorMsg,
                                                     Map<String, String> ret) {
                                Log.debug(TAG, "initial handResult,code = " + result);
                                // Only code 0 marks the gateway initialized; a failure leaves the
                                // flag false, so the next initial calls the gateway again.
                                if(result == 0) {
                                    mInitGModePay = true;
                                }

                                resultHandler.handleResult(result, errorMsg, ret);
                            }
                        });
            } else {
                // With no gateway, initialization is reported as success with code 0 and an empty
                // map.
                if(resultHandler != null) {
                    resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
                }
            }
        }
    }

    public void destrory(Activity cctx, IGPay gpPay, final ResultHandler resultHandler) {
        Log.debug(TAG, "destrory");
        // Cleared before teardown so the next initial goes back to the gateway.
        mInitGModePay = false;

        if(gpPay != null) {
            gpPay.destroy(cctx, resultHandler);
        } else {
            if(resultHandler != null) {
                resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
            }
        }
    }

    public void pay(final Activity cxt, final String traceNo, final String areaId, final String productId, final int orderType, final String ext, final IGPay gpay, final PayInternalHandler handler) {
        Log.debug(TAG, "pay");
        // Key prefix for this gateway's counter in shared preferences; for example, pay type "X"
        // gives the key "PayCore_X_seq".
        String storeName = "PayCore_" + gpay.GetPayType();

        Environment.getValue("appId", "0");
        Environment.getValue("mid", "");

        ResultHandler MyVerifyHandler = new ResultHandler() {
            @Override
            public void handleResult(int result, String errorMsg,
                                     Map<String, String> ret) {
                Log.debug(TAG, "MyVerifyHandler," + result + " " + errorMsg
                        + " " + ret);

                // A non-zero code from the gateway payment passes through with the gateway's
                // message and map. Success is reported as 0 with the standard message and an empty
                // map.
                if (result != 0) {
                    if(handler != null) {
                        handler.handleResult(result, errorMsg, ret);
                    }
                } else {
                    handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
                }

            }
        };

        // One response object serves both the first prepare request and any retry after the
        // birth-date dialog, so a retry overwrites the earlier values.
        final PayPrepareResponse prepareResponse = new PayPrepareResponse();

        MyPayPrepareHandler = new ResultHandler() {

            @Override
            public void handleResult(int result, String errorMsg,
                                     Map<String, String> ret) {
                Log.debug(TAG, "MyPayPrepareHandler," + result + " " + errorMsg
                        + " " + ret);

                if (result != 0) {
                    Log.debug(TAG, "pay prepare code " + result + "," + errorMsg);

                    // birth date required: ask for it, then retry the prepare request
                    if(result == -10310536) {
                        // Clears the in-progress flag before the dialog opens; the retry then
                        // continues with the same handler without setting the flag again.
                        handler.payEndAsync();
                        ChooseBirthDialogUtil chooseBirthDialogUtil = new ChooseBirthDialogUtil(cxt, 2, false, new ResultHandler() {
                            @Override
                            public void handleResult(int result, String errorMsg, Map<String, String> ret) {
                                if(result == 0) {
                                    String deviceid = "" + SystemInfo
                                            .getDeviceIdAndroidId(cxt);
                                    Log.info(TAG, "deviceid = " + deviceid);

                                    // Rebuilds the same purchase fields as the first request from
                                    // the values pay captured. A non-zero dialog result instead
                                    // ends the flow with that code.
                                    Map<String, String> purchase = new HashMap<String, String>();
                                    purchase.put("productId", productId);
                                    purchase.put("ordertype", String.valueOf(orderType));
                                    purchase.put("deviceid", deviceid);
                                    purchase.put("areaId", areaId);
                                    purchase.put("traceNo", traceNo);
                                    purchase.put("ext", ext);
                                    purchase.put("client_ext", Config.clientExt);
                                    String posturl = Domain.HOST_PAY + "/pay/payprepare";
                                    GHomeRequest.PostSecurity(cxt, posturl, purchase, prepareResponse, MyPayPrepareHandler, true);
                                } else {
                                    handler.handleResult(result, errorMsg, new HashMap<String, String>());
                                }
                            }
                        }, new HashMap<String, String>());

                        chooseBirthDialogUtil.initCustomTimePicker();
                    } else {
                        if(handler != null) {
                            handler.handleResult(result, errorMsg, new HashMap<String, String>());
                        }
                    }
                } else {
                    // A successful prepare can still carry this result code. In that case the flag
                    // is cleared, the supplement dialog opens on SUPPLEMENT_URL_DEFAULT plus
                    // "/refund" with the handler, and the gateway payment is not started.
                    if(prepareResponse.getResultCode() == -10310522) {

                        handler.payEndAsync();

                        String url = Domain.SUPPLEMENT_URL_DEFAULT + "/refund";
                        new SupplementDialog(cxt, url, handler, false).show();

                        return;
                    }

                    // The gateway gets the payment URL instead of the order id when
                    // Config.SDK_ENGINE equals the literal checked here.
                    payOrderId = "mycard".equals(Config.SDK_ENGINE) ? prepareResponse.getPaymentUrl() : prepareResponse.getOrderId();
                    Log.debug(TAG, payOrderId);
                    // An exception from gpay.pay is printed and logged, and no result reaches
                    // handler on that path.
                    try {
                        gpay.pay(cxt, areaId, payOrderId, productId, MyVerifyHandler);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.debug(TAG, "gpay error" + ex.getMessage());
                    }
                }
            }
        };

        ResultHandler MyGetProductInfoHandler = new ResultHandler() {

            @Override
            public void handleResult(int result, String errorMsg,
                                     Map<String, String> ret) {
                // A failure from payPrepare ends the flow. On success the device id is joined to
                // an empty string, so a null id becomes the text "null".
                if (result != 0) {
                    if(handler != null) {
                        handler.handleResult(result, errorMsg, ret);
                    }
                } else {
                    String deviceid = ""
                            + SystemInfo.getDeviceIdAndroidId(cxt);
                    Log.info(TAG, "deviceid = " + deviceid);

                    Map<String, String> purchase = new HashMap<String, String>();
                    purchase.put("productId", productId);
                    purchase.put("ordertype", String.valueOf(orderType));
                    purchase.put("deviceid", deviceid);
                    purchase.put("areaId", areaId);
                    purchase.put("traceNo", traceNo);
                    purchase.put("ext", ext);
                    purchase.put("client_ext", Config.clientExt);
                    String posturl = Domain.HOST_PAY + "/pay/payprepare";
                    GHomeRequest.PostSecurity(cxt, posturl, purchase, prepareResponse, MyPayPrepareHandler, true);
                }
            }
        };

        // Reads this gateway's counter (default "0"), adds one and writes it back before
        // payPrepare runs; for example, a stored "4" becomes "5". A non-numeric stored value
        // throws NumberFormatException, and then payPrepare is not called.
        int seq = Integer.parseInt(SharedPreferencesUtil
                .getSharedPreferencesValue(cxt, storeName + "_seq", "0")) + 1;
        SharedPreferencesUtil.setSharedPreferences(cxt, storeName + "_seq", ""
                + seq);

        gpay.payPrepare(cxt, MyGetProductInfoHandler);
    }
}
