/*
 * Starts an APK update from a given URL through the shared UpgradeUtility instance, and registers
 * a custom callback on AutoUpgradeCallback.
 */
package com.ralbelio.gameplus.upgrade;

import android.content.Context;

public class ApkUpdateByVerCtrlWithUIInterface extends UtilityBase{
	
	public static void GApkUpdateByVerCtrlWithUI(Context context, String url, int nVer ) {
		// The version is stored on AutoUpgradeCallback before the update starts.
		AutoUpgradeCallback.setMobileDownloadMaxValue(nVer);
		UpgradeUtility upgradeutility = UpgradeUtility.getInstance();
		upgradeutility.GApkUpdate(context, url, nVer);
	}
	
	public static void setUpgradeByVerCtrlCustomCallback(GApkUpdateCustomCallback cb) {
		AutoUpgradeCallback.setCustomCallback(cb);
	}
}
