/*
 * Checks whether the configured latest version is newer than the installed version code and, if it
 * is, shows a non-cancelable dialog whose OK button picks an update path from
 * GaeaConfig.updateChannel: a store page, a store app's update intent, a web URL, or an in-app APK
 * download. The in-app path runs HJDownloadApkThread on a plain background thread. That thread
 * resumes a partial ".apkpart" file when it can and posts progress, finish or error messages to a
 * main-looper Handler, which moves the ProgressDialog, installs the APK or re-shows the prompt.
 * OnHJUpdateAPKListener gets true when no update is needed and false when updating cannot go on.
 * cancelUpdate clears the static isNeedUpdate flag and reopens the login center.
 */
package com.welbetec.gaeagame.base.android.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaeaGameUpdateAPK {
	private static final String TAG = "GaeaGameUpdateAPK";
	/**
	 * True when GaeaConfig.forced_update is "0"; in that case showUpdate adds no cancel button, so
	 * the prompt cannot be dismissed without choosing OK.
	 */
	private boolean isForceUpdate;
	private String updateURL;
	private Context context;
	HJDownloadApkThread mHjDownloadApkThread;
	private ProgressDialog mDownloadDialog;
	/**
	 * Static and shared across instances: showUpdate sets it when the prompt is shown, and
	 * cancelUpdate clears it.
	 */
	public static boolean isNeedUpdate = false;
	/**
	 * The message codes below are the only values of msg.what that the handler built in
	 * showDownloadDialog reacts to.
	 */
	public static final int REFRESH_DOWNLOAD_PROGRESS = 1009;
	public static final int UPDATE_DOWNLOAD_FINISH = 1008;
	public static final int UPDATE_DOWNLOAD_ERROR = 1013;

	String clientVersion;
	String latestVersion;
	String updateChannel;
	String message;
	public  final static String UPDATE_GOOGLEPLAY="update_googleplay";
	public static final String UPDATE_ONESTORE="update_onestore";
	public static final String UPDATE_MYCARD="update_mycard";
	public static final String UPDATE_GAEA = "update_gaea";

	/**
	 * Keys are version component indexes 0..10, filled and zero-padded by isNeedUpdate before it
	 * compares the two versions position by position.
	 */
	HashMap<Integer, Integer> map_latest_version = new HashMap();
	HashMap<Integer, Integer> map_ClientVersion = new HashMap();
	OnHJUpdateAPKListener updateAPKListener;

	/**
	 * The market URI always names this app's own package; the argument only selects which
	 * installed store app must handle it. If that store is missing, the listener hears false and a
	 * toast is shown. showUpdate then runs in both cases, so while the installed version is still
	 * older the prompt appears again.
	 */
	final void updateByMarket(String packageName) {
		try {
			// 跳转至应用商店
			Uri uri = Uri.parse("market://details?id=" + this.context.getPackageName());
			Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
			if (GaeaGameUtil.checkApkExist(context, packageName)) {
				marketIntent.setPackage(packageName);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(marketIntent);
			} else {
				updateAPKListener.updateAPKFinish(false);
				Toast.makeText(context, "Please install GooglePlay", Toast.LENGTH_SHORT).show();

				GaeaLog.e(TAG, "应用商店未安装");
			}
			showUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GaeaGameUpdateAPK(Context context, OnHJUpdateAPKListener updateAPKListener) {
		this.context = context;
		// Only the string "0" makes the update forced; any other value leaves the cancel button in
		// place.
		isForceUpdate  = GaeaConfig.forced_update.equals("0");
		updateURL = GaeaConfig.down_url;
		latestVersion = GaeaConfig.latest_version;
		updateChannel = GaeaConfig.updateChannel;
		this.updateAPKListener = updateAPKListener;
		// The installed version is the integer version code as text, so a dotted latest_version is
		// compared against a single component, e.g. "12" becomes {12,0,0,…}.
		clientVersion = GaeaGameUtil.getVersionCode(context)+"";
		message = GaeaGameStringUtil.resIdtoString(context, "new_version");
		GaeaLog.i(TAG, "updateChannel: " + updateChannel);
		// The dialog text is the "new_version" resource plus a store-specific or generic suffix;
		// showRedownload later replaces it entirely.
		if( updateChannel.equals(UPDATE_GOOGLEPLAY)){
			message += GaeaGameStringUtil.resIdtoString(context, "update_game_at_appstore") ;
		}else{
			message += GaeaGameStringUtil.resIdtoString(context, "update_game");
		}
	}

	/**
	 * Clears the pending-update flag first, then by reflection takes the login singleton's current
	 * private listener and calls showGaeaLoginCenter with it, so login resumes with the existing
	 * callback. Any reflection failure is logged at info level and swallowed; the flag is already
	 * cleared by then.
	 */
	final void cancelUpdate() {
		isNeedUpdate = false;
		try {
			Class<?> LoginCenterClass = Class
					.forName("com.welbetec.gaeagame.login.GaeaGameLogin");
			java.lang.reflect.Method method = LoginCenterClass
					.getDeclaredMethod("getInstance");
			Object LoginCenterobj = method.invoke(null);
			Field field = LoginCenterClass
					.getDeclaredField("iGaeaLoginCenterListener");
			field.setAccessible(true);
			java.lang.reflect.Method showGaeaLoginCenter = LoginCenterClass
					.getDeclaredMethod("showGaeaLoginCenter", Context.class,
							IGaeaLoginCenterListener.class);
			IGaeaLoginCenterListener listener = (IGaeaLoginCenterListener) field
					.get(LoginCenterobj);
			showGaeaLoginCenter.invoke(LoginCenterobj, this.context, listener);
		} catch (Exception e) {
			GaeaLog.i(TAG, e.toString());
		}
	}

	/**
	 * Returns false if either version is null or empty or contains a letter. Two plain integers
	 * are compared numerically, so "105" against "104" gives true. If either contains a dot, both
	 * are split into components, padded with zeros and compared left to right: "1.2.10" against
	 * client "12" stops at index 0 because 1 < 12, and returns false. Equal versions also return
	 * false. An empty component, as in "1..2", makes parseInt throw out of this method.
	 */
	private boolean isNeedUpdate(String latest_version){
		if(latest_version !=null && clientVersion!=null && !clientVersion.equals("")&&!latest_version.equals("")){

			// Matches any string that holds at least one ASCII letter, e.g. "1.0b", which disables
			// the comparison.
			Pattern pattern1_version = Pattern.compile(".*[a-zA-Z]+.*");
			Matcher matcher1_version = pattern1_version.matcher(latest_version);
			Matcher matcher2_version = pattern1_version.matcher(clientVersion);
			if(matcher1_version.matches() || matcher2_version.matches()){
				return false;
			}else if((!latest_version.contains(".")&&!clientVersion.contains("."))
					&& Integer.parseInt(latest_version)>Integer.parseInt(clientVersion)&&context!=null){
				return true;
			}else if(latest_version.contains(".") || clientVersion.contains(".")){
				if(latest_version.contains(".")){
					String latest_version_s = new String(latest_version);
					GaeaLog.i(TAG, "latest_version_s:" + latest_version_s);
					String [] latest_version_array = latest_version_s.split("\\.");
					int latest_version_length = latest_version_array.length;
					GaeaLog.i(TAG, "latest_version_length:" + latest_version_length);
					for(int i=0,j=0;i<latest_version_array.length;i++,j++){
						map_latest_version.put(j,Integer.parseInt(latest_version_array[i]));
						GaeaLog.i(TAG, "map_latest_version_size:" + map_latest_version.size());
					}
					// The loop is bounded by the map size, not by k, so it stops once keys 0..10
					// are all present (11 entries).
					if(latest_version_length <10){
						for (int k=latest_version_length;map_latest_version.size()<= 10;k++){
							map_latest_version.put(k,0);
						}
					}

				}else{
					map_latest_version.put(0,Integer.parseInt(latest_version));
					for(int i=0;map_latest_version.size()<=10;i++){
						map_latest_version.put(i+1, 0);
					}
				}

				if(clientVersion.contains(".")){
					String ClientVersion = new String(clientVersion);
					String [] array = ClientVersion.split("\\.");
					int latest_version_length = array.length;
					for(int i=0,j=0;i<array.length;i++,j++){
						map_ClientVersion.put(j,Integer.parseInt(array[i]));
					}
					if(latest_version_length <10){
						for (int k=latest_version_length;map_ClientVersion.size()<= 10;k++){
							map_ClientVersion.put(k,0);
						}
					}
				}else{
					map_ClientVersion.put(0,Integer.parseInt(clientVersion));
					for(int i=0;map_ClientVersion.size()<=10;i++){
						map_ClientVersion.put(i+1,0);
					}
				}

				// Only the first ten components are compared; a difference in an eleventh or later
				// component is ignored.
				for(int i = 0;i <10;i++){
					int latestversionpositon = map_latest_version.get(i);
					int ClientVersionposition = map_ClientVersion.get(i);
					GaeaLog.i(TAG,""+latestversionpositon);
					GaeaLog.i(TAG,""+ClientVersionposition);
					if(latestversionpositon > ClientVersionposition && context !=null){
						return true;
					}
					if(latestversionpositon < ClientVersionposition){
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When no update is needed the listener gets true at once and no dialog is built. Otherwise
	 * the dialog cannot be closed by back or outside touches, and the OK handler branches on
	 * updateChannel.
	 */
	public void showUpdate() {
		boolean need_update = isNeedUpdate(latestVersion);

		if (need_update) {
			isNeedUpdate = true;
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "update_alert"))
					.setMessage(message)
					.setIcon(GaeaGameRhelperUtil.getDrawableResIDByName(context,
							"com_gaeagame_gaea_icon"))
					.setCancelable(false)
					.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_ok"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {
									Intent mgr;
									// The store branch runs only when the text after the last "="
									// in package_url equals GaeaConfig.updatego, e.g.
									// "...details?id=com.x" yields "com.x"; otherwise the click
									// does nothing more.
									if(updateChannel.equals(UPDATE_GOOGLEPLAY)){
										String packageName = GaeaConfig.updatego;
										updateURL = GaeaConfig.package_url;
										String urlString = updateURL.substring(updateURL.lastIndexOf("=")+1);
										if(urlString.equals(packageName)){
											GaeaLog.i(TAG, "downloadPackage:" + packageName);
											arg0.dismiss();
											updateByMarket(packageName);
										}
									}else if(updateChannel.equals(UPDATE_ONESTORE)){
										mgr = getUpdateAppIntent(GaeaConfig.packagename);
										if (mgr != null) {
											try {
												arg0.dismiss();
												context.startActivity(mgr);
												showUpdate();
											} catch (Exception e) {
												GaeaLog.e(TAG, "open update:" + Log.getStackTraceString(e));
												cancelUpdate();
											}
										} else {
											cancelUpdate();
										}
									}else if (updateChannel.equals(UPDATE_MYCARD)){
										String URL = GaeaConfig.down_url;
										// The market page opened here is for
										// GaeaConfig.packageName, a different config field from
										// the packagename used by getUpdateAppIntent.
										if(URL.contains("play.google.com")){
											mgr = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + GaeaConfig.packageName));
											try {
												arg0.dismiss();
												context.startActivity(mgr);
											} catch (Exception e) {
												GaeaLog.e(TAG, "open update:" + Log.getStackTraceString(e));
												cancelUpdate();
											}
										}else if(URL.contains("onestore.co.kr")){
											mgr = getUpdateAppIntent(GaeaConfig.packagename);
											if (mgr != null) {
												try {
													arg0.dismiss();
													context.startActivity(mgr);
													showUpdate();
												} catch (Exception e) {
													GaeaLog.e(TAG, "open update:" + Log.getStackTraceString(e));
													cancelUpdate();
												}
											} else {
												cancelUpdate();
											}
										}else if(URL.contains("mycard520.com.tw")){
											GaeaLog.i(TAG,"Jump to the mycard website to download");
											Uri uri = Uri.parse(URL);
											Intent intent = new Intent(Intent.ACTION_VIEW,uri);
											context.startActivity(intent);
										}else if(URL.contains("yingyongbao.qq.com")){
											GaeaLog.i(TAG,"Jump to mycard-yyb app store to download");
											String packageName_qq = "com.tencent.android.qqdownloader";
											// When the packageName_qq app is installed, its launch
											// intent is turned into a VIEW of down_url aimed at
											// that package; otherwise the market page for that app
											// itself is opened.
											if (GaeaGameUtil.checkApkExist(context, packageName_qq)) {

												PackageManager packageManager = context.getPackageManager();
												Intent intent_qq = packageManager.getLaunchIntentForPackage(packageName_qq);
												if (intent_qq != null) {
													GaeaLog.i("HJLoginSdkListener", "startUpdateApp:" + packageName_qq);
													intent_qq.setPackage("com.tencent.android.qqdownloader");
													intent_qq.setAction("android.intent.action.VIEW");

													intent_qq.setData(Uri.parse(URL));
													intent_qq.addCategory("android.intent.category.DEFAULT");
													context.startActivity(intent_qq);
												}
											}else {
												Uri uri_qq = Uri.parse("market://details?id=" + packageName_qq);
												Intent nonMarketIntent = new Intent("android.intent.action.VIEW", uri_qq);
												context.startActivity(nonMarketIntent);
												GaeaLog.e(TAG, "应用商店未安装");
											}
										}else{
											arg0.dismiss();
											cancelUpdate();
										}
									}else {
										try {
											showDownloadDialog();
										} catch (Exception e) {
											GaeaLog.e(TAG, "open update:" + Log.getStackTraceString(e));
											cancelUpdate();
										}
									}
								}

								// Returns null when the package has no launch intent. Otherwise it
								// turns that launch intent into a VIEW of the store's autoupdate
								// URI, with GaeaConfig.subgame as gameid.
								private Intent getUpdateAppIntent(String packageName) {
									String gameId = GaeaConfig.subgame;
									PackageManager packageManager = context.getPackageManager();
									Intent intent = packageManager
											.getLaunchIntentForPackage(packageName);
									if (intent != null) {
										GaeaLog.i(TAG, "startUpdateApp:" + packageName);
										intent.setPackage(packageName);
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("http://iap.onestore.co.kr/autoupdate?scheme=onestore&gameid="+ gameId));
										intent.addCategory(Intent.CATEGORY_DEFAULT);
									}
									return intent;
								}
							});
			// Cancelling only returns to the login center through cancelUpdate; the listener is
			// not called on this path.
			if (!isForceUpdate) {
				alert.setNegativeButton(
						GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								cancelUpdate();
								arg0.dismiss();
							}
						});
			}
			alert.show();
		} else {
			updateAPKListener.updateAPKFinish(true);
		}
	}

	public interface OnHJUpdateAPKListener {
		void updateAPKFinish(boolean isContinue);
	}

	/**
	 * Runs on the main thread from the download handler after UPDATE_DOWNLOAD_FINISH. An empty
	 * path or a missing file reports false. The ".apkpart" file is renamed by cutting the whole
	 * path at its first dot and adding ".apk", e.g. ".../download/ab12.apkpart" becomes
	 * ".../download/ab12.apk". The path must therefore hold no dot before the file name.
	 */
	protected void installApk(Bundle bundle) {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
		mDownloadDialog = null;

		String fp = bundle.getString("filePath");
		GaeaLog.d(TAG, "installApk:" + fp);
		if (TextUtils.isEmpty(fp)) {
			updateAPKListener.updateAPKFinish(false);
			return;
		}
		File apk1 = new File(fp);
		if (!apk1.exists()) {
			updateAPKListener.updateAPKFinish(false);
			return;
		}

		String new_apk_file_path = fp.split("\\.")[0]+ ".apk";
		File apk = new File(new_apk_file_path);
		if(apk.exists()){
			apk.delete();
		}

		apk1.renameTo(apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data;
		// 判读版本是否在7.0以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			GaeaLog.i(TAG, context.getPackageName() + ".fileprovider");
			GaeaLog.i(TAG, apk.getAbsolutePath());
			data = FileProvider.getUriForFile(this.context, context.getPackageName() + ".fileprovider", apk);
		} else {
			data = Uri.parse("file://" + apk.toString());
			Uri.fromFile(apk);
		}
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		context.startActivity(intent);
		// The process ends right after the installer is started, so the listener is never called
		// on a successful install.
		System.exit(0);
	}

	/**
	 * A progress of 0 is skipped. Values are percentages, which fit ProgressDialog's default
	 * maximum of 100.
	 */
	protected void refreshDownloadDialog(Bundle bundle) {
		int pg = bundle.getInt("progress");
		if (pg > 0 && mDownloadDialog != null
				&& mDownloadDialog.isShowing()) {
			mDownloadDialog.setProgress(pg);
		}
	}

	/**
	 * The dialog is shown before the thread starts, so the first progress message already finds
	 * it. Its cancel button stops the thread, returns to the login center, drops the dialog and
	 * reports false.
	 */
	protected void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(context);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "update_downloading"));
		mDownloadDialog.setIcon(GaeaGameRhelperUtil.getDrawableResIDByName(context, "ic_dialog_info"));
		mDownloadDialog.setIndeterminate(false);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setProgress(0);
		mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
				.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHjDownloadApkThread.stop();
				GaeaGameUpdateAPK.this.cancelUpdate();
				if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
					mDownloadDialog.dismiss();
				}
				mDownloadDialog = null;
				updateAPKListener.updateAPKFinish(false);
			}
		});
		mDownloadDialog.show();

		// The handler is bound to the main looper, so every dialog change and the install start
		// run on the UI thread even though the download thread sends the messages.
		mHjDownloadApkThread = new HJDownloadApkThread(updateURL,
				new Handler(Looper
						.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						Bundle bundle = msg.getData();
						switch (msg.what) {
						case REFRESH_DOWNLOAD_PROGRESS:
							refreshDownloadDialog(bundle);
							break;
						case UPDATE_DOWNLOAD_FINISH:
							installApk(bundle);
							break;
						case UPDATE_DOWNLOAD_ERROR:
							showRedownload();
							break;
						}
					}
				});
		new Thread(mHjDownloadApkThread).start();
	}

	/**
	 * Acts only while the progress dialog is still showing, so errors arriving after a cancel are
	 * ignored. It swaps the prompt text for "update_fail" and shows the update dialog again; OK
	 * then restarts the download, which can resume the kept part file.
	 */
	protected void showRedownload() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			message = GaeaGameStringUtil.resIdtoString(context, "update_fail");
			showUpdate();
		}
	}

	class HJDownloadApkThread implements Runnable {

		private String updateURL;
		private Handler mHandler;
		/**
		 * Volatile so that stop(), called on the main thread, is seen by the read loop in run().
		 */
		private volatile boolean cancelUpdate = false;

		public HJDownloadApkThread(String updateURL, Handler handler) {
			this.mHandler = handler;
			this.updateURL = updateURL;
		}

		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String downloadDirStr = Environment
							.getExternalStorageDirectory() + "/download";
					File downloadDirFile = new File(
							downloadDirStr);
					if (!downloadDirFile.exists()) {
						downloadDirFile.mkdir();
					}

					long count = 0;

					long lastModifyTime = 0L;
					long requestByte = 0L;
					HttpURLConnection conn = (HttpURLConnection) new URL(
							updateURL).openConnection();
					// The part file name is the MD5 of the configured URL, taken before any
					// redirect rewrites updateURL, so repeated attempts for the same URL reuse one
					// file.
					String apkPartFileName = MD5Util.MD5(updateURL) + ".apkpart";
					File apkPartFile = new File(downloadDirStr,
							apkPartFileName);
					GaeaLog.d(TAG, apkPartFile.getPath());
					if (apkPartFile.exists()) {
						lastModifyTime = apkPartFile.lastModified();
						// A part file younger than 24 hours (86,400,000 ms) is resumed; an older
						// one is deleted and the download starts from zero.
						if (lastModifyTime + 24 * 60 * 60 * 1000L > System
								.currentTimeMillis()) {
							// head to get file size
							conn.setRequestMethod("HEAD");
							conn.setInstanceFollowRedirects(true);
							conn.setConnectTimeout(15 * 1000);
							conn.setReadTimeout(15 * 1000);
							int fileCode = conn.getResponseCode();
							GaeaLog.d(TAG, "http code:" + fileCode);
							// getResponseCode returns -1 only when the reply is not valid HTTP;
							// error statuses such as 404 pass this check.
							if (fileCode < 0) {
								mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
								return;
							}
							// The HEAD request followed redirects, so the resumed range request
							// goes straight to the final URL.
							updateURL = conn.getURL().toString();
							GaeaLog.d(TAG, "redirect to:" + updateURL);
							count = conn.getContentLength();
							GaeaLog.d(TAG, "apkLength:" + count);

							requestByte = apkPartFile.length();
							GaeaLog.d(TAG, "apk part size:" + requestByte);
							conn.disconnect();
							// A part file as long as the full content is treated as complete and
							// installed without downloading again.
							if (requestByte == count) {
								Bundle bundle = new Bundle();
								bundle.putString("filePath",
										apkPartFile.getPath());
								Message msg = new Message();
								msg.what = UPDATE_DOWNLOAD_FINISH;
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								return;
							}
							conn = (HttpURLConnection) new URL(updateURL)
									.openConnection();
							// Asks only for the bytes from offset requestByte onward, e.g.
							// "bytes=3000000-".
							conn.setRequestProperty("Range", "bytes="
									+ requestByte + "-");
						} else {
							Date date = new Date(
									apkPartFile.lastModified());
							GaeaLog.d(TAG, "apk part is too old:"
									+ date.toString());
							apkPartFile.delete();
						}
					}
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					int fileCode = conn.getResponseCode();
					GaeaLog.d(TAG, "http code:" + fileCode);
					if (fileCode < 0) {
						mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
						return;
					}
					String contentRange = conn.getHeaderField("Content-Range");
					GaeaLog.d(TAG, "Content-Range:"
							+ contentRange);
					// A resume was requested but the server sent no Content-Range, meaning it
					// ignored the range. The part file is deleted so the next attempt starts
					// fresh.
					if (requestByte > 0 && contentRange == null) {
						GaeaLog.d(TAG, "not support Content-Range:"
								+ updateURL);
						apkPartFile.delete();
						mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
						return;
					}
					// The response length covers only the requested remainder, so the earlier
					// bytes are added back. With a 3,000,000-byte part and a 7,000,000-byte
					// response, count becomes 10,000,000 and progress starts at 30%.
					count = conn.getContentLength();
					GaeaLog.d(TAG, "apk size:" + count);
					count += requestByte;

					InputStream is = conn.getInputStream();
					// Opened in append mode so new bytes follow the bytes already on disk.
					FileOutputStream fos = new FileOutputStream(apkPartFile,
							true);
					byte[] buf = new byte[64 * 1024];
					int lenght = 0;
					long total = requestByte;
					int pg2 = 0;
					int pg = 0;
					do {
						lenght = is.read(buf);

						total += ((lenght > 0) ? lenght : 0);

						// Progress is sent only when the whole percent rises, which sends at most
						// about 100 messages; if the length is unknown (-1) with no part file, pg
						// stays negative and none are sent.
						pg = (int) ((float) total / count * 100);
						if (pg > pg2) {
							pg2 = pg;
							Bundle bundle = new Bundle();
							bundle.putInt("progress", pg);
							Message msg = new Message();
							msg.what = REFRESH_DOWNLOAD_PROGRESS;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}

						// 如果读取完成 跳出while
						if (lenght <= 0) {
							fos.close();
							is.close();
							GaeaLog.d(TAG, "download size:" + total);
							// The size is checked only when a length is known. On a mismatch the
							// part file is kept, so a retry resumes from it.
							if (count > 0 && total != count) {
								mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("filePath", apkPartFile
										.getPath());
								Message msg = new Message();
								msg.what = UPDATE_DOWNLOAD_FINISH;
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
							break;
						}
						fos.write(buf, 0, lenght);
					} while (!cancelUpdate); // 调用 stop() 后停止下载
					conn.disconnect();
				}
			} catch (Exception e) {
				// Any exception, including a failed connection or write, ends in
				// UPDATE_DOWNLOAD_ERROR, which reopens the prompt through showRedownload.
				GaeaLog.e(TAG, e.getMessage());
				mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
			}
		}

		public void stop() {
			cancelUpdate = true;
		}
	}

}
