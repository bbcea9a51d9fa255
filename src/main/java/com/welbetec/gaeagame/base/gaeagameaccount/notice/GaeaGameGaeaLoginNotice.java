/*
 * Turns a notice configuration into a shared list of banner items and shows them in a modal
 * carousel dialog. Either initOperationMultiBanner, which parses a JSON string keyed by the
 * current language, or initOwnBanner, which reads image and link objects that are already split
 * out, fills the static bannerItemList. Each image URL is also posted to GaeaGame.GaeaGameHandler
 * with what 13. gaeaGameNotice then builds the dialog through initView, which hands that list to a
 * BannerAdapter. All state is static, so onDestroy must run to release the dialog and views and to
 * empty the list.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.view.Banner;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GaeaGameGaeaLoginNotice {
	private static final String TAG = "GaeaGameGaeaLoginNotice";
	static Dialog dialog;
	// Declare Var
	public static View rootViewNotice;
	static WebView gaeanoticewebview;

	static RelativeLayout tl_isNoToday;
	static ImageView im_checked;
	static ImageView im_unchecked;
	static Banner banner;
	static ImageView btn_close;
	static boolean isNoticeDialogShow = true;
	/**
	 * Shared by both init methods and initView. onDestroy clears it in place instead of nulling
	 * it, so a later gaeaGameNotice sees size 0 and shows nothing.
	 */
	public static List<BannerItem> bannerItemList;

	public static void gaeaGameNotice() {
		// A null or empty list means no notice was loaded, so no dialog is created at all.
		if (GaeaGameGaeaLoginNotice.bannerItemList != null && GaeaGameGaeaLoginNotice.bannerItemList.size() > 0) {
			initView();
            dialog.show();
		}
	}

	public static void initOperationMultiBanner(Context mContext , String noticeResult) {
		WeakReference<Context> mContextRef = new WeakReference<Context>(mContext);
		try {
			// A result of "0" returns before bannerItemList is replaced, so any earlier list
			// stays.
			if (noticeResult.equals("0")) {
				return;
			}
			JSONObject jsonObject = null;
			JSONObject imagesObject = null;
			JSONObject imageLinksObject = null;

			// Replaced before parsing, so input that fails partway leaves an empty or partly
			// filled list instead of the previous one.
			bannerItemList = new ArrayList<BannerItem>();
			List<String> imageTemp = null;
			List<String> imageURL = new ArrayList<String>();
			List<String> imageLinkTemp = null;
			List<String> imageLinkURL = new ArrayList<String>();

			List<Integer> imagekey = new ArrayList<Integer>();
			jsonObject = new JSONObject(noticeResult);

			// 获取海报链接配置of当前语言
			if (!jsonObject.isNull("notice_image_links")) {
				// Keys are one-based positions held as strings, and keys() may return them in any
				// order. Writing each value back to index key minus one sorts them. Example: keys
				// "2","1" with values B, A give [B, A] and indexes [1, 0], and the loop writes B
				// to 1 and A to 0, giving [A, B]. Keys must be exactly 1..n, since set on any
				// other index throws into the catch below.
				imageLinksObject = jsonObject.getJSONObject("notice_image_links");
				if (!imageLinksObject.isNull(GaeaConfig.getLanguage())) {
					imageLinksObject = imageLinksObject.getJSONObject(GaeaConfig.getLanguage());
					Iterator<String> imageLinkIt = imageLinksObject.keys();
					int j=0;
					while (imageLinkIt.hasNext()) {
						String key = imageLinkIt.next();
						imageLinkURL.add(imageLinksObject.getString(key));
						imagekey.add(Integer.parseInt(key)-1);
					}

					imageLinkTemp = new ArrayList<String>();
					// The copy is needed because the loop overwrites imageLinkURL while it still
					// reads values in arrival order.
					imageLinkTemp.addAll(imageLinkURL);

					for (int i = 0; i < imagekey.size(); i++) {
						String value = imageLinkTemp.get(i);
						j=imagekey.get(i);
						imageLinkURL.set(j, value);
					}
				}
			}

			// 获取海报图片配置of当前语言
			if (!jsonObject.isNull("notice_images")) {
				imagesObject = jsonObject.getJSONObject("notice_images");
				if (!imagesObject.isNull(GaeaConfig.getLanguage())) {
					imagesObject = imagesObject.getJSONObject(GaeaConfig.getLanguage());
					// Cleared because the link pass above left its own indexes here; the images
					// are ordered by their own keys.
					imagekey.clear();
					Iterator<String> it = imagesObject.keys();
					int j=0;
					while (it.hasNext()) {
						String key = it.next();
						imageURL.add(imagesObject.getString(key));
						imagekey.add(Integer.parseInt(key)-1);
					}

					imageTemp = new ArrayList<String>();
					imageTemp.addAll(imageURL);

					for (int i = 0; i < imagekey.size(); i++) {
						String value = imageTemp.get(i);
						j=imagekey.get(i);

						imageURL.set(j, value);
					}
				}

			}

			// Images decide the item count. When there are fewer links than images, the trailing
			// items get a null link.
			for (int i = 0; i < imageURL.size(); i++) {
				String imgurl = imageURL.get(i);
				String linkurl = i < imageLinkURL.size() ? imageLinkURL.get(i) : null;

				GaeaLog.i(TAG, "imageURL = " + imgurl);
				GaeaLog.i(TAG, "linkURL = " + linkurl);
				// Only non-empty URLs are posted to the handler, but an item is still added for
				// empty or null ones.
				if (imgurl != null && !imgurl.isEmpty()) {
					Message msg = new Message();
					msg.obj = imgurl;
					msg.what = 13;
					GaeaGame.GaeaGameHandler.sendMessage(msg);
				}
				BannerItem item = new BannerItem();
				item.setImageURL(imgurl);
				item.setLinkURL(linkurl);
				item.setImageResouceId(GaeaGameRhelperUtil.getDrawableResIDByName(mContextRef.get(), "com_gaeagame_notice_cache"));
				item.setShowPosition(i);
				bannerItemList.add(item);
			}
			GaeaLog.d(TAG, "bannerItemList="+bannerItemList.size());
		} catch (Exception e) {
			e.getStackTrace();
			GaeaLog.e(TAG, e.getMessage());
		}
	}

	static void initView() {
		// Inflates with GaeaGame.CONTEXT rather than the context given to the init methods, so
		// that static context must be set before gaeaGameNotice runs.
		LayoutInflater inflater = LayoutInflater.from(GaeaGame.CONTEXT);
		rootViewNotice = inflater.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(GaeaGame.CONTEXT, "com_gaeagame_login_notice"), null);
        dialog = new Dialog(GaeaGame.CONTEXT, GaeaGameRhelperUtil.getStyleIdByName(GaeaGame.CONTEXT, "Translucent_NoTitle"));
        dialog.setContentView(rootViewNotice);
        // Neither an outside touch nor back cancels the dialog, so btn_close is the only way to
        // dismiss it from the UI.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        
        //初始化dialog尺寸
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)rootViewNotice.getLayoutParams();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.CENTER);
        // Fixed 500 by 300 dp window centred on screen, converted to pixels for the current
        // density.
        dialogWindow.setLayout(GaeaGameUtil.dip2px(GaeaGame.CONTEXT, 500), GaeaGameUtil.dip2px(GaeaGame.CONTEXT, 300));
        
		//获取标题栏控件
		banner = (Banner) rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "banner_notice"));
		btn_close = (ImageView) rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "im_close_btn"));
		tl_isNoToday = (RelativeLayout) rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "rl_isNoToday"));

		im_checked = (ImageView) rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "im_checked"));
		im_unchecked = (ImageView) rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "im_unchecked"));

		//设置标题栏控件事件响应
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GaeaGameGaeaLoginNotice.dialog.dismiss();
			}
		});

		// The handler shown here only swaps which of im_checked and im_unchecked is visible.
		tl_isNoToday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (im_checked.getVisibility() == View.VISIBLE) {
					im_checked.setVisibility(View.GONE);
					im_unchecked.setVisibility(View.VISIBLE);
				} else {
					im_checked.setVisibility(View.VISIBLE);
					im_unchecked.setVisibility(View.GONE);
				}
			}
		});

		//取出bannerItemList填充到适配器中
		BannerAdapter bannerAdapter = new BannerAdapter(bannerItemList);
		//设置bannerItem点击事件监听器，bannerItem点击后的响应逻辑写在这里
		banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
			@Override public void onBannerItemClick(BannerItem data, int position) {
			}
		});
		
		//将bannerAdapter设置给banner
        banner.setBannerAdapter(bannerAdapter);
        banner.notifyDataHasChanged();
	}

	/**
	 * Fills a local list and assigns bannerItemList only at the end, so a failure leaves the
	 * previous list untouched. It loops i from 1 to imagesObject.length(). With images {"1": a,
	 * "3": c} the length is 2, so it yields items a and null and never reads key "3". A missing
	 * link key, or a null imageLinksObject, gives a null link.
	 */
	public static void initOwnBanner(Context aContext , JSONObject imagesObject, JSONObject imageLinksObject) {
		WeakReference<Context> mContextRef = new WeakReference<Context>(aContext);
		try {
			// Null or empty images leave bannerItemList as it was.
			if (imagesObject != null && imagesObject.length()>0) {
				List<BannerItem> bannerItemListLocal = new ArrayList<BannerItem>();
				for (int i = 1; i <= imagesObject.length(); i++) {
					String imgurl = null;
					String linkurl = null;
					String strNum = String.valueOf(i);
					GaeaLog.i(TAG, "imageURL key: "+strNum);
					if (imagesObject.has(strNum)) {
						imgurl = imagesObject.getString(strNum);
						Message msg = new Message();
						msg.obj = imgurl;
						msg.what = 13;
						GaeaGame.GaeaGameHandler.sendMessage(msg);
					}

					GaeaLog.i(TAG, "imageURL: "+imgurl);
					if (imageLinksObject != null && imageLinksObject.has(strNum)) {
						linkurl = imageLinksObject.getString(strNum);
					}
					GaeaLog.i(TAG, "linkURL: "+linkurl);

					BannerItem item = new BannerItem();
					item.setImageURL(imgurl);
					item.setLinkURL(linkurl);
					item.setImageResouceId(GaeaGameRhelperUtil.getDrawableResIDByName(mContextRef.get(), "com_gaeagame_notice_cache"));
					// The loop index is one-based, so it is shifted to the zero-based position
					// that initOperationMultiBanner also uses.
					item.setShowPosition(i - 1);
					bannerItemListLocal.add(item);
				}
				GaeaGameGaeaLoginNotice.bannerItemList = bannerItemListLocal;
				GaeaLog.i(TAG, "bannerItemList.size(): "+bannerItemList.size());
			}
		} catch (Exception e) {
			e.getStackTrace();
			GaeaLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Dismisses the static dialog before dropping it, and nulls the views so they do not outlive
	 * the screen.
	 */
	public static void onDestroy() {
		if (gaeanoticewebview != null) {
			gaeanoticewebview.destroy();
			gaeanoticewebview = null;
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (bannerItemList != null) {
			bannerItemList.clear();
		}
		rootViewNotice = null;
		banner = null;
		btn_close = null;
		
		im_checked = null;
		im_unchecked = null;
		tl_isNoToday = null;
	}
}
