/*
 * Abstract base for the SDK's public API that turns each call into a logged hop onto the UI
 * thread, ending at an abstract hook that a subclass implements. Most public entry points write a
 * debug line and post a usage event tagged with GHOME_SDK_API_CALL and the method name. They then
 * use Activity.runOnUiThread to invoke the matching *UI method, so the concrete class can touch
 * views without handling threads itself. Results go back through the static doCallback, which
 * delivers to the caller's Callback and posts a second event tagged with GHOME_SDK_API_CALLBACK.
 * Lifecycle hooks are empty so subclasses override only what they need, and IGHomeApi's
 * host-config setters are left to subclasses.
 */
package com.galmera.google.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.CustomDialog;
import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.qrcode.QRCodeStaticField;

import java.util.HashMap;
import java.util.Map;

public abstract class GHomeApiBase implements IGHomeApi
{
    /**
     * Event category strings passed as the second argument of GLogUtil.gLogPost; the call tag
     * marks entry into an API method and the callback tag marks a result sent back through
     * doCallback.
     */
    public static final String GHOME_SDK_API_CALL = "GHomeInternationalApiCall";
    public static final String GHOME_SDK_API_CALLBACK = "GHomeInternationalApiCallback";
    public static final String GHOME_SDK_LIFECYCLE_CALL = "GHomeInternationallifeCycle";

    private static final String TAG = "GHome-GHomeApiBase";

    /**
     * No-op defaults for the entry activity's lifecycle and result events; a subclass overrides
     * only those it reacts to, and any call that reaches the base does nothing.
     */
    @Override
    public void create(Activity activity)
    {
    }

    @Override
    public void start(Activity activity)
    {
    }

    @Override
    public void restart(Activity activity)
    {
    }

    @Override
    public void resume(Activity activity)
    {
    }

    @Override
    public void pause(Activity activity)
    {
    }

    @Override
    public void stop(Activity activity)
    {
    }

    @Override
    public void destroy(Activity activity)
    {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent)
    {
    }

    @Override
    public void beforeLogin(final Activity activity, final String gameId, final GHCApi.IGPay gpay, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.beforeLogin() ->  activity=" + activity + " gameId=" + gameId + " callback=" + callback);
        // The usage event carries no arguments: a null map and "{}" as the fallback go to
        // getJsonParams, so the method name in the third argument is what tells events apart.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "beforeLogin", GLogUtil.getJsonParams(null, "{}"));
        // runOnUiThread runs the action at once when already on the UI thread; otherwise it is
        // queued, and this method returns before initializeUI has run.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                initializeUI(activity, gameId, gpay, callback);
            }
        });
    }

    /**
     * Same path as beforeLogin and the same initializeUI hook; only the posted event name differs,
     * so initializeUI cannot tell which entry point was used.
     */
    @Override
    public void initialize(final Activity activity, final String gameId, final GHCApi.IGPay gpay, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.initialize() ->  activity=" + activity + " gameId=" + gameId + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "initialize", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                initializeUI(activity, gameId, gpay, callback);
            }
        });
    }

    /**
     * Runs on the UI thread and receives every beforeLogin and initialize call.
     */
    protected abstract void initializeUI(Activity activity, String gameId, GHCApi.IGPay gpay, Callback callback);

    @Override
    public void login(final Activity activity, final boolean isChannelLogin, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.login() ->  activity=" + activity + " isChannelLogin=" + isChannelLogin + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "login", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loginUI(activity, isChannelLogin, callback);
            }
        });
    }

    protected abstract void loginUI(Activity activity, boolean isChannelLogin, Callback callback);

    /**
     * Receives an empty groupId when the two-argument loginArea is used.
     */
    protected abstract void loginAreaUI(Activity activity, String areaId, String groupId);

    @Override
    public void loginArea(final Activity activity, final String areaId)
    {
        // Delegates with "" as the group id so both overloads share one log line, one event and
        // one UI hop.
        loginArea(activity, areaId, "");
    }

    @Override
    public void loginArea(final Activity activity, final String areaId, final String groupId)
    {
        Log.debug(TAG, "GHomeApiBase.loginArea() ->  activity=" + activity + " areaId=" + areaId + " groupId=" + groupId);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "loginArea", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loginAreaUI(activity, areaId, groupId);
            }
        });
    }

    @Override
    public void logout(final Activity activity, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.logout() ->  activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "logout", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                logoutUI(activity, callback);
            }
        });
    }

    protected abstract void logoutUI(Activity activity, Callback callback);

    @Override
    public void logoff(final Activity activity, final String extraData, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.logoff() ->  activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "logoff", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                logoffUI(activity, extraData, callback);
            }
        });
    }

    protected abstract void logoffUI(Activity activity, String extraData, Callback callback);

    /**
     * Arguments are matched by position, not name: areaId fills the productPrice slot and
     * orderType fills the productCount slot of the matching payUI.
     */
    @Override
    public void pay(final Activity activity, final String orderId, final String areaId, final String productId,
                    final int orderType, final String extend, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.pay() -> activity=" + activity + " orderId=" + orderId + " areaId=" + areaId + " productId="
                + productId + " orderType=" + orderType + " extend=" + extend + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                payUI(activity, orderId, areaId, productId, orderType, extend, callback);
            }
        });
    }

    /**
     * Also reached from the five-argument pay with a count, which supplies "" as extraParams.
     */
    protected abstract void payUI(Activity activity, String orderId, String productPrice, String productId,
                                  int productCount, String extraParams, final Callback callback);

    @Override
    public void pay(final Activity activity, final String orderId, final String areaId, final String productId,
                    final String extend, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.pay() -> activity=" + activity + " orderId=" + orderId + " areaId=" + areaId + " productId="
                + productId + " extend=" + extend + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                payUI(activity, orderId, areaId, productId, extend, callback);
            }
        });
    }

    /**
     * Reached from the six-argument pay and from the five-argument pay without a count, which
     * supplies "" as extraParams.
     */
    protected abstract void payUI(Activity activity, String orderId, String productAlias, String productId,
                                  String extraParams, final Callback callback);

    /**
     * itemName lands in channelType and money in ext on the matching payUI; all three pay variants
     * post the same "pay" event name, so the log does not tell them apart.
     */
    @Override
    public void pay(final Activity activity, final String orderId, final String areaId, final String productId,
                    final int orderType, final String itemName, final String money, final String extend,
                    final Callback callback){
        Log.debug(TAG, "GHomeApiBase.pay() -> activity=" + activity + " orderId=" + orderId + " areaId=" + areaId + " productId=" + productId
                + " orderType=" + orderType + " itemName=" + itemName + " money=" + money + " extend=" + extend + " callback="
                + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                payUI(activity, orderId, areaId, productId, orderType, itemName, money, extend, callback);
            }
        });
    }

    protected abstract void payUI(Activity activity, String orderId, String productPrice, String productId, int productCount,
                                  String extraParams, String channelType, String ext, final Callback callback);

    /**
     * Not declared in IGHomeApi; forwards with "" as extend to the int overload, e.g. pay(a, "o1",
     * "alias", "p1", 2, cb) reaches payUI(a, "o1", "alias", "p1", 2, "", cb) on the UI thread.
     */
    public void pay(final Activity activity, final String orderId, final String productAlias,
                    final String productId, final int productCount, final Callback callback){
        pay(activity, orderId, productAlias, productId, productCount, "", callback);
    }

    /**
     * Also outside the interface; resolves to the six-argument pay with "" as extend, which ends
     * at the six-parameter payUI.
     */
    public void pay(final Activity activity, final String orderId, final String productAlias,
                                  final String productId, final Callback callback){
        pay(activity, orderId, productAlias, productId, "", callback);
    }

    @Override
    public void querySupplementOrderList(final Activity activity, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.querySupplementOrderList() ->  activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "querySupplementOrderList", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                querySupplementOrderListUI(activity, callback);
            }
        });
    }

    protected abstract void querySupplementOrderListUI(Activity activity, Callback callback);

    /**
     * appId is forwarded into the gameId position of getTicketUI.
     */
    @Override
    public void getTicket(final Activity activity, final String appId, final String areaId, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.getTicket() -> activity=" + activity + " appId=" + appId + " areaId=" + areaId + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getTicket", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getTicketUI(activity, appId, areaId, callback);
            }
        });
    }

    protected abstract void getTicketUI(Activity activity, String gameId, String areaId, final Callback callback);

    @Override
    public void bindAccount(final Activity activity, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.bindAccount() -> activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "bindAccount", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                bindAccountUI(activity, callback);
            }
        });
    }

    protected abstract void bindAccountUI(Activity activity, Callback callback);

    /**
     * queryAreaInfo and both queryProductInfo overloads are public on this class only, not in
     * IGHomeApi, so callers need this type or a subclass to reach them.
     */
    public void queryAreaInfo(final Activity activity, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.queryAreaInfo() -> activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "queryAreaInfo", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                queryAreaInfoUI(activity, callback);
            }
        });
    }

    protected abstract void queryAreaInfoUI(Activity activity, final Callback callback);

    public void queryProductInfo(final Activity activity, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.queryProductInfo() -> activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "queryProductInfo", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                queryProductInfoUI(activity, callback);
            }
        });
    }

    protected abstract void queryProductInfoUI(Activity activity, final Callback callback);

    /**
     * Posts the same event name as the Callback overload; the handler's type selects which
     * abstract queryProductInfoUI runs.
     */
    public void queryProductInfo(final Activity activity, final GHCApi.ResultHandler handler)
    {
        Log.debug(TAG, "GHomeApiBase.queryProductInfo() -> activity=" + activity + " handler=" + handler);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "queryProductInfo", GLogUtil.getJsonParams(null, "{}"));
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                queryProductInfoUI(activity, handler);
            }
        });
    }

    protected abstract void queryProductInfoUI(Activity activity, final GHCApi.ResultHandler callback);

    /**
     * Unlike the other entry points, this neither logs nor posts an event, and it calls the hook
     * on the caller's thread rather than the UI thread.
     */
    public void setGrayTestHost()
    {
        setGrayTestHostUI();
    }

    protected abstract void setGrayTestHostUI();

    /**
     * Only the camera request code is handled; any other code returns after logging. Approval
     * opens QRCodeScanActivity from the activity held in QRCodeStaticField.qrcodeActivity, not
     * from the activity passed in. Denial shows a one-button tip dialog on the passed activity.
     */
    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults)
    {
        Log.debug(TAG, "GHomeApiBase.onRequestPermissionsResult(), requestCode: " + requestCode);
        Log.debug("sfwet", "perLength: " + permissions.length + ", grantResults: " +grantResults.length);
        if (requestCode == GlConstants.REQUEST_CAMERA_PERMISSION_CODE)
        {
            // An empty grantResults, which Android delivers when the request is interrupted, falls
            // into the denial branch.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                //user has allowed this permission
                QRCodeStaticField.qrcodeActivity.get().startActivity(new Intent(QRCodeStaticField.qrcodeActivity.get(), QRCodeScanActivity.class));
            } else
            {
                //user has denied this permission
                new CustomDialog.Builder(activity)
                        .setTitle(ResourceFinder.getString(activity, "zx_camera_permission_tips"))
                        .setRightString(ResourceFinder.getString(activity, "gl_got_it"))
                        .setRightOnClickListener(new CustomDialog.DialogOnClickListener()
                        {
                            @Override
                            public void onClick(Dialog dialog, View dview)
                            {
                                // The single button only dismisses the dialog; no retry or
                                // callback follows.
                                dialog.cancel();
                            }
                        }).create().show();
            }
        }
    }

    @Override
    public void scanQRCode(final Activity activity, final Callback callback)
    {
        Log.debug(TAG, "GHomeApiBase.scanQRCode() -> activity=" + activity + " callback=" + callback);
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "scanQRCode", GLogUtil.getJsonParams(null, "{}"));
        // With a null activity there is no UI hop and the callback is never invoked, though the
        // event above has already been posted.
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanQRCodeUI(activity, callback);
                }
            });
        }
    }

    protected abstract void scanQRCodeUI(Activity activity, final Callback callback);

    /**
     * With a non-null activity, the callback runs later on the UI thread and a null data map is
     * replaced by an empty HashMap. With a null activity, it runs at once on the current thread
     * and data is passed through as given, possibly null. A null callback is skipped in both
     * cases, but the result event is still posted.
     */
    public static void doCallback(final Activity activity, final Callback callback, final int resultCode,
                                  final String msg, final Map<String, String> data, final String apiMethodName)
    {
        Log.debug("GHomeApiBase", "doCallback() -> activity=" + activity + " callback=" + callback + "code=" + resultCode + " msg=" + msg + " data=" + data);
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.callback(resultCode, msg, data != null ? data : new HashMap<String, String>(0));
                    }
                }
            });
        }else if(callback != null){
            callback.callback(resultCode, msg, data);
        }

        // The result event is built and posted straight away, so it may be sent before the queued
        // callback has run.
        Map<String,String> callbackParams = new HashMap<String,String>();
        callbackParams.put("apiMethodName",apiMethodName);
        // The code is stored as text, e.g. resultCode -1 becomes "-1".
        callbackParams.put("code","" + resultCode);
        callbackParams.put("originMsg",msg);
        // callbackData holds the JSON of data; if that JSON is longer than 500 characters, it is
        // passed through StringUtil.getSubString with limit 500. A 620-character JSON goes through
        // getSubString, while a 120-character one is posted unchanged, and a null map gives "".
        callbackParams.put("callbackData",
                (data != null) ? ((GLogUtil.getJsonParams(data, "{}")).length() > 500) ?
                        StringUtil.getSubString(GLogUtil.getJsonParams(data, "{}"), 500) :
                        GLogUtil.getJsonParams(data, "{}") : "");

        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALLBACK, "doCallback", GLogUtil.getJsonParams(callbackParams, "{}"));
    }
}
