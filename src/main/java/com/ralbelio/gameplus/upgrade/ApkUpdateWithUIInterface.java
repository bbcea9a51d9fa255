/*
 * Starts a versioned APK update through UpgradeUtility's static GApkUpdate, without a URL, and
 * registers a custom callback.
 */
package com.ralbelio.gameplus.upgrade;

import android.content.Context;

public class ApkUpdateWithUIInterface extends UtilityBase {
	
	private static UpgradeUtility upgradeutility = new UpgradeUtility();
	
	
	public static void GApkUpdateWithUI(Context context, int nVer) {
		AutoUpgradeCallback.setMobileDownloadMaxValue(nVer);
		UpgradeUtility.GApkUpdate(context, nVer);
	}
	
	/**
	 * This is an instance method, but it writes to AutoUpgradeCallback's static callback.
	 */
	public void setUpgradeCustomCallback(GApkUpdateCustomCallback cb) {
		AutoUpgradeCallback.setCustomCallback(cb);
	}
}
