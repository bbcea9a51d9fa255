/*
 * Static entry points that forward each call unchanged, to UpgradeUtility or, for updateWithUI, to
 * ApkUpdateByVerCtrlWithUIInterface. The class keeps no state and adds no checks, so argument,
 * threading and call-order rules are those of the delegates.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.Context;

public class GApkUpdateInterface extends UtilityBase
{
	public static void updateWithUI(Context context, String appID, int nUpdateType)
	{
		ApkUpdateByVerCtrlWithUIInterface.GApkUpdateByVerCtrlWithUI(context, appID, nUpdateType);
	}
	
    public static void setMainActivity(Activity mainActivity)
    {
        UpgradeUtility.setMainActivity(mainActivity);
    }
    
    /**
     * Returns the delegate's status integer unchanged, with bMessage passed straight through.
     */
    public static int checkNetworkStatus(Context context, boolean bMessage)
    {
    	return UpgradeUtility.checkNetworkStatus(context, bMessage);
    }
    
	public static void checkForUpdates(Context context,
			                           int nPromoterID, String appID, UpgradeCallback callbacks)
	{		
		UpgradeUtility.InitUpgradeAsync(context, nPromoterID, appID, callbacks);
	}
	
	public static void startUpdate(UpgradeCallback callbacks)
	{
		UpgradeUtility.startUpdate(callbacks);
	}
	
	public static void stopUpdate()
	{
		UpgradeUtility.stopUpdate();
	}
	
}
