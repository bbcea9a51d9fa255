/*
 * Drives the second-login panel of the login dialog. It binds the panel's views, shows the name
 * and type icon of the accounts kept on the device, and offers a drop-down list of those accounts
 * where a row can be picked or deleted. The person_* and account_* fields are scratch state shared
 * by the loaders, the delete handler, setTypeLogo and setFgPwdVisibility, so whichever wrote last
 * decides the icon and the forget link. Presses end in IGaeaLoginCenterListener callbacks. The
 * three-argument gaeaLoginCenterTwice starts guest, Facebook, Twitter or Google quick logins,
 * chosen by setJointLoginType and an icon label.
 */
package com.welbetec.gaeagame.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.DBDaoSession;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePerson;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePersonDao;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.authorization.facebook.GaeaGameFaceBookLogin;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpAuthorizationObject;
import com.welbetec.gaeagame.share.twitter.GaeaGameTwitterHttpRequest;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.DeleteQuery;

/**
 * Gaea登录二次登录界面
 */
@SuppressLint("HandlerLeak")
public class GaeaGameLoginCenterTwice {
	/*
	 * 构造方法私有，保证只会被创建一次
	 */
	public boolean isTwiceForget = false;

	boolean isDeleteAll = false;

	private static final String TAG = "GaeaLoginCenterTwice";
	/**
	 * Must be an Activity: initPopuWindow casts it to inflate the drop list, and the quick-login
	 * branches cast their own context the same way.
	 */
	public Context loginContext;
	/**
	 * The login dialog whose content already holds the inflated second-login layout; initView and
	 * the commit button look views up in it, and onDestroy dismisses it.
	 */
	public MainDialog dialog;
	/**
	 * Read by the login dialog's back-key handler to tell whether this panel is showing; it is
	 * null before initView and again after onDestroy.
	 */
	public LinearLayout ll_login_twice;
	// 下拉帐号列表
	ListView listView;
	// Gaea登录的二次登录item布局中的内容
	ImageView im_typelogo;
	EditText userName;
	ImageView btn_pullDown;
	Button btn_commit;
	RelativeLayout rl_username;
	TextView tv_lg_another;
	TextView tv_lg_forgotpsw;
	// 表示当前是否是 只有游客 一个item的帐号数据
	public boolean isOnlyGuest;
	/**
	 * The handler treats any what value other than POPU_SELECT_ITEM as a delete, so only these two
	 * codes should be sent to it.
	 */
	public static final int POPU_SELECT_ITEM = 1;
	public static final int POPU_DELETE_ITEM = 2;
	/**
	 * Scratch copies of one account: each loader overwrites them row by row, so after loading they
	 * hold the last row read, and setTypeLogo and setFgPwdVisibility read person_type and
	 * account_type from here.
	 */
	String person_type;
	String person_nick;
	String person_name;
	String person_pwd;
	String account_type;
	String account_last_interface;
	String editText_userid;
	// 下拉弹出框及适配器所用
	boolean popuUpShowFlag = false;
	/**
	 * The rows of the drop list. It is cleared and refilled in place and never replaced, so the
	 * list object handed to the adapter in initPopuWindow stays the one this class edits;
	 * notifyDataSetChanged must follow each edit.
	 */
	ArrayList<GaeaGamePerson> mOriginalValues = new ArrayList<GaeaGamePerson>();
	PopupWindow selectPopupWindow = null;
	GaeaGameLoginListAdapter optionsAdapter = null;

	/**
	 * Created in initPopuWindow and passed to the list adapter; every message it gets must carry
	 * the affected GaeaGamePerson in obj.
	 */
	Handler handler;
	IGaeaLoginCenterListener gaealoginTwiceListener;
	// The kind of the next quick login: a guest one, and whether it sends the kept guest's user id
	boolean jointGuest;
	boolean jointBindGid;

	/**
	 * Only the holder class below ever calls this, creating the single instance.
	 */
	private GaeaGameLoginCenterTwice() {
	}

	/**
	 * The holder class is loaded, and the instance built, on the first call; JVM class
	 * initialization runs once and is thread-safe, so no locking is needed.
	 */
	public static GaeaGameLoginCenterTwice getInstance() {
		return HolderClass.instance;
	}

	private static class HolderClass {
		public final static GaeaGameLoginCenterTwice instance = new GaeaGameLoginCenterTwice();
	}

	/**
	 * 初始化PopuWindow
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow() {
		// The no-argument Handler binds to the Looper of the calling thread, so initPopuWindow
		// must run on a thread with one; it is called next to view code, on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == POPU_SELECT_ITEM) {
					GaeaLog.i(TAG, "POPU_SELECT_ITEM");
					GaeaGamePerson person = (GaeaGamePerson) msg.obj;
					userName.setText(person.getNick_name());
					// Rows whose account_type is "4" only set the name: the forget link, icon and
					// isOnlyGuest stay as they were and the popup is left open.
					if (!person.getAccount_type().equals("4")) {
						tv_lg_forgotpsw.setVisibility(View.VISIBLE);
						// Gaea and guest accounts get the forget-password text; every other type
						// gets the reset-account text.
						if (person.getType().equals("gaea")
								|| person.getType().equals("guest")) {
							tv_lg_forgotpsw.setText(GaeaGameStringUtil
									.resIdtoString(loginContext,
											"forget_psw"));
						} else {
							tv_lg_forgotpsw.setText(GaeaGameStringUtil
									.resIdtoString(loginContext,
											"reset_account"));
						}
						// 根据帐号类型区分item的logo
						if (person.getType().equals("gaea")) {
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_gaea_logo"));
							isOnlyGuest = false;
						} else if (person.getType().equals("twitter")) {
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_twitter_logo"));
							isOnlyGuest = false;
						} else if (person.getType().equals("facebook")) {
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_facebook_logo"));
							isOnlyGuest = false;
						} else if (person.getType().equals("google")) {
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_google_logo"));
							isOnlyGuest = false;
						} else if (person.getType().equals("guest")) {
							// A guest row changes the icon but leaves isOnlyGuest unchanged, as
							// the unknown-type branch below does.
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_guest_logo"));
						} else if (person.getType().equals("other")) {
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_gaea_logo"));
							isOnlyGuest = false;
						} else {
							im_typelogo
									.setBackgroundResource(GaeaGameRhelperUtil
											.getDrawableResIDByName(
													loginContext,
													"com_gaeagame_logintwice_gaea_logo"));
						}
						/**
						 * 关闭下拉窗口
						 */
						selectPopupWindow.dismiss();
					}
				} else {
					GaeaLog.i(TAG, "POPU_DELETE_ITEM");
					GaeaGamePerson person = (GaeaGamePerson) msg.obj;
					// The list is rebuilt from this snapshot, leaving out every row whose nick and
					// type both equal the deleted person's, so duplicates go together: rows
					// (a,gaea), (a,guest), (b,gaea) minus (a,gaea) leave (a,guest), (b,gaea). Kept
					// rows are re-added as fresh GaeaGamePerson copies.
					ArrayList<GaeaGamePerson> mOriginalValuesTemp = new ArrayList<GaeaGamePerson>(
							mOriginalValues);
					// With an empty list the copy is skipped; there is nothing to remove.
					if (mOriginalValues.size() >= 1) {
						mOriginalValues.clear();
						// copy元素
						for (int i = 0; i < mOriginalValuesTemp.size(); i++) {
							GaeaGamePerson person_, person__;
							person_ = mOriginalValuesTemp.get(i);
							person__ = person;

							if ((person_.getNick_name().equals(person__
									.getNick_name()))
									&& (person_.getType().equals(person__
											.getType()))) {

							} else {
								// 个人信息
								GaeaGamePerson perper = new GaeaGamePerson();
								perper.setAccount_type(person_.getAccount_type());
								perper.setAccount_last_interface(person_.getAccount_last_interface());
								perper.setName(person_.getName());
								perper.setPwd(person_.getPwd());
								perper.setType(person_.getType());
								perper.setNick_name(person_.getNick_name());
								perper.setUser_id(person_.getUser_id());
								mOriginalValues.add(perper);
							}
						}
					}
					// The same nick and type pair is then deleted from the database. A failure
					// goes to GaeaGameExceptionUtil, and the in-memory list keeps its edit.
					try {
						// 实例化 GaeaGamePersonDao
						GaeaGamePersonDao personDao = DBDaoSession
								.getInstance().getSession(loginContext)
								.getGaeaGamePersonDao();
						// 通过Nick和Type删除数据
						DeleteQuery<GaeaGamePerson> tesDq = personDao
								.queryBuilder()
								.where(GaeaGamePersonDao.Properties.Nick_name
										.eq(person.getNick_name()),
										GaeaGamePersonDao.Properties.Type
												.eq(person.getType()))
								.buildDelete();
						tesDq.executeDeleteWithoutDetachingEntities();
					} catch (Exception e) {
						GaeaGameExceptionUtil.handle(e);
					}

					// The name field moves to the last remaining row (b in the example above).
					// person_type and person_nick are updated too, but the icon is not redrawn in
					// this branch.
					if (mOriginalValues.size() > 0) {
						GaeaGamePerson personLast = mOriginalValues
								.get(mOriginalValues.size() - 1);
						person_type = personLast.getType();
						person_nick = personLast.getNick_name();
						GaeaLog.d(TAG,
								"initData() person_type:"
										+ person_type);
						GaeaLog.d(TAG,
								"initData() person_nick:"
										+ person_nick);
						userName.setText(person_nick);
					} else {
						// With no rows left, the name is cleared, the forget link hidden and the
						// popup closed.
						userName.setText("");
						tv_lg_forgotpsw.setVisibility(View.GONE);
						selectPopupWindow.dismiss();
					}

				}
				// Runs after both branches, once mOriginalValues has its final content.
				optionsAdapter.notifyDataSetChanged();
			}

		};
		// The cast needs loginContext to be an Activity; the view is inflated with no parent
		// because it becomes the popup's content.
		View view = ((Activity) loginContext).getLayoutInflater().inflate(
                GaeaGameRhelperUtil.getLayoutResIDByName(loginContext, "com_gaeagame_logintwice_droplist"), null);
		listView = (ListView) view.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "lv_lg_xl"));
		// A zero cache color hint keeps the list background transparent while it scrolls.
		listView.setCacheColorHint(0);
		GaeaLog.i(TAG, "列表长度：" + mOriginalValues.size());
		optionsAdapter = new GaeaGameLoginListAdapter(loginContext, handler,
				mOriginalValues);
		listView.setAdapter(optionsAdapter);
		// The last argument makes the popup focusable so it takes touches and keys; its width is
		// reset to the name row's width on each open.
		selectPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, with outside touches enabled, a tap outside the
		// popup dismisses it.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 初始化加载PopuWindow数据
	 */
	private void initPopuWindowDatas(List<GaeaGameGaeaAccount> accounts) {
		// Clears first, so a null account list leaves the drop list empty. Each account becomes a
		// GaeaGamePerson in query order, and the scratch fields end with the last account's
		// values. An exception stops the loop but keeps the rows already added.
		mOriginalValues.clear();
		if (accounts != null) {
			try {
				for (int i = 0; i < accounts.size(); i++) {
					GaeaGameGaeaAccount account = accounts.get(i);
					person_type = account.getType();
					person_nick = account.getNick();
					person_name = account.getAccount();
					person_pwd = account.getPwd();
					editText_userid = account.getUserId();
					account_type = account.getAccountType();
					account_last_interface = account.getAccountLastInterface();
					GaeaLog.d(
                            TAG,
                            "initData() person_type:"
                                    + person_type);
					GaeaLog.d(
                            TAG,
                            "initData() person_nick:"
                                    + person_nick);
					GaeaLog.d(
                            TAG,
                            "initData() person_name:"
                                    + person_name);
					GaeaLog.d(TAG, "initData() account_type:"
							+ account_type);
					GaeaLog.d(
                            TAG,
                            "initData() account_last_interface:"
                                    + account_last_interface);
					GaeaLog.d(
                            TAG,
                            "initData() editText_userid:"
                                    + editText_userid);
					GaeaGamePerson person = new GaeaGamePerson();
					person.setType(person_type);
					person.setNick_name(person_nick);
					person.setName(person_name);
					person.setPwd(person_pwd);
					person.setUser_id(editText_userid);
					person.setAccount_type(account_type);
					person.setAccount_last_interface(account_last_interface);
					mOriginalValues.add(person);
				}
			} catch (Exception e) {
				GaeaGameExceptionUtil.handle(e);
			}
		}
	}

	/**
	 * Gaea登录二次登录UI赋值
	 */

	public void gaeaLoginCenterTwice(Context loginContext, MainDialog dialog,
                                     IGaeaLoginCenterListener gaealoginTwiceListener) {
		// The calls below must keep this order: initData needs the views from initView,
		// setClickListener needs the popup from initPopuWindow, and setFgPwdVisibility reads the
		// fields that initData left.
		this.loginContext = loginContext;
		this.gaealoginTwiceListener = gaealoginTwiceListener;
		this.dialog = dialog;
		initView();
		initData();
		initPopuWindow();

		setFgPwdVisibility();
		setClickListener();
	}

	/**
	 * Sets the kind of the next quick login from the login center: a guest one or a sign-in; for a
	 * guest one, whether it sends the user id of the guest account kept on the device, which the
	 * server then binds to the device's account (ogid).
	 */
	public void setJointLoginType(boolean isGuest, boolean isBindGid) {
		// Both flags stay set until the next call; the three-argument gaeaLoginCenterTwice reads
		// them each time it runs.
		jointGuest = isGuest;
		jointBindGid = isBindGid;
	}

	/**
	 * Shows the second login panel of the login and register dialog.
	 */
	public void showGaeaLoginCenterTwice(Context context, IGaeaLoginCenterListener listener) {
		// Passing false opens the dialog on the second-login panel rather than on the login form.
		GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, listener, false);
	}

	/**
	 * Starts the quick login chosen in the login center (textResId: the label of its icon). A guest
	 * login logs in with the device's id and closes the login center when answered. Facebook and
	 * Twitter open their sign-in, Google its sign-in page; the Twitter id and the Google code reach
	 * the listener (callSerizeGetSession), the Facebook sign-in ends with its broadcast.
	 */
	public void gaeaLoginCenterTwice(final Context context, final IGaeaLoginCenterListener listener, int textResId) {
		// A guest request wins: while jointGuest is set, textResId is ignored. Otherwise the label
		// is matched by resolving each string name to its resource id, and a textResId matching
		// none of the three does nothing.
		GaeaLog.i(TAG, "joint login guest:" + jointGuest);
		if (jointGuest) {
			GaeaUserEntityRq guest = new GaeaUserEntityRq();
			guest.setType("guest");
			guest.setName(GaeaGameUtil.getLocalDeviceId(context));
			// With binding on, the user id sent is that of the last account of type "imei" in the
			// stored list. With two such accounts the later one's id wins; with none, no user id
			// is set.
			if (jointBindGid) {
				List<GaeaGameGaeaAccount> accounts = GaeaGameDBDao.getInstance(context).selectGaeaAccounts();
				for (int i = 0; accounts != null && i < accounts.size(); i++) {
					if ("imei".equals(accounts.get(i).getType())) {
						guest.setUser_id(accounts.get(i).getUserId());
					}
				}
			}
			GaeaGameAccountLoginManager.gaeaFastRegist(context, guest, GaeaGameLoginCenter.dialogLoginCenter);
		} else if (textResId == GaeaGameRhelperUtil.getStringResIDByName(context, "facebook_signin_button_text")) {
			// The context is cast to Activity here and in the Twitter branch, so a context that is
			// not an Activity fails with ClassCastException.
			new GaeaGameFaceBookLogin().login((Activity) context);
		} else if (textResId == GaeaGameRhelperUtil.getStringResIDByName(context, "twitter_signin_button_text")) {
			GaeaGameTwitterHttpRequest.requestToken(new GaeaGameTwitterHttpRequest.RequestListener() {
				@Override
				public void onAuthorizeUrl(final String authorizeUrl) {
					((Activity) context).runOnUiThread(new Runnable() {
						// The authorization dialog is built through runOnUiThread because views
						// must be created on the UI thread and this code does not fix the
						// callback's thread. onError below calls the listener directly, on
						// whatever thread it arrives.
						public void run() {
							new GaeaGameTwitterHttpAuthorizationObject((Activity) context, authorizeUrl, listener).show();
						}
					});
				}

				@Override
				public void onError(String message) {
					listener.loginFailed(context, message);
				}
			});
		} else if (textResId == GaeaGameRhelperUtil.getStringResIDByName(context, "google_signin_button_text")) {
			// The page answers to <package>:/oauth2redirect, the address of
			// GaeaGameGoogleAuthReciveResponseActivity.
			Uri page = Uri.parse(GaeaGameHttpConstant.google_AUTH).buildUpon()
					.appendQueryParameter("client_id", GaeaConfig.google_client_id)
					.appendQueryParameter("redirect_uri", context.getPackageName() + ":/oauth2redirect")
					.appendQueryParameter("response_type", "code")
					.appendQueryParameter("scope", "openid profile").build();
			// ACTION_VIEW hands the page to an app that opens web links, such as a browser. The
			// authorization code comes back by the redirect, not through this method.
			context.startActivity(new Intent(Intent.ACTION_VIEW, page));
		}
	}

	/**
	 * The accounts table fills the drop list, and the twice table only sets the scratch fields,
	 * ending with its last row, whose nick fills the name field. If the twice query returns an
	 * empty list, the name comes from the first table's last account instead: accounts A and B
	 * with no twice rows show B. If it returns null, the name field is left as it was. Errors
	 * anywhere go to GaeaGameExceptionUtil.
	 */
	public void initData() {
		/**
		 * 初始化POPUPWINDOW的数据，并取出二次登录表中的帐号展示
		 */
		try {
			GaeaLog.i(TAG,
                    "TABLE_NAME_GAEA_ACCOUNT 表中数据");
			initPopuWindowDatas(GaeaGameDBDao.getInstance(loginContext).selectGaeaAccounts());

			List<GaeaGameGaeaAccountTwice> accountsTwice = GaeaGameDBDao.getInstance(loginContext).selectGaeaAccountTwices();
			GaeaLog.i(TAG,
                    "TABLE_NAME_GAEA_ACCOUNTTWICE 表中数据");
			if (accountsTwice != null) {
				for (int i = 0; i < accountsTwice.size(); i++) {
					GaeaGameGaeaAccountTwice account = accountsTwice.get(i);
					person_type = account.getType();
					person_nick = account.getNick();
					person_name = account.getAccount();
					person_pwd = account.getPwd();
					account_type = account.getAccountType();
					account_last_interface = account.getAccountLastInterface();
					editText_userid = account.getUserId();
					GaeaLog.d(
                            TAG,
                            "initData() person_type:"
                                    + person_type);
					GaeaLog.d(
                            TAG,
                            "initData() person_nick:"
                                    + person_nick);
					GaeaLog.d(
                            TAG,
                            "initData() person_name:"
                                    + person_name);
					GaeaLog.d(TAG, "initData() account_type:"
							+ account_type);
					GaeaLog.d(
                            TAG,
                            "initData() account_last_interface:"
                                    + account_last_interface);
					GaeaLog.d(
                            TAG,
                            "initData() editText_userid:"
                                    + editText_userid);

				}
				userName.setText(person_nick);
			}
			/**
			 * 设置账号的图标
			 */
			setTypeLogo();

		} catch (Exception e) {
			GaeaGameExceptionUtil.handle(e);
		}

	}

	/**
	 * Each view is looked up in the dialog by resource name, so the second-login layout must
	 * already be inflated into it; an id not found there leaves its field null.
	 */
	public void initView() {
		ll_login_twice = (LinearLayout) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "ll_login_twice"));
		im_typelogo = (ImageView) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "im_login_typelogo"));
		userName = (EditText) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "et_lg_username"));
		btn_pullDown = (ImageView) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "im_lg_xl"));
		btn_commit = (Button) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "btn_login_commit"));
		rl_username = (RelativeLayout) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "rl_login_username"));
		tv_lg_another = (TextView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "tv_lg_another"));
		tv_lg_forgotpsw = (TextView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "tv_lg_forgotpsw"));
	}

	// 清除Gaea登录二次登录页面
	public void onDestroy() {
		// Drops the views, popup, context and listener so this singleton no longer refers to them.
		// The handler, list rows, scratch fields and isOnlyGuest keep their values, and
		// gaeaLoginCenterTwice must run again before the panel is used.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		listView = null;
		optionsAdapter = null;
		ll_login_twice = null;
		im_typelogo = null;
		userName = null;
		btn_pullDown = null;
		btn_commit = null;
		rl_username = null;
		tv_lg_another = null;
		tv_lg_forgotpsw = null;
		selectPopupWindow = null;
		loginContext = null;
		gaealoginTwiceListener = null;

	}

	/**
	 * 设置忘记密码字段的可见性
	 */
	final void setFgPwdVisibility() {
		// The link is hidden only when the type is not gaea and account_type is not "4". For
		// example, facebook with "1" hides it, while facebook with "4" or any gaea account shows
		// it.
		if (!person_type.equals("gaea") && !account_type.equals("4")) {
			tv_lg_forgotpsw.setVisibility(View.GONE);
		} else {
			tv_lg_forgotpsw.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据不同类型设置账号logo，游客和未知类型不改变isOnlyGuest
	 */
	final void setTypeLogo() {
		// Reads person_type as the last loader left it, and "other" shares the gaea logo.
		// isOnlyGuest, which the login dialog's back key reads, is cleared here for the named
		// sign-in types.
		if (person_type.equals("gaea")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil
					.getDrawableResIDByName(loginContext,
							"com_gaeagame_logintwice_gaea_logo"));
		} else if (person_type.equals("twitter")) {
			im_typelogo
					.setBackgroundResource(GaeaGameRhelperUtil
							.getDrawableResIDByName(
                                    loginContext,
                                    "com_gaeagame_logintwice_twitter_logo"));
		} else if (person_type.equals("facebook")) {
			im_typelogo
					.setBackgroundResource(GaeaGameRhelperUtil
							.getDrawableResIDByName(
                                    loginContext,
                                    "com_gaeagame_logintwice_facebook_logo"));

		} else if (person_type.equals("google")) {
			im_typelogo
					.setBackgroundResource(GaeaGameRhelperUtil
							.getDrawableResIDByName(
                                    loginContext,
                                    "com_gaeagame_logintwice_google_logo"));
		} else if (person_type.equals("guest")) {
			im_typelogo
					.setBackgroundResource(GaeaGameRhelperUtil
							.getDrawableResIDByName(
                                    loginContext,
                                    "com_gaeagame_logintwice_guest_logo"));
			return;
		} else if (person_type.equals("other")) {
			im_typelogo
					.setBackgroundResource(GaeaGameRhelperUtil
							.getDrawableResIDByName(
                                    loginContext,
                                    "com_gaeagame_logintwice_gaea_logo"));
		} else {
			im_typelogo
					.setBackgroundResource(GaeaGameRhelperUtil
							.getDrawableResIDByName(
                                    loginContext,
                                    "com_gaeagame_logintwice_gaea_logo"));
			return;
		}
		isOnlyGuest = false;
	}

	/**
	 * 设置点击事件
	 */
	void setClickListener() {
		// Resets the toggle flag and icon on every dismissal, including an outside tap or a
		// handler closing the list, so the pull-down button stays in step with the popup.
		selectPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						popuUpShowFlag = false;
						btn_pullDown
								.setImageResource(GaeaGameRhelperUtil
										.getDrawableResIDByName(
                                                loginContext,
                                                "com_gaeagame_logintwice_login_xladd"));
					}
				});
		// Each tap first sets the popup width to the name row's current width, which is known only
		// after layout, then opens the list under that row with no offset, or closes it.
		btn_pullDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 下拉列表添加到用户名栏底部
				selectPopupWindow.setWidth(rl_username.getWidth());
				if (!popuUpShowFlag) {
					popuUpShowFlag = true;
					btn_pullDown
							.setImageResource(GaeaGameRhelperUtil
									.getDrawableResIDByName(
											loginContext,
											"com_gaeagame_logintwice_login_xlcut"));
					selectPopupWindow.showAsDropDown(rl_username, 0, 0);
				} else {
					popuUpShowFlag = false;
					btn_pullDown
							.setImageResource(GaeaGameRhelperUtil
									.getDrawableResIDByName(
                                            loginContext,
                                            "com_gaeagame_logintwice_login_xladd"));
					selectPopupWindow.dismiss();
				}
			}
		});
		btn_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 设置用户名和密码传递给Gaea
				 */
				if (gaealoginTwiceListener != null) {

					// The password is looked up in et_lg_userpwd on each click. Both values are
					// trimmed and sent as they are, even when empty; nothing is checked here.
					gaealoginTwiceListener.onEnterGame(userName.getText().toString().trim(), ((EditText) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "et_lg_userpwd"))).getText().toString().trim());
				}
			}

		});
		tv_lg_another.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gaealoginTwiceListener != null) {
					gaealoginTwiceListener.onLoginAnotherAccount();
				}

			}
		});
		// 点击忘记密码
		tv_lg_forgotpsw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				/**
				 * 传递用户名参数到 Gaea
				 */
				if (gaealoginTwiceListener != null)
					gaealoginTwiceListener.onForget(userName.getText()
							.toString().trim());
			}
		});
	}

}
