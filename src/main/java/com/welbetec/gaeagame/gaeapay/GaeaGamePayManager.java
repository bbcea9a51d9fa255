/*
 * Sends the two signed server requests the payment flow uses: creating an order and looking up a
 * product's price. Each call collects its fields in a TreeMap, signs them with
 * GaeaGameNetUtils.signParam and posts them asynchronously. The JSON reply then becomes one
 * onSuccess or onFail call on the given listener, and a reply counts as a success only when its
 * code is 1. The two nested interfaces are the callbacks for these requests.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaResponseListener;
import com.welbetec.gaeagame.base.android.constant.GaeaResultCode;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaCreateOrderModel;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.gaeapay.model.GaeaGetGoodInfoModel;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public class GaeaGamePayManager {

    protected static final String TAG = "GaeaGamePayManager";

    /**
     * 创建订单接口
     * @param context
     * @param payInfo
     * @param gaeaCreateOrderListioner
     */
    public static void gaeaCreateOrderRequest(Context context, GaeaGamePayInfo payInfo,
                                              final GaeaCreateOrderListioner gaeaCreateOrderListioner) {
        // The parameters are kept in key order before signing. The login token comes from GaeaUser
        // and the device id from the context, so the context must be usable when this is called.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("loginToken", GaeaUser.getInstance().loginToken);
        paramMap.put("gameId", GaeaConfig.getGameID());
        paramMap.put("goodId", payInfo.getProductId());
        paramMap.put("serverId", payInfo.getServerId());
        paramMap.put("roleId", payInfo.getRoleId());
        paramMap.put("roleLevel", payInfo.getRoleLevel());
        paramMap.put("gameOrder", payInfo.getGameOrderNo());
        paramMap.put("payExt", payInfo.getPayExt());
        paramMap.put("payChannel", payInfo.getPayChannel());
        paramMap.put("udid", GaeaGameUtil.getLocalDeviceId(context));

        GaeaLog.e(TAG, "payInfo.getProductId(): " + payInfo.getProductId());

        //以弱引用持有 Context，避免回调期间泄漏
        final WeakReference<Context> mWeekContext = new WeakReference<>(context);

        GaeaGameNetUtils.asyncRequest(GameURL.getCreateOrderURL(), GaeaGameNetUtils.signParam(paramMap), "POST",
                new IGaeaResponseListener.Stub(){
                    @Override
                    public void onError(GaeaResultCode resultCode, int id, String msg) {
                        GaeaLog.e(TAG, "-- " + msg);
                        Context tempContext = null;
                        // The context may have been garbage-collected by the time the reply
                        // arrives; tempContext then stays null.
                        if (mWeekContext != null && mWeekContext.get() != null)  tempContext = mWeekContext.get();
                        String toastMsg = null;
                        // Error ids 7 and 9 replace the server message with the local strings
                        // "paypartner_upgradeVersionTip" and "paypartner_nopurchaseRightTip". Any
                        // other id, or a lookup that gives null, passes msg through unchanged.
                        if (id == 7) {
                            toastMsg = GaeaGameStringUtil.resIdtoString(tempContext,"paypartner_upgradeVersionTip");
                        } else if (id == 9) {
                            toastMsg = GaeaGameStringUtil.resIdtoString(tempContext,"paypartner_nopurchaseRightTip");
                        }
                        gaeaCreateOrderListioner.onFail(toastMsg != null ? toastMsg : msg);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        // Gson returns null for an empty response, and that case is reported as
                        // "createOrderError". A parsed model whose code is not 1 forwards the
                        // server's message instead, e.g. {"code":0,"message":"x"} gives
                        // onFail("x").
                        GaeaCreateOrderModel model = gson.fromJson(response, GaeaCreateOrderModel.class);
                        if (model != null) {
                            if (model.code == 1) {
                                gaeaCreateOrderListioner.onSuccess(model.orderId,model.payData);
                            } else {
                                gaeaCreateOrderListioner.onFail(model.message);
                            }
                        } else {
                            gaeaCreateOrderListioner.onFail("createOrderError");
                        }
                    }
                });
    }

    /**
     * 获取商品信息
     * @param gameId
     * @param productId
     * @param gaeaGoodInfoListioner
     */
    public static void gaeaGetGoodInfo(String gameId, String productId,
                                        final GaeaGetGoodInfoListioner gaeaGoodInfoListioner) {
        // Only gameId and goodId are sent, with no login token, so this lookup does not depend on
        // the user session.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("gameId", gameId);
        paramMap.put("goodId", productId);

        GaeaGameNetUtils.asyncRequest(GameURL.geGoodInfoURL(), GaeaGameNetUtils.signParam(paramMap), "POST",
                new IGaeaResponseListener.Stub() {
                    @Override
                    public void onError(GaeaResultCode resultCode, int httpCode, String msg) {
                        GaeaLog.e(TAG, "--gaeaGetGoodInfo error" + msg);
                        gaeaGoodInfoListioner.onFail(msg);
                    }

                    @Override
                    public void onSuccess(String response) {
                        GaeaLog.e(TAG, "--gaeaGetGoodInfo success "+response);
                        GaeaGetGoodInfoModel model = new Gson().fromJson(response, GaeaGetGoodInfoModel.class);
                        // A null model and a code other than 1 share one branch, and both report
                        // an empty message.
                        if (model != null && model.code == 1) {
                            gaeaGoodInfoListioner.onSuccess(model.orderId, model.goodId, model.price, model.currency);
                        } else {
                            gaeaGoodInfoListioner.onFail("");
                        }
                    }
                });
    }

    /**
     * Callback for gaeaCreateOrderRequest; each reply calls exactly one of the two methods.
     */
    public static interface GaeaCreateOrderListioner{
        void onSuccess(String orderId, String payData);
        void onFail(String msg);
    }

    /**
     * Callback for gaeaGetGoodInfo. gaeaPay reads only price and currency from onSuccess.
     */
    public static interface GaeaGetGoodInfoListioner{
        void onSuccess(String orderId, String goodId, String price, String currency);
        void onFail(String msg);
    }
}
