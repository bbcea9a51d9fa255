/*
 * Holds one main-looper Handler under two static names, plus a single loading dialog, so that any
 * thread can ask for UI work by sending a Message whose what code picks the action.
 * GaeaGame_HandlerManage must run before messages are sent, because case 3 posts its delayed
 * dismiss through GaeaGame.GaeaGameHandler; onDestroy empties the queue and closes the dialog. The
 * update flow chains through the handler: message 6 starts GaeaGameUpdateAPK, and its listener
 * sends message 7 when the game may go on. Every case that uses mContext depends on the Activity
 * behind the weak reference still being reachable.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.gaeagameaccount.util.GaeaGameGaeaLanguageManage;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Keeps the SDK's main-thread handler (MessageHandler, which does the UI work that messages ask
 * for) and the loading dialog it shows.
 */
public class GaeaGameHandlerManageUtil {
    static final String TAG = "GaeaGameHandlerManageUtil";

    /**
     * Null until GaeaGame_HandlerManage runs and null again after onDestroy, so any sender going
     * through this field must expect either state.
     */
    public static Handler GaeaGame_Handler;

    /** The loading dialog on screen, or null. */
    static Dialog loadingDialog;

    /**
     * Makes the handler for this context; it is also GaeaGame.GaeaGameHandler.
     */
    public static void GaeaGame_HandlerManage(Context context) {
        // The handler is bound to the main looper whatever thread calls this, so handleMessage
        // always runs on the UI thread. Calling this again replaces the field, but messages
        // already queued on the previous handler stay queued on it.
        GaeaGame_Handler = new MessageHandler(Looper.getMainLooper(), new WeakReference<Context>(context));
        // Case 3 sends its delayed dismiss through this alias, so both names must point at the
        // same handler for that dismiss to reach the dialog set up here.
        GaeaGame.GaeaGameHandler = GaeaGame_Handler;
    }

    /**
     * Drops the handler's pending messages and closes the loading dialog.
     */
    public static void onDestroy() {
        if (GaeaGame_Handler != null) {
            // A null token removes every pending callback and message, including a delayed dismiss
            // that case 3 has queued, so nothing runs after teardown.
            GaeaGame_Handler.removeCallbacksAndMessages(null);
            GaeaGame_Handler = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so the next case 3 starts
        // from no dialog.
        loadingDialog = null;
    }

    /**
     * Handler that dispatches UI work by message.what; each case expects message.obj of a specific
     * type and a live Activity behind mContext.
     */
    static final class MessageHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the Activity alive; get() may return null once
         * it is collected.
         */
        final WeakReference mContext;

        /**
         * The looper passed in decides which thread handleMessage runs on; the weak reference is
         * stored exactly as given.
         */
        MessageHandler(Looper looper, WeakReference weakReference) {
            super(looper);
            this.mContext = weakReference;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Codes 9 and any unknown value fall through to default and are ignored.
            switch (message.what) {
                // Precondition: obj is a PopupWindow, and the cast is unchecked; a null obj raises
                // NullPointerException on dismiss.
                case 1:
                    ((PopupWindow) message.obj).dismiss();
                    return;
                case 2:
                    // Unlike case 1, a null obj or a dialog that is already hidden is simply
                    // ignored.
                    Dialog dialog = (Dialog) message.obj;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                case 3:
                    // Queues a dismiss (what 4) two seconds out, so the loading dialog is hidden after
                    // about 2000 ms even if no caller dismisses it.
                    Message dismissMessage = new Message();
                    dismissMessage.what = 4;
                    GaeaGame.GaeaGameHandler.sendMessageDelayed(dismissMessage, 2000);
                    GaeaLog.i(GaeaGameHandlerManageUtil.TAG, "ProgressDialogShow");
                    try {
                        // The localized default is fetched first; a failure in the language lookup
                        // also lands in the catch below, before any dialog is made.
                        String loadingText = GaeaGameGaeaLanguageManage.getInstance().getString("loading");
                        // A non-null obj replaces the localized "loading" text.
                        if (message.obj != null) {
                            // obj must be a String here, or the cast throws and the catch swallows
                            // the failure.
                            loadingText = (String) message.obj;
                        }
                        // Only one loading dialog exists at a time: any previous one is dismissed and
                        // dropped before a new one is made.
                        if (GaeaGameHandlerManageUtil.loadingDialog != null && GaeaGameHandlerManageUtil.loadingDialog.isShowing()) {
                            GaeaGameHandlerManageUtil.loadingDialog.dismiss();
                        }
                        GaeaGameHandlerManageUtil.loadingDialog = null;
                        // No dialog is created for a finishing Activity; a null reference or
                        // non-Activity context lands in the catch below.
                        if (((Activity) this.mContext.get()).isFinishing()) {
                            GaeaLog.i(GaeaGameHandlerManageUtil.TAG, "((Activity)context).isFinishing()");
                            return;
                        } else {
                            // The new dialog is kept in the static field so that case 4 and
                            // onDestroy can find it later.
                            GaeaGameHandlerManageUtil.loadingDialog = GameUtils.createLoadingDialog((Context) this.mContext.get(), loadingText);
                            GaeaGameHandlerManageUtil.loadingDialog.show();
                            return;
                        }
                    } catch (Exception e) {
                        // Any failure, such as a collected or non-Activity context, only prints
                        // the trace; the delayed dismiss sent above is already queued.
                        e.printStackTrace();
                        return;
                    }
                // Example: a message 3 at time t shows the dialog and queues a 4 for t+2000 ms. If
                // an explicit 4 hides the dialog earlier, the later 4 finds it not showing and
                // does nothing.
                case 4:
                    GaeaLog.i(GaeaGameHandlerManageUtil.TAG, "ProgressDialogDismiss");
                    try {
                        // Dismisses only when a dialog exists, the Activity is not finishing and the
                        // dialog is still showing; otherwise nothing happens.
                        if (!(GaeaGameHandlerManageUtil.loadingDialog == null || ((Activity) this.mContext.get()).isFinishing() || !GaeaGameHandlerManageUtil.loadingDialog.isShowing())) {
                            // The inner catch keeps a failing dismiss from reaching the outer
                            // catch; both only print the trace.
                            try {
                                GaeaGameHandlerManageUtil.loadingDialog.dismiss();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 5:
                    // obj must be a HashMap with a "msg" entry; a missing entry passes null to the
                    // toast.
                    HashMap map = (HashMap) message.obj;
                    // The value is cast to String, so a non-String entry throws
                    // ClassCastException, and a null obj throws before the lookup.
                    String toastMsg = (String) map.get("msg");
                    GaeaLog.i(GaeaGameHandlerManageUtil.TAG, "Taost" + toastMsg);
                    GaeaGameToastUtil.ShowLongInfo((Context) this.mContext.get(), toastMsg);
                    return;
                // The update dialog is built on obj, not on mContext, so the sender chooses which
                // screen hosts it; obj must be a Context.
                case 6:
                    Context context = (Context) message.obj;
                    // The update prompt is shown only when a latest version has been set; otherwise
                    // the message is dropped.
                    if (GaeaConfig.latest_version != null) {
                        // The listener keeps this handler so that the update result can come back
                        // as message 7 on the same queue.
                        new GaeaGameUpdateAPK(context, new UpdateFinishListener(this)).showUpdate();
                        return;
                    }
                    return;
                case 7:
                    GaeaLog.i(GaeaGameHandlerManageUtil.TAG, " GaeaCommonConfig.isBannerVisible()===>" + GaeaConfig.isBannerVisible());
                    // Notice shows only when the stored preference allows it and the banner flag
                    // equals exactly 1.
                    if (GaeaGameSharedPreferencesUtil.getNoticeDialogShow((Context) this.mContext.get()) && GaeaConfig.isBannerVisible() == 1) {
                        GaeaGameGaeaLoginNotice.gaeaGameNotice();
                        return;
                    }
                    return;
                // obj is passed straight to the toast, so it must be a String; unlike case 12, a
                // null is not replaced.
                case 8:
                    GaeaGameToastUtil.ShowLongInfo((Context) this.mContext.get(), (String) message.obj);
                    return;
                case 10:
                    // obj must be a MainDialog; a null or hidden dialog is skipped, the same as in
                    // case 2.
                    MainDialog mainDialog = (MainDialog) message.obj;
                    if (mainDialog != null && mainDialog.isShowing()) {
                        mainDialog.dismiss();
                        return;
                    }
                    return;
                case 11:
                    GaeaGameUtil gaeaGameUtil = GaeaGameUtil.getInstance();
                    Context tipsContext = (Context) this.mContext.get();
                    // A null obj leaves the text empty, so the tips dialog still opens.
                    String tipsText = "";
                    if (message.obj != null) {
                        tipsText = (String) message.obj;
                    }
                    gaeaGameUtil.showTipsDialog(tipsContext, tipsText);
                    return;
                case 12:
                    // A null obj becomes an empty loadingText so the toast call always gets a String.
                    String toastText = (message.obj != null ? (String) message.obj : "");
                    GaeaGameToastUtil.ShowLongInfo((Context) this.mContext.get(), toastText);
                    return;
                case 13:
                    String imageUrl = (String) message.obj;
                    // A null obj throws here; only a non-empty URL starts image caching.
                    if (!imageUrl.isEmpty()) {
                        GaeaGameImageUtil.getInstance().initImageCache(imageUrl);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The end of the update check that the handler starts (message 6): when the game may go on, the
     * handler is asked for the notice (message 7).
     */
    static final class UpdateFinishListener implements GaeaGameUpdateAPK.OnHJUpdateAPKListener {
        /**
         * Held strongly; the handler itself reaches its Activity only through the weak reference.
         */
        private final MessageHandler handler;

        UpdateFinishListener(MessageHandler handler) {
            this.handler = handler;
        }

        @Override
        public void updateAPKFinish(boolean isContinue) {
            GaeaLog.i(GaeaGameHandlerManageUtil.TAG, "updateAPKFinish : " + isContinue);
            // A false result sends nothing, so the notice is skipped whenever the update flow says
            // not to go on.
            if (isContinue) {
                // Sent to the main-looper handler, so the notice check runs on the UI thread after
                // this callback returns.
                handler.sendEmptyMessage(7);
            }
        }
    }
}
