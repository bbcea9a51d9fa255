/*
 * Builds and shows the first login dialog, a single row of login-method icons. gaeaLoginCenter
 * checks the pay keys first. With back enabled it always shows the dialog; on first entry it shows
 * the dialog only when the local database has no Gaea account, and otherwise goes straight to
 * GaeaGameLoginRegist. initData must run before initGaeaLoginCenter, because it fills the static
 * icon list that the adapter and the column count use. Tapping an icon opens either the Gaea
 * account dialog or GaeaGameLoginCenterTwice for third-party and guest methods. The dialog, views
 * and adapter sit in static fields so GaeaGameLogin can close and clear them.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GaeaGameLoginCenter {
	/** 是否显示back键 */
	public static boolean SHOWBACK;

	private static final String TAG = "GaeaGameGaeaLoginCenter";

	/**
	 * Google登陆
	 */
	public static final int GOOGLELOGO = 1;
	/**
	 * FaceBook登陆
	 */
	public static final int FACEBOOKLOGO = 2;
	/**
	 * Twitter登陆
	 */
	public static final int TWITTERLOGO = 3;
	/**
	 * Guest登陆
	 */
	public static final int GUESTLOGO = 4;
	/**
	 * Gaea登陆
	 */
	public static final int GAEALOGO = 5;

	/**
	 * These static view references live until GaeaGameLogin.gaeaSDKonDestory clears them.
	 */
	public static ImageView btnBack;
	public static GridView gv_logincenter;

	public static LoginIconGvAdapter loginIconGvAdapter;

	public static MainDialog dialogLoginCenter;
	public static RelativeLayout rl_root;

	/**
	 * Caches the four child views of a grid cell, so a recycled cell skips findViewById.
	 */
	static class ViewHolderLoginList {
		ImageView iv_icon, iv_tuijian;
		TextView tv_icon, tv_tuijian;
	}

	/**
	 * Adapter over the icon list; the Context is held weakly so the static adapter does not keep
	 * the Activity alive.
	 */
	static class LoginIconGvAdapter extends BaseAdapter {
		public ArrayList<GaeaLogoImage> list;
		WeakReference<Context> context;

		public LoginIconGvAdapter(Context context, ArrayList<GaeaLogoImage> list) {
			this.context = new WeakReference<Context>(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderLoginList holderLoginList;
			// A new cell is inflated, and its views cached in the tag, only while the weak context
			// is still reachable.
			if (convertView == null) {
				holderLoginList = new ViewHolderLoginList();
				if (context.get() != null) {
					convertView = LayoutInflater.from(context.get()).inflate(
							GaeaGameRhelperUtil.getLayoutResIDByName(context.get(),
									"com_gaeagame_logincenter_gvitem"), null);
					holderLoginList.iv_icon = (ImageView) convertView.findViewById(GaeaGameRhelperUtil
							.getIdResIDByName(context.get(), "iv_icon"));
					holderLoginList.tv_icon = (TextView) convertView.findViewById(GaeaGameRhelperUtil
							.getIdResIDByName(context.get(), "tv_icon"));

					holderLoginList.iv_tuijian = (ImageView) convertView.findViewById(GaeaGameRhelperUtil
							.getIdResIDByName(context.get(), "iv_tuijian"));
					holderLoginList.tv_tuijian = (TextView) convertView.findViewById(GaeaGameRhelperUtil
							.getIdResIDByName(context.get(), "tv_tuijian"));

					convertView.setTag(holderLoginList);
				}
			} else {
				holderLoginList = (ViewHolderLoginList) convertView.getTag();
			}

			// The Gaea entry (type 5) gets a recommendation mark: a text label for zh-Hant-TW,
			// zh-CN, ko-KR and ja-JP, and an image for every other language.
			final int type = list.get(position).getLogoName();
			if (type == 5) {
				if (GaeaConfig.getLanguage().equals("zh-Hant-TW") || GaeaConfig.getLanguage().equals("zh-CN")
						|| GaeaConfig.getLanguage().equals("ko-KR") || GaeaConfig.getLanguage().equals("ja-JP")) {
					holderLoginList.tv_tuijian.setVisibility(View.VISIBLE);
				} else {
					holderLoginList.iv_tuijian.setVisibility(View.VISIBLE);
				}
			}

			holderLoginList.iv_icon.setImageResource(list.get(position).getResourceId());
			// Taps are ignored while the Activity is finishing or there is no network. GAEALOGO
			// opens the account login/registration dialog; any other method sets the joint type
			// (guest only for GUESTLOGO) and opens the second-level center with this entry's
			// label.
			holderLoginList.iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context.get() instanceof Activity) {
						if (((Activity) context.get()).isFinishing()) {
							return;
						}
					}
					/** 判断网络连接（有效网络连接） */
					if (!GaeaGameUtil.isHaveInternet(context.get()))
						return;
					if (type == GAEALOGO) {
						GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context.get(),
								GaeaGameLogin.getInstance().iGaeaLoginCenterListener, true);
					} else {
						GaeaGameLoginCenterTwice.getInstance().setJointLoginType(type == GUESTLOGO, false);
						GaeaGameLoginCenterTwice.getInstance().gaeaLoginCenterTwice(context.get(),
								GaeaGameLogin.getInstance().iGaeaLoginCenterListener, list.get(position).getTextResId());
					}
				}
			});

			holderLoginList.tv_icon.setText(list.get(position).getTextResId());
			// Same logic as the icon's listener, so tapping the label behaves the same way.
			holderLoginList.tv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context.get() instanceof Activity) {
						if (((Activity) context.get()).isFinishing()) {
							return;
						}
					}
					/** 判断网络连接（有效网络连接） */
					if (!GaeaGameUtil.isHaveInternet(context.get()))
						return;
					if (type == GAEALOGO) {
						GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context.get(),
								GaeaGameLogin.getInstance().iGaeaLoginCenterListener, true);
					} else {
						GaeaGameLoginCenterTwice.getInstance().setJointLoginType(type == GUESTLOGO, false);
						GaeaGameLoginCenterTwice.getInstance().gaeaLoginCenterTwice(context.get(),
								GaeaGameLogin.getInstance().iGaeaLoginCenterListener, list.get(position).getTextResId());
					}
				}
			});

			// Sets a left padding in pixels for each method's label. The Gaea padding depends on
			// platform_source, and Facebook, or a Gaea entry on any other source, keeps the
			// layout's padding.
			int tmpLogo = list.get(position).getLogoName();
			if (tmpLogo == GOOGLELOGO) {
				holderLoginList.tv_icon.setPadding(8, 8, 0, 0);
			} else if (tmpLogo == TWITTERLOGO) {
				holderLoginList.tv_icon.setPadding(14, 0, 0, 0);
			} else if (tmpLogo == 4) {
				holderLoginList.tv_icon.setPadding(22, 0, 0, 0);
			} else if (tmpLogo == GAEALOGO) {
				if (GaeaConfig.platform_source.equals("overseas")) {
					holderLoginList.tv_icon.setPadding(26, 0, 0, 0);
				} else if (GaeaConfig.platform_source.equals("burninggame")) {
					holderLoginList.tv_icon.setPadding(9, 0, 0, 0);
				}
			}
			return convertView;
		}
	}

	/**
	 * A cursor left here is closed and cleared in gaeaLoginCenter's finally block.
	 */
	public static Cursor c;
	public static ArrayList<GaeaLogoImage> icon;

	/**
	 * isShowBack true always rebuilds and shows the icon dialog. False is the first entry, where
	 * an existing local account skips the icon dialog. Returns silently when isValidInit fails.
	 */
	public static void gaeaLoginCenter(Context context, IGaeaLoginCenterListener listener, boolean isShowBack) {
		if (!isValidInit()) {
			return;
		}

		// 设置logic loginCenter Back事件类型为 true：支持返回事件（回到初始登陆块）
		// false：不支持返回事件 不可点击Back取消
		SHOWBACK = isShowBack;
		// 验证当前语言与初始化是否一致
		GaeaGame.verifyLanguage();
		if (isShowBack) {
			// 初始化数据
			initData(context);
			// 初始化UI控件
			initGaeaLoginCenter(context, listener, isShowBack);

			// The cast requires context to be an Activity; show is skipped when that Activity is
			// finishing.
			if (context != null && !((Activity) context).isFinishing())
				dialogLoginCenter.show();
		} else {
			try {
				// Exceptions from the database check or from building the dialog go to
				// GaeaGameExceptionUtil.handle instead of propagating.
				if (GaeaGameDBDao.getInstance(context).isNoGaeaAccount()) {
					// 初始化数据
					initData(context);
					// 初始化UI控件
					initGaeaLoginCenter(context, listener, false);
					if (context != null && !((Activity) context).isFinishing())
						dialogLoginCenter.show();
				} else {
					// 调用第二级LoginCenter界面
					GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, listener, false);
				}
			} catch (Exception e) {
				GaeaGameExceptionUtil.handle(e);
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}

		}
	}

	/***
	 * 初始化登录方式图标数据
	 * 
	 * @param context
	 */
	private static void initData(Context context) {
		// Starts true and turns false at the first saved account whose type is not "guest"; a null
		// list or entry leaves it true. Example: saved types [guest, gaea] give false, so the
		// guest icon is hidden.
		GaeaGameLoginCenterTwice.getInstance().isOnlyGuest = true;

		List<GaeaGameGaeaAccount> gaeaAccountsList = null;
		gaeaAccountsList = GaeaGameDBDao.getInstance(context).selectGaeaAccounts();

		// 用于判断用户是否只有Guest账号
		if (gaeaAccountsList != null) {
			for (int i = 0; i < gaeaAccountsList.size(); i++) {

				GaeaGameGaeaAccount gaea = gaeaAccountsList.get(i);

				if (gaea != null && !"guest".equals(gaea.getType())) {
					GaeaGameLoginCenterTwice.getInstance().isOnlyGuest = false;
					break;
				}
			}
		}
		// Each bit of getLoginTypeOptions enables one method, added in a fixed order: 1 Google, 2
		// Facebook (which also needs the Facebook config), 4 Twitter, 8 Guest (only when
		// isOnlyGuest), 0x10 Gaea. Example: options 0x19 with a non-guest account saved gives
		// Google, then Gaea.
		icon = new ArrayList<GaeaLogoImage>();
		// 按位与判断各登录方式是否开启
		if ((GaeaConfig.getLoginTypeOptions() & 1) > 0) {
			// GaeaLogoImage记录Image类型 ResID
			icon.add(new GaeaLogoImage(GOOGLELOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context,
					"com_gaeagame_googlelogo_selector"), GaeaGameRhelperUtil.getStringResIDByName(context,
					"google_signin_button_text")));
		}
		if ((GaeaConfig.getLoginTypeOptions() & 2) > 0 && isValidFbInit()) {
			icon.add(new GaeaLogoImage(FACEBOOKLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context,
					"com_gaeagame_facebooklogo_selector"), GaeaGameRhelperUtil.getStringResIDByName(context,
					"facebook_signin_button_text")));
		}
		if ((GaeaConfig.getLoginTypeOptions() & 4) > 0) {
			icon.add(new GaeaLogoImage(TWITTERLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context,
					"com_gaeagame_twitterlogo_selector"), GaeaGameRhelperUtil.getStringResIDByName(context,
					"twitter_signin_button_text")));
		}
		if ((GaeaConfig.getLoginTypeOptions() & 8) > 0) {
			if (GaeaGameLoginCenterTwice.getInstance().isOnlyGuest) {
				icon.add(new GaeaLogoImage(GUESTLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context,
						"com_gaeagame_guestlogo_selector"), GaeaGameRhelperUtil.getStringResIDByName(context,
						"guest_signin_button_text")));
			}
		}
		if ((GaeaConfig.getLoginTypeOptions() & 0x10) > 0) {
			icon.add(new GaeaLogoImage(GAEALOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context,
					"com_gaeagame_gaealogo_selector"), GaeaGameRhelperUtil.getStringResIDByName(context,
					"gaea_signin_button_text")));
		}
	}

	/***
	 * 初始化UI控件
	 * 
	 * @param context
	 * @param isShowBack
	 */
	private static void initGaeaLoginCenter(final Context context, final IGaeaLoginCenterListener listener,
			boolean isShowBack) {
		// A new dialog is built on every call, replacing the static reference; its theme is looked
		// up by name in the host package.
		dialogLoginCenter = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle",
				"style", context.getPackageName()));
		dialogLoginCenter.setCancelable(false);
		// The back key finishes the host and exits only when the host is
		// GaeaGameReloginAndBindsdkFinishActivity. Returning false leaves the key to default
		// handling, which setCancelable(false) keeps from closing the dialog.
		dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (context instanceof GaeaGameReloginAndBindsdkFinishActivity) {
						((Activity) context).finish();
						GaeaGameUtil.exit(context, true);
					}
				}
				return false;
			}
		});

		dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context,
				"com_gaeagame_skinlayout_root"));
		rl_root = (RelativeLayout) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
				"rl_root2"));
		btnBack = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
				"im_lg_back"));
		gv_logincenter = (GridView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
				"gv_logincenter"));

		loginIconGvAdapter = new LoginIconGvAdapter(context, icon);
		gv_logincenter.setAdapter(loginIconGvAdapter);
		// With back enabled, the arrow closes this dialog and returns to GaeaGameLoginCenterTwice;
		// otherwise the arrow is hidden.
		if (isShowBack) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 判断网络连接（有效网络连接） */
					if (!GaeaGameUtil.isHaveInternet(context))
						return;
					dialogLoginCenter.dismiss();
					GaeaGameLoginCenterTwice.getInstance().showGaeaLoginCenterTwice(context, listener);
				}
			});
		} else {
			btnBack.setVisibility(View.GONE);
		}

		// One column per icon keeps every method in a single row; three enabled methods, for
		// example, give three columns.
		gv_logincenter.setNumColumns(icon.size());
		loginIconGvAdapter.notifyDataSetChanged();
	}

	/**
	 * Facebook is offered only when its app id, secret and callback URL are all non-empty.
	 */
	private static boolean isValidFbInit() {
		if (TextUtils.isEmpty(GaeaConfig.AppId_fb)) {
			return false;
		}
		if (TextUtils.isEmpty(GaeaConfig.APPSecret_fb)) {
			return false;
		}
		if (TextUtils.isEmpty(GaeaConfig.callbackurl_fb)) {
			return false;
		}
		return true;
	}

	/**
	 * PAY_CHANNEL bits 1, 8 and 0x10 each require their pay key; any enabled channel without one
	 * stops the login center from opening.
	 */
	private static boolean isValidInit() {
		if ((GaeaConfig.PAY_CHANNEL & 1) > 0) {
			if (TextUtils.isEmpty(GaeaConfig.google_play_key)) {
				return false;
			}
		}
		if ((GaeaConfig.PAY_CHANNEL & 8) > 0) {
			if (TextUtils.isEmpty(GaeaConfig.onestore_pay_key)) {
				return false;
			}
		}
		if ((GaeaConfig.PAY_CHANNEL & 0x10) > 0) {
			if (TextUtils.isEmpty(GaeaConfig.bluepay_key)) {
				return false;
			}
		}

		return true;
	}
}
