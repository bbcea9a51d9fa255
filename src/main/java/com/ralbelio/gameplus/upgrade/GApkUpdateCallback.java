/*
 * Listener interface extending UpgradeCallback with download, MD5 check, error, upgrade-info
 * result and download-reset notifications.
 */
package com.ralbelio.gameplus.upgrade;

public interface GApkUpdateCallback extends UpgradeCallback
{
	void onDownloadStart();
	void onDownloadChange(long len, long total);
	void onDownloadFinish(boolean bSucc, String strMsg);
	void onDownloadCancel();
	void onMD5CheckStart();
	void onMD5CheckFinish(boolean bSucc, String strMsg);
	void onError(String strMsg);
	
	void onUpgradeInfoResult(int result, String strMsg);
	void onResetDownload(String strMsg);
}
