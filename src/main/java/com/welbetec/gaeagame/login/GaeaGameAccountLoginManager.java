/*
 * Sends account login, registration, third-party or guest quick login, and password-reset requests
 * to the game server, and saves the returned credentials locally. Each request method builds a
 * sorted parameter map, signs it with GaeaGameNetUtils.signParam, shows a progress dialog and
 * posts asynchronously. The callbacks then close the progress dialog and the caller's dialog,
 * store the account through GaeaGameDBDao, and show a welcome toast or an error message. The
 * static iNeedDismissDialog and jointLoginType are shared by all requests, so a request started
 * before an earlier one answers replaces the dialog and type that the earlier callbacks will read.
 * A message with what 2 on mHandler starts the pay module's order replenishment.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.callback.GaeaGameResultCallback;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameJsonUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public class GaeaGameAccountLoginManager {
	static final String TAG = GaeaGameAccountLoginManager.class.getSimpleName();
	/** 联合登录类型 */
	static String jointLoginType;
	/** 执行完毕后需要关闭的dialog */
	public static Dialog iNeedDismissDialog;

	private final static String INTERFACE_LOGIN = "login";
	private final static String INTERFACE_REGIST = "regist";
	private final static String INTERFACE_FASEREGIST = "faseRegist";
	private final static String INTERFACE_BIND = "bind";

	/**
	 * Handles messages on the looper of the thread that created it, and only what == 2 does
	 * anything; without a usable network connection the message is dropped, not retried.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			/** 判断网络连接（有效网络连接） */
			if (!GaeaGameUtil.isHaveInternet(GaeaConfig.getContext()))
				return;
			Integer type = msg.what;
			switch (type) {
			case 2:
				additionalOrders(GaeaConfig.getContext());
				break;
			}
		}
	};

	/**
	 * Finds GaeaGamePay by name and calls its static additionalOrders(Context) reflectively, so
	 * this module builds and runs without the pay module; if the class or method is absent, the
	 * exception is printed and ignored.
	 */
	static void additionalOrders(Context context) {
		String className = "com.welbetec.gaeagame.gaeapay.GaeaGamePay";
		GaeaLog.e(TAG, "relogin replacement start....");
		GaeaLog.e(TAG, "Google的补单开始....");
		if (!TextUtils.isEmpty(className)) {
			// 支付模块为可选模块，通过反射调用
			try {
				Class.forName(className).getMethod("additionalOrders", Context.class)
						.invoke(null, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * gaea账号登录
	 */
	public static void gaeaLoginRequest(Context context,
			final GaeaUserEntityRq gaeaAccount, Dialog dialog) {
		// Held weakly so a pending request does not keep the Activity alive; every later wr.get()
		// may return null once the Activity has been collected.
		final WeakReference<Context> wr = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(
				wr.get(), "login_isloging"));
		// A TreeMap keeps the keys sorted (gameId, password, username), and signParam receives
		// them in that order.
		Map<String, String> paramsData = new TreeMap<String, String>();
		paramsData.put("username", gaeaAccount.getName());
		paramsData.put("password", gaeaAccount.getPwd());
		paramsData.put("gameId", GaeaConfig.getGameID());

		// Stored statically so the callbacks, and GaeaGameLogin.gaeaSDKonDestory, can close the
		// caller's dialog; a later request overwrites it.
		iNeedDismissDialog = dialog;
		GaeaGameNetUtils.asyncRequest(GameURL.getLoginURL(),
				GaeaGameNetUtils.signParam(paramsData),
				"POST",
				new GaeaGameResultCallback() {
					@Override
					public void onFailure(final String content) {
						GaeaLog.e("gaeaLoginFailure", content);
						// Captured now because the posted runnable runs later, when the static
						// field may already hold another request's dialog.
						final Dialog tempDialog = iNeedDismissDialog;
						// new Handler() binds to the looper of the thread running onFailure, so
						// the UI work is queued on that thread, and that thread must have a
						// looper.
						new Handler().post(new Runnable() {
							public void run() {
								GaeaGameUtil.dismissProgressDialog();
								if (tempDialog != null) {
									tempDialog.dismiss();
								}
								GaeaGameExceptionUtil.showErrorMsg(wr.get(),
										content);
							}
						});
					}

					@Override
					public void onResponse(String content) {
						GaeaLog.e("gaeaLoginonResponse", "success");
						// 成功 登陆的用户名和密码
						String[] result = GaeaGameJsonUtil
								.getUserNameAndPassword(content);
						GaeaLog.e("gaeaLogin", "username : " + result[0]);
						// The server's name and password (result[0], result[1]) are saved with
						// type "gaea", the current time and status 3, inserted or updated by
						// GaeaGameDBDao.
						GaeaUserEntityRq accounts = new GaeaUserEntityRq();

						accounts.setName(result[0]);
						accounts.setPwd(result[1]);
						accounts.setType("gaea");
						accounts.setTime(System.currentTimeMillis());
						accounts.setStatus(3);

						// Writes the server's name back into the caller's object, so the caller
						// sees the name actually used.
						gaeaAccount.setName(result[0]);

						GaeaGameDBDao.getInstance(wr.get())
								.insertOrUpdateGaeaAccounts(accounts);

						// If the Activity is finishing, only the progress dialog is closed: the
						// account is already saved, but the caller's dialog, the login center and
						// the toast are skipped, and iNeedDismissDialog stays set.
						if (wr.get() instanceof Activity) {
							if (((Activity) wr.get()).isFinishing()) {
								GaeaGameUtil.dismissProgressDialog();
								return;
							}
						}

						if (iNeedDismissDialog != null) {
							iNeedDismissDialog.dismiss();
							iNeedDismissDialog = null;
						}
						GaeaGameUtil.dismissProgressDialog();
						// Closes GaeaGameLoginRegist's account dialog as well as the caller's
						// dialog.
						GaeaGameLoginRegist.getInstance().dialogLoginCenter
								.dismiss();
						GaeaGame.showToastMessage(wr.get(),
								GaeaGameStringUtil.resIdtoString(wr.get(),
										"gaeagame_welcom"));
					}
				});
	}

	/***
	 * gaea账号注册
	 */
	public static void gaeaRegistRequest(Context context,
			final GaeaUserEntityRq gaeaAccount, Dialog dialog) {
		final WeakReference<Context> wr = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(
				wr.get(), "on_regist"));
		Map<String, String> paramsData = new TreeMap<String, String>();
		paramsData.put("username", gaeaAccount.getName());
		paramsData.put("password", gaeaAccount.getPwd());
		paramsData.put("gameId", GaeaConfig.getGameID());
		iNeedDismissDialog = dialog;
		// Same flow as gaeaLoginRequest but with the register URL; a successful registration
		// stores the returned account exactly as a login does.
		GaeaGameNetUtils.asyncRequest(GameURL.getRegisterURL(),
				GaeaGameNetUtils.signParam(paramsData),
				"POST",
				new GaeaGameResultCallback() {
					@Override
					public void onFailure(final String content) {
						GaeaLog.e("gaeaRegistFailure", content);
						final Dialog tempDialog = iNeedDismissDialog;
						new Handler().post(new Runnable() {
							public void run() {
								GaeaGameUtil.dismissProgressDialog();
								if (tempDialog != null) {
									tempDialog.dismiss();
								}
								GaeaGameExceptionUtil.showErrorMsg(wr.get(),
										content);
							}
						});
					}

					@Override
					public void onResponse(String content) {
						GaeaLog.e("gaeaRegistonResponse", "success");
						// 成功 注册的用户名和密码
						String[] result = GaeaGameJsonUtil
								.getUserNameAndPassword(content);
						GaeaLog.e("gaeaRegist", "username : " + result[0]);
						GaeaUserEntityRq accounts = new GaeaUserEntityRq();

						accounts.setName(result[0]);
						accounts.setPwd(result[1]);
						accounts.setType("gaea");
						accounts.setTime(System.currentTimeMillis());
						accounts.setStatus(3);

						gaeaAccount.setName(result[0]);

						GaeaGameDBDao.getInstance(wr.get())
								.insertOrUpdateGaeaAccounts(accounts);
						if (wr.get() instanceof Activity) {
							if (((Activity) wr.get()).isFinishing()) {
								GaeaGameUtil.dismissProgressDialog();
								return;
							}
						}

						if (iNeedDismissDialog != null) {
							iNeedDismissDialog.dismiss();
							iNeedDismissDialog = null;
						}
						GaeaGameUtil.dismissProgressDialog();
						GaeaGameLoginRegist.getInstance().dialogLoginCenter
								.dismiss();
						GaeaGame.showToastMessage(wr.get(),
								GaeaGameStringUtil.resIdtoString(wr.get(),
										"gaeagame_welcom"));
					}
				});
	}

	/***
	 * 第三方及游客快速登录
	 */
	public static void gaeaFastRegist(Context context,
			final GaeaUserEntityRq gaeaAccount, Dialog dialog) {
		final WeakReference<Context> wr = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(
				wr.get(), "login_isloging"));
		// Kept statically because both callbacks read it; the type "guest" is sent to the server
		// and stored locally as "imei".
		jointLoginType = gaeaAccount.getType();
		iNeedDismissDialog = dialog;
		// The device id is sent as udid and, when a guest is upgraded, also as the username. If it
		// equals either of two fixed values, no request is sent: the progress dialog closes, an
		// account alert is shown, and iNeedDismissDialog keeps the caller's dialog.
		final String imei = GaeaGameUtil.getLocalDeviceId(wr.get());
		if (imei.equals("352005048247251") || imei.equals("000000000000000")) {
			GaeaGameUtil.dismissProgressDialog();
			GaeaGameAccountManager.accountShowAlert(wr.get());
			return;
		}

		Map<String, String> paramsData = new TreeMap<String, String>();
		paramsData.put("username", gaeaAccount.getName());
		// Example: type "guest" sends joint=imei, and any other type is sent unchanged.
		paramsData
				.put("joint", jointLoginType.equals("guest") ? "imei"
						: jointLoginType);
		paramsData.put("gameId", GaeaConfig.getGameID());
		paramsData.put("udid", imei);

		// For a guest that already has a user id and whose getBingoGid flag is false, the old id
		// goes out as ogid, and the device id replaces the username both in the request and in the
		// caller's object.
		if (gaeaAccount.getUser_id() != null
				&& jointLoginType.equals("guest")
				&& !GaeaGameSharedPreferencesUtil.getBingoGid(context)) {
			GaeaLog.i(TAG, "userId : " + gaeaAccount.getUser_id());
			paramsData.put("ogid", gaeaAccount.getUser_id());
			gaeaAccount.setName(imei);
			paramsData.put("username", imei);
		}
		GaeaGameNetUtils.asyncRequest(GameURL.getSocialLoginURL(),
				GaeaGameNetUtils.signParam(paramsData),
				"POST",
				new GaeaGameResultCallback() {
					@Override
					public void onFailure(final String content) {
						GaeaLog.e("onFailure1", content);
						final Dialog tempDialog = iNeedDismissDialog;
						new Handler().post(new Runnable() {
							public void run() {
								if (tempDialog != null) {
									tempDialog.dismiss();
								}
								GaeaGameUtil.dismissProgressDialog();
								GaeaGameExceptionUtil.showErrorMsg(wr.get(),
										content);
							}
						});
					}

					@Override
					public void onResponse(String content) {
						String[] result = GaeaGameJsonUtil
								.getUserNameAndPassword(content);
						GaeaLog.e("onResponse1", "username : " + result[0]);
						GaeaUserEntityRq accounts = new GaeaUserEntityRq();
						accounts.setName(result[0]);
						// The saved type mirrors the joint parameter, so a guest account is stored
						// as "imei", not "guest".
						accounts
								.setType(jointLoginType.equals("guest") ? "imei"
										: jointLoginType);
						accounts.setPwd(result[1]);
						accounts.setTime(System.currentTimeMillis());
						accounts.setStatus(3);

						gaeaAccount.setName(result[0]);

						GaeaGameDBDao.getInstance(wr.get())
								.insertOrUpdateGaeaAccounts(accounts);
						// Under the same guest condition that sent ogid, the user info is fetched
						// once the account has been saved.
						if (jointLoginType.equals("guest")
								&& !GaeaGameSharedPreferencesUtil
										.getBingoGid(wr.get())) {
							GaeaGameAccountManager.getUserInfo(wr.get());
						}

						if (wr.get() instanceof Activity) {
							if (((Activity) wr.get()).isFinishing()) {
								GaeaGameUtil.dismissProgressDialog();
								return;
							}
						}

						// Unlike login and registration, quick login leaves GaeaGameLoginRegist's
						// dialog open.
						if (iNeedDismissDialog != null) {
							iNeedDismissDialog.dismiss();
							iNeedDismissDialog = null;
						}
						GaeaGameUtil.dismissProgressDialog();

						GaeaGame.showToastMessage(wr.get(),
								GaeaGameStringUtil.resIdtoString(wr.get(),
										"gaeagame_welcom"));
					}
				});
	}

	/**
	 * 忘记密码
	 * 
	 * @param context
	 * @param name
	 */
	public static void gaeaMissPwd(Context context, String name) {
		final WeakReference<Context> wr = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(
				wr.get(), "on_send"));
		Map<String, String> paramsData = new TreeMap<String, String>();
		// The name argument is sent as the email parameter, and no gameId is added.
		paramsData.put("email", name);
		GaeaGameNetUtils.asyncRequest(GameURL.getResetPasswordURL(),
				GaeaGameNetUtils.signParam(paramsData),
				"POST",
				new GaeaGameResultCallback() {
					@Override
					public void onFailure(final String content) {
						GaeaLog.e("onFailure", content);
						new Handler().post(new Runnable() {
							public void run() {
								GaeaGameUtil.dismissProgressDialog();
								GaeaGameExceptionUtil.showErrorMsg(wr.get(),
										content);
							}
						});
					}

					@Override
					public void onResponse(String content) {
						GaeaLog.e("onResponse", content);
						// A successful reset only closes the progress dialog; no message is shown.
						if (wr.get() instanceof Activity) {
							if (((Activity) wr.get()).isFinishing()) {
								GaeaGameUtil.dismissProgressDialog();
								return;
							}
						}
						GaeaGameUtil.dismissProgressDialog();
					}
				});
	}

}
