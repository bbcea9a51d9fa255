/*
 * Turns each upgrade-check, download and MD5-check event from UpgradeUtility into Android dialogs,
 * and forwards outcomes to one static GApkUpdateCustomCallback shared by every instance. For a
 * check result, 0 reports no update, 1 asks the user to confirm, and any other code shows an error
 * dialog. The confirm path adds a size warning on network status 2. Confirming calls onNeedUpate
 * and then startUpdate with this object, so the same instance then receives the download and MD5
 * events. Those events reuse the two progress dialogs built in the constructor, and failed
 * downloads or MD5 checks offer a retry that calls startUpdate again.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import org.apache.log4j.Logger;

public class AutoUpgradeCallback implements UpgradeCallback {
	/**
	 * Static, so it is shared by every instance; the dialog buttons read it when clicked, not when
	 * shown, so whichever callback was registered last receives the event.
	 */
	private static GApkUpdateCustomCallback sm_customCallback;
	/**
	 * Filled lazily by getLogger; use that method rather than this field.
	 */
	private Logger myLog = null;

	private Context myContext;
	private UpgradeUtility myUpgradeUtils;
	/**
	 * Created in the constructor only when the context is an Activity; the download and MD5
	 * callbacks use them directly, so the constructor must have run with an Activity before those
	 * events arrive.
	 */
	private ProgressDialog md5CheckDialog, downloadDialog;
	/**
	 * Highest percentage shown so far; onDownloadChange ignores lower values, so the bar only
	 * moves forward until this is reset.
	 */
	private int nDownloadProgress = 0;
	/**
	 * Values 1 and 2 select the two confirmation paths in the result handlers; with any other
	 * value a result of 1 shows no dialog, notifies nobody and starts no download.
	 */
	private int nNetworkStatus = 0;
	/**
	 * Size in whole MB from which the mobile-network warning is used on status 2; static, so
	 * setMobileDownloadMaxValue changes it for every instance.
	 */
	private static int sm_nMobileDownloadThreshold = 10;

	public AutoUpgradeCallback(Context context, UpgradeUtility upgradeUtils,
			int networkState) {
		myContext = context;
		myUpgradeUtils = upgradeUtils;
		nNetworkStatus = networkState;

		// runOnUiThread runs the block at once when already on the UI thread and otherwise posts
		// it, so called from another thread the dialogs may not exist yet when the constructor
		// returns.
		if (null != myContext && myContext instanceof Activity) {
			((Activity) myContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("constructor thread", String.valueOf(Thread
							.currentThread().getId()));
					md5CheckDialog = new ProgressDialog(myContext);
					md5CheckDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					downloadDialog = new ProgressDialog(myContext);
					downloadDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				}
			});
		}
	}

	protected static void setCustomCallback(
			GApkUpdateCustomCallback in_customCallback) {
		sm_customCallback = in_customCallback;
	}
	
	protected static void setMobileDownloadMaxValue(int value){
		sm_nMobileDownloadThreshold = value;
	}

	/**
	 * Creates the log4j logger on first use and caches it in myLog.
	 */
	public Logger getLogger() {
		if (null == myLog) {
			myLog = Logger.getLogger(AutoUpgradeCallback.class);
		}

		return myLog;
	}
//回调函数，返回更新结果，当需要更新的时候，message 中 ":" 之后为下载 URL.
	public void onUpgradeInfoResult(int result, String message) {
		GApkUpdateCustomCallback tempCallback = null;
		if (result == 0) {
			tempCallback = sm_customCallback;
			if (null != tempCallback) {
				tempCallback.onNotNeedUpate();
			}
		}else if (result == 1){
			// Splits on the first colon only, so later colons stay in the URL, e.g. "x:y:z" gives
			// "y:z"; with no colon indexOf returns -1 and substring(0) keeps the whole message.
			int idx = message.indexOf(":");
			final String strDownloadUrl = message.substring(idx+1);
			// The size comes from the static UpgradeUtility.m_pakSize, which this class never
			// writes, not from message.
			final int nFileSize = (int)UpgradeUtility.m_pakSize;
			
			// From 1 MiB up getPrintSize returns whole MB plus ".0", e.g. 21,474,836 bytes → 20971
			// KB → 20 MB → "20.0", which the next steps cut to 20.
			String strPrintSize = getPrintSize(nFileSize);
			
//			取整数部分，如 20.48 取 20
			int nindex = strPrintSize.indexOf(".");
			strPrintSize = nindex < 0 ? "0" : strPrintSize.substring(0, nindex); // under 1 MiB: 0 MB
			// nFinalSize is the whole number of MB. It is compared against
			// sm_nMobileDownloadThreshold, which is in MB, and passed to onNeedUpate.
			final int nFinalSize = (int)Long.parseLong(strPrintSize);
			getLogger().debug(
					"onNeedUpate is :" + strDownloadUrl + "," + nFileSize);
			
			// Status 1 asks for plain confirmation whatever the size.
			if(nNetworkStatus == 1){
				new AlertDialog.Builder(myContext)
				.setTitle("更新结果检测：")
				.setMessage("发现新版本，请点击确定更新。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// The custom callback is notified before startUpdate, so it receives the URL
					// and MB size before any download event reaches this object.
					public void onClick(DialogInterface dialog, int whichButton) {
						GApkUpdateCustomCallback tempCallback = sm_customCallback;
						if (null != tempCallback) {
							tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
						}
						getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
					}
				})
				.setCancelable(false)
				.show();
			}
			
			if(nNetworkStatus == 2){
				// The test uses >=, so with the default threshold of 10 a package of exactly 10 MB
				// already gets the mobile warning; smaller ones get the same plain dialog as
				// status 1.
				if(nFinalSize >= sm_nMobileDownloadThreshold){
					new AlertDialog.Builder(myContext)
					.setTitle("更新结果检测：")
					.setMessage("当前您处于移动网络，更新内容大于"+sm_nMobileDownloadThreshold+"M,请确认处于WiFi环境下或点击下载")
					.setPositiveButton("土豪任性下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GApkUpdateCustomCallback tempCallback = sm_customCallback;
							if (null != tempCallback) {
								tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
							}
							getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
						}
					})
					.setCancelable(false)
					.show();
				}else{
					new AlertDialog.Builder(myContext)
					.setTitle("更新结果检测：")
					.setMessage("发现新版本，请点击确定更新。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GApkUpdateCustomCallback tempCallback = sm_customCallback;
							if (null != tempCallback) {
								tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
							}
							getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
						}
					})
					.setCancelable(false)
					.show();
				}
			}
		} else {
			// onUpdateError is delivered only when the user presses OK, not when the error
			// arrives; with cancelling disabled, OK is the only way to close the dialog.
			new AlertDialog.Builder(myContext).setTitle("执行更新操作出错")
					.setMessage("错误类型：[" + result + "],错误消息["+message+"]")
					.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GApkUpdateCustomCallback tempCallback=sm_customCallback;
					
					if(tempCallback!=null){
						tempCallback.onUpdateError(result,message);
					}
				}
			}).setCancelable(false).show();
		}
	}
	
	/**
	 * Follows the same branches as onUpgradeInfoResult, with a shorter mobile warning and an error
	 * branch that also restarts the check.
	 */
	public void onUpgradeInfoResultWithVersion(int result, String message,int cServerVersionCode) {
		GApkUpdateCustomCallback tempCallback = null;
		if (result == 0) {
			tempCallback = sm_customCallback;
			if (null != tempCallback) {
				tempCallback.onNotNeedUpate();
			}
		} else if (result == 1) {

			int idx = message.indexOf(":");
			final String strDownloadUrl = message.substring(idx+1);
			final int nFileSize = (int)UpgradeUtility.m_pakSize;
			
			String strPrintSize = getPrintSize(nFileSize);
			
			int nindex = strPrintSize.indexOf(".");
			strPrintSize = nindex < 0 ? "0" : strPrintSize.substring(0, nindex); // under 1 MiB: 0 MB
			// Same size derivation as in onUpgradeInfoResult: whole MB, 0 below 1 MiB.
			final int nFinalSize = (int)Long.parseLong(strPrintSize);
			getLogger().debug(
					"onNeedUpate is :" + strDownloadUrl + "," + nFileSize);
			
			if(nNetworkStatus == 1){
				new AlertDialog.Builder(myContext)
				.setTitle("更新结果检测：")
				.setMessage("发现新版本，请点击确定更新。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						GApkUpdateCustomCallback tempCallback = sm_customCallback;
						if (null != tempCallback) {
							tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
						}
						getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
					}
				})
				.setCancelable(false)
				.show();
			}
			
			if(nNetworkStatus == 2){
				if(nFinalSize >= sm_nMobileDownloadThreshold){
					new AlertDialog.Builder(myContext)
					.setTitle("更新结果检测：")
					.setMessage("当前处于移动网络是否更新?")
					.setPositiveButton("土豪任性下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GApkUpdateCustomCallback tempCallback = sm_customCallback;
							if (null != tempCallback) {
								tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
							}
							getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
						}
					})
					.setCancelable(false)
					.show();
				}else{
					new AlertDialog.Builder(myContext)
					.setTitle("更新结果检测：")
					.setMessage("发现新版本，请点击确定更新。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GApkUpdateCustomCallback tempCallback = sm_customCallback;
							if (null != tempCallback) {
								tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
							}
							getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
						}
					})
					.setCancelable(false)
					.show();
				}
			}
		} else {
			new AlertDialog.Builder(myContext).setTitle("执行更新操作出错")
			.setMessage("错误类型：[" + result + "],错误消息["+message+"]")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GApkUpdateCustomCallback tempCallback = sm_customCallback;
					if (null != tempCallback) {
						tempCallback.onUpdateError(result,message);
					}
					// After reporting the error, starts a new asynchronous check with this object
					// as callback, so one of the result handlers runs again.
					getMyUpgradeUtils().InitUpgradeAsync(myContext,AutoUpgradeCallback.this);
					
				}
			}).setCancelable(false).show();
		}
	}

	public void onUpgradeInfoResultWithUI(int result, String message, int version) {
		// Logs every result at error level first, then follows the same branches and dialogs as
		// onUpgradeInfoResult.
		getLogger().error("onUpgradeInfoResult:result["+result+"],message["+message+"]");
		GApkUpdateCustomCallback tempCallback=null;

		if(result==0){
			
			tempCallback=sm_customCallback;
			
			if(tempCallback!=null){
				tempCallback.onNotNeedUpate();
			}
		}
		else if(result==1){
			
			int idx = message.indexOf(":");
			final String strDownloadUrl = message.substring(idx+1);
			
			final int nFileSize = (int)UpgradeUtility.m_pakSize;
			
			String strPrintSize = getPrintSize(nFileSize);
			
			int nindex = strPrintSize.indexOf(".");
			strPrintSize = nindex < 0 ? "0" : strPrintSize.substring(0, nindex); // under 1 MiB: 0 MB
			final int nFinalSize = (int)Long.parseLong(strPrintSize);
			
			getLogger().debug("onNeedUpate is :"+strDownloadUrl+","+nFileSize);
			if(nNetworkStatus == 1){
				new AlertDialog.Builder(myContext)
				.setTitle("更新结果检测：")
				.setMessage("发现新版本，请点击确定更新。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						GApkUpdateCustomCallback tempCallback = sm_customCallback;
						if (null != tempCallback) {
							tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
						}
						getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
					}
				})
				.setCancelable(false)
				.show();
			}
			
			if(nNetworkStatus == 2){
				if(nFinalSize >= sm_nMobileDownloadThreshold){
					new AlertDialog.Builder(myContext)
					.setTitle("更新结果检测：")
					.setMessage("当前您处于移动网络，更新内容大于"+sm_nMobileDownloadThreshold+"M,请确认处于WiFi环境下或点击下载")
					.setPositiveButton("土豪任性下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GApkUpdateCustomCallback tempCallback = sm_customCallback;
							if (null != tempCallback) {
								tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
							}
							getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
						}
					})
					.setCancelable(false)
					.show();
				}else{
					new AlertDialog.Builder(myContext)
					.setTitle("更新结果检测：")
					.setMessage("发现新版本，请点击确定更新。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GApkUpdateCustomCallback tempCallback = sm_customCallback;
							if (null != tempCallback) {
								tempCallback.onNeedUpate(strDownloadUrl, nFinalSize);
							}
							getMyUpgradeUtils().startUpdate(AutoUpgradeCallback.this);
						}
					})
					.setCancelable(false)
					.show();
				}
			}
		}
		else {
			new AlertDialog.Builder(myContext).	setTitle("执行更新操作出错")
			.setMessage("错误类型：["+result+"],错误消息["+message+"]")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GApkUpdateCustomCallback tempCallback=sm_customCallback;
					
					if(tempCallback!=null){
						tempCallback.onUpdateError(result,message);
					}
				}
			})
			.setCancelable(false)
			.show();		
		}
		
	}

	

	private UpgradeUtility getMyUpgradeUtils() {
		return myUpgradeUtils;
	}
	
	/**
	 * Divides by 1024 per step: below 1024 it returns bytes and below 1024 KB it returns KB, both
	 * without a dot, so callers reading the part before a dot treat them as 0 MB.
	 */
	private static String getPrintSize(int size) {
		//如果字节数少于1024，则直接以B为单位，否则先除于1024
		if (size < 1024) {
			return String.valueOf(size);
		} else {
			size = size / 1024;
		}
		//如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
		//因为还没有到达要使用另一个单位的时候
		//接下去以此类推
		if (size < 1024) {
			return String.valueOf(size);
		} else {
			size = size / 1024;
		}
		// Because size is multiplied by 100 just before, size % 100 is 0 here and the result is
		// whole MB followed by ".0".
		if (size < 1024) {
			size = size * 100;
			return String.valueOf((size / 100)) + "." + String.valueOf((size % 100));
		} else {
			// From 1024 MB up the value becomes hundredths of 1024 MB, e.g. 1536 MB → 153600 /
			// 1024 = 150 → "1.50", which callers cut to 1.
			size = size * 100 / 1024;
		}
		return String.valueOf((size / 100)) + "." + String.valueOf((size % 100));
	}

	public void onDownloadStart() {
		getLogger().debug("onDownloadStart");
		// Resetting the stored maximum lets a retried download show progress from 0 again.
		nDownloadProgress = 0;
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(100);
		downloadDialog.setProgress(0);
		downloadDialog.setTitle("正在更新，请稍等");
		downloadDialog.show();
	}

	public void onDownloadChange(long finish, long full) {
		getLogger()
				.debug("onDownloadChange，progress[" + finish + "],total[" + full
						+ "]");

		// The float cast avoids integer division, e.g. 512 of 2048 gives 25; with full at 0 the
		// quotient is Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		int progress = (int) ((float) finish / full * 100);
		// A smaller value than the last one shown is dropped, keeping the bar from moving
		// backwards.
		if (progress >= nDownloadProgress) {
			nDownloadProgress = progress;
			downloadDialog.setProgress(progress);
		}
	}

	public void onDownloadFinish(boolean res, String message) {
		getLogger().error("onDownloadFinish，success[" + res + "],message["+ message + "]");

		// On failure the retry button calls startUpdate again with this object; in both cases the
		// download dialog is dismissed afterwards.
		if (res == false) {
			new AlertDialog.Builder(myContext)
					.setTitle("文件下载出错")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									getMyUpgradeUtils().startUpdate(
											AutoUpgradeCallback.this);
								}
							}).setCancelable(false).show();
		} else {
			nDownloadProgress = 100;
			downloadDialog.setProgress(100);
		}
		downloadDialog.dismiss();

	}

	public void onDownloadCancel() {
		getLogger().error("onDownloadCancel");
		downloadDialog.dismiss();
		// Resetting the stored maximum lets a later download start its bar from 0.
		nDownloadProgress = 0;
	}

	public void onMD5CheckStart() {
		getLogger().debug("onMD5CheckStart");
		md5CheckDialog.setTitle("MD5文件校验中");
		md5CheckDialog.setMessage("正在检查已经下载完成的文件，请稍等！");
		md5CheckDialog.show();
	}

	public void onMD5CheckFinish(boolean state, String message) {
		getLogger().error("onMD5CheckFinish，success[" + state + "],message["+ message + "]");
		// The spinner is dismissed whatever the outcome; only a failed check offers a retry, which
		// runs startUpdate again.
		md5CheckDialog.dismiss();
		if (!state) {
			new AlertDialog.Builder(myContext)
					.setTitle("文件验证出错")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									getMyUpgradeUtils().startUpdate(
											AutoUpgradeCallback.this);
								}
							}).setCancelable(false).show();
		}
	}

	public void onError(String errorMsg) {
		getLogger().error("onError，message[" + errorMsg + "]");
		// Only shows the message; the OK button does nothing and the custom callback is not told
		// of the error.
		new AlertDialog.Builder(myContext)
				.setTitle("文件验证出错")
				.setMessage(errorMsg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false).show();
	}
	@Override
	public void onResetDownload(String message) {
	// Only logs; no dialog, progress value or callback is touched.
	getLogger().error("onResetDownload，message["+message+"]");
	}

	/**
	 * This and the next setter both store into the same static field, so the most recent call from
	 * either replaces the callback for every instance.
	 */
	public void onSetUpgradeCallbackInterface(GApkUpdateCustomCallback gApkUpdateCustomizedCallback) {
		setCustomCallback(gApkUpdateCustomizedCallback);
	}

	public void onSetUpgradeByVerCtrlCallbackInterface(
			GApkUpdateCustomCallback gApkUpdateCustomizedCallback) {
		setCustomCallback(gApkUpdateCustomizedCallback);
	}
	

}
