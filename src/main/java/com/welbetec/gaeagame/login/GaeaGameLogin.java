/*
 * A process-wide singleton that opens the login center and tears down its shared UI state.
 * showGaeaLoginCenter stores the listener and posts a message (what 1, the context as obj) to a
 * GaeaGameLoginHandler bound to the main looper, so the center opens on the main thread whichever
 * thread calls it. gaeaSDKonDestory closes and clears the static dialogs, views and adapter held
 * by the login classes, and drops pending handler messages.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameLogin {
	private static final String TAG = GaeaGameLogin.class.getSimpleName();
	public IGaeaLoginCenterListener iGaeaLoginCenterListener;
	private GaeaGameLoginHandler loginHandler;

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
	 * makes that happen only once, even across threads.
	 */
	private static class GaeaGameLoginHolder {
		private static final GaeaGameLogin INSTANCE = new GaeaGameLogin();
	}

	private GaeaGameLogin() {
		init();
	}

	public static final GaeaGameLogin getInstance() {
		return GaeaGameLoginHolder.INSTANCE;
	}

	/**
	 * Each dialog is dismissed before its reference is cleared. Any exception is logged, and the
	 * steps after it are skipped.
	 */
	public void gaeaSDKonDestory(Context context) {
		try {
			if (GaeaGameLoginCenter.dialogLoginCenter != null) {
				GaeaLog.i("Dialog diss", "GaeaGameGaeaLoginCenter");
				GaeaGameLoginCenter.dialogLoginCenter.dismiss();
				GaeaGameLoginCenter.dialogLoginCenter = null;
			}

			if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
				GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
				GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
				GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
			}

			if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
				GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
				GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
				GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
			}

			if (GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog != null) {
				GaeaLog.i("Dialog diss", "GaeaGameUserAgreementPolicyDialog");
				GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog.dismiss();
				GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog = null;
			}

			if (GaeaGameLoginCenter.btnBack != null) {
				GaeaGameLoginCenter.btnBack = null;
			}

			// removeAllViewsInLayout detaches the grid's children before the static reference is
			// dropped.
			if (GaeaGameLoginCenter.gv_logincenter != null) {
				GaeaGameLoginCenter.gv_logincenter.removeAllViewsInLayout();
				GaeaGameLoginCenter.gv_logincenter = null;
			}

			if (GaeaGameLoginCenter.loginIconGvAdapter != null) {
				GaeaGameLoginCenter.loginIconGvAdapter = null;
			}

			GaeaGameLoginCenterTwice.getInstance().onDestroy();

			if (GaeaGameAccountLoginManager.iNeedDismissDialog != null) {
				GaeaGameAccountLoginManager.iNeedDismissDialog.dismiss();
				GaeaGameAccountLoginManager.iNeedDismissDialog = null;
			}

			if (iGaeaLoginCenterListener != null) {
				iGaeaLoginCenterListener = null;
			}

			// Passing null removes every pending callback and message, including a queued show
			// request.
			if (loginHandler != null) {
				loginHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			GaeaLog.e(TAG, e.toString());
		}
	}

	public void gaeaLoginCenterLogout(Context context) {
		GaeaGameLogout.logout(context);
	}

	public void init() {
		if (null == loginHandler) {
			// Bound to the main looper, so messages are handled on the UI thread.
			loginHandler = new GaeaGameLoginHandler(Looper.getMainLooper());
		}
	}

	public void showGaeaLoginCenter(Context context,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		// Stored in a public field because the icon click handlers read it back through
		// GaeaGameLogin.getInstance().
		this.iGaeaLoginCenterListener = iGaeaLoginCenterListener;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = context;
		loginHandler.sendMessage(msg);

	}

}
