/*
 * Exposes static entry points that Unity scripts call to drive an app-package upgrade, forwarding
 * each call to UpgradeUtility or GApkUpdateInterface with UnityPlayer.currentActivity as the
 * Android context. The capitalised CheckForUpdates, StartUpdate, UpdateWithUI, CheckNetWorkStatus
 * and StopUpdate go to GApkUpdateInterface, while the other calls go to UpgradeUtility. The
 * asynchronous calls share one static GApkUpdateU3dCallback, which is bound to a callback object
 * name by whichever of them runs first. Calls passed to runOnUiThread return before the work runs,
 * so their results arrive only through that callback; the int-returning calls run on the calling
 * thread.
 */
package com.ralbelio.gameplus.upgrade;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class GApkUpdateU3dWrap extends UnityPlayerActivity {
	static private String TAG="U3DWRAP";
	private static UpgradeUtility s_updateUtil = new UpgradeUtility();
	/**
	 * Single callback shared by every asynchronous call, so all upgrade events reach whichever
	 * Unity object it was first bound to.
	 */
	private static GApkUpdateU3dCallback s_callback = new GApkUpdateU3dCallback();
	/**
	 * Set by the first async call that binds s_callback; after that, later callback object names
	 * are ignored.
	 */
	private static boolean bCallbackInit = false;
	public GApkUpdateU3dWrap() {
	}
	@Override  
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	static public  void InitUpdateConfig(String strConfig) throws Exception
	{
		Log.v(TAG,"call InitUpdateConfig");
		UpgradeUtility.InitUpdateConfig(strConfig);
	}
	static public void SetGameId(String gameId)
	{
		Log.v(TAG,"call SetGameId");
		UpgradeUtility.SetGameId(gameId);
	}
	static public void SetChannelId(String channelId)
	{
		Log.v(TAG,"call SetChannelId");
		UpgradeUtility.SetChannelId(channelId);
	}
	static public void SetDataSubmitUrl(String dataSubmitUrl)
	{
		Log.v(TAG,"call SetDataSubmitUrl");
		UpgradeUtility.SetDataSubmitUrl(dataSubmitUrl);
	}
	static public void SetVerCtrlUrl(String verCtrlUrl)
	{
		Log.v(TAG,"call SetVerCtrlUrl");
		UpgradeUtility.SetVerCtrlUrl(verCtrlUrl);
	}
	static public int checkNetworkStatus()
	{
		Log.v(TAG,"call checkNetworkStatus,in["+UnityPlayer.currentActivity+"]");
		// Runs on the caller's thread and hands the result straight back; the false flag is passed
		// through unchanged.
		int nResult = UpgradeUtility.checkNetworkStatus(UnityPlayer.currentActivity, false);
		Log.v(TAG,"end call checkNetworkStatus,Result["+nResult+"]");
		return nResult;
	}
	static public int InitUpgrade(String f_strAreaId)
	{
		// Uses a default timeout of 3000, passed unchanged to UpgradeUtility through
		// InitUpgradeEx.
		return InitUpgradeEx(3000,f_strAreaId);
	}
	
	static public int InitUpgradeEx(int f_nTimeout, String f_strAreaId)
	{
		Log.v(TAG,"call v2 InitUpgrade");
		int nResult = UpgradeUtility.InitUpgrade(UnityPlayer.currentActivity,f_nTimeout,f_strAreaId);
		Log.v(TAG,"end call v2 InitUpgrade,Result["+nResult+"]");
		return nResult;
	}
	static public int InitUpgrade()
	{
		return InitUpgradeEx(3000);
	}
	static public int InitUpgradeEx(int f_nTimeout)
	{
		Log.v(TAG,"call v1 InitUpgrade");
		int nResult = UpgradeUtility.InitUpgrade(UnityPlayer.currentActivity,f_nTimeout);
		Log.v(TAG,"end call v1 InitUpgrade,Result["+nResult+"]");
		return nResult;
	}
	
	static public void InitUpgradeAsync(String callbackObjName)
	{
		Log.v(TAG,"call v1 InitUpgradeAsync");
		// Only the first call binds the name: if startUpdate already ran with "A", a later call
		// with "B" still reports to "A".
		if (!bCallbackInit)
		{
			s_callback.Init(callbackObjName);	
			bCallbackInit = true;
		}
		// Posted to the UI thread, so this method returns at once and the result comes back only
		// through s_callback.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UpgradeUtility.InitUpgradeAsync(UnityPlayer.currentActivity, s_callback);
			}
		});
		Log.v(TAG,"end call v1 InitUpgradeAsync");
	}
	
	/**
	 * The parameters are final because the anonymous Runnable below captures them.
	 */
	static public void InitUpgradeAsync(String callbackObjName, final int f_nTimeout, final String f_strAreaId)
	{
		Log.v(TAG,"call v2 InitUpgradeAsync");
		if (!bCallbackInit)
		{
			s_callback.Init(callbackObjName);	
			bCallbackInit = true;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UpgradeUtility.InitUpgradeAsync(UnityPlayer.currentActivity,f_nTimeout,f_strAreaId, s_callback);
			}
		});
		Log.v(TAG,"end call v2 InitUpgradeAsync");
	}
	
	static public void startUpdate(String callbackObjName)
	{
		Log.v(TAG,"call startUpdate,in["+callbackObjName+"]");
		if (!bCallbackInit)
		{
			Log.v(TAG,"call startUpdate,not init,start init["+callbackObjName+"]");
			s_callback.Init(callbackObjName);	
			bCallbackInit = true;
			Log.v(TAG,"init["+callbackObjName+"] OK");
		}
		
		// UpgradeUtility.startUpdate runs later on the UI thread; the log line after this block
		// can print before it.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.v(TAG,"call s_updateUtil.startUpdate");
				UpgradeUtility.startUpdate(s_callback);
				Log.v(TAG,"end call s_updateUtil.startUpdate");
			}
		});
		
		Log.v(TAG,"end call startUpdate");
	}
	
	static public void stopUpdate()
	{
		Log.v(TAG,"call stopUpdate");
		// The stop request is also posted to the UI thread, so it runs after any start request
		// posted before it.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				UpgradeUtility.stopUpdate();
			}
		});
		Log.v(TAG,"end call stopUpdate");
	}
	
	//新SDK接口
	static public void CheckForUpdates(String callbackObjName, final int f_nTimeout, final String f_strAreaId)
	{
		Log.v(TAG,"call v2 InitUpgradeAsync");
		if (!bCallbackInit)
		{
			s_callback.Init(callbackObjName);	
			bCallbackInit = true;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				GApkUpdateInterface.checkForUpdates(UnityPlayer.currentActivity,f_nTimeout,f_strAreaId, s_callback);
			}
		});
		Log.v(TAG,"end call v2 InitUpgradeAsync");
	}
	static public void StartUpdate(String callbackObjName)
	{
		Log.v(TAG,"call startUpdate,in["+callbackObjName+"]");
		if (!bCallbackInit)
		{
			Log.v(TAG,"call startUpdate,not init,start init["+callbackObjName+"]");
			s_callback.Init(callbackObjName);	
			bCallbackInit = true;
			Log.v(TAG,"init["+callbackObjName+"] OK");
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.v(TAG,"call s_updateUtil.startUpdate");
				GApkUpdateInterface.startUpdate(s_callback);
				Log.v(TAG,"end call s_updateUtil.startUpdate");
			}
		});

		Log.v(TAG,"end call StartUpdate");
	}
	//新SDK接口
	static public void UpdateWithUI(String callbackObjName,int row)
	{
		Log.v(TAG,"call UpdateWithJson");
		// Unlike the other async calls, this runs on the caller's thread and passes the object
		// name on directly instead of using s_callback.
		GApkUpdateInterface.updateWithUI(UnityPlayer.currentActivity,callbackObjName,row);

		Log.v(TAG,"end call UpdateWithJson");
	}
	//新SDK接口
	static public int CheckNetWorkStatus()
	{
		Log.v(TAG,"call CheckNetWorkStatus");
		// The new-SDK counterpart of checkNetworkStatus, taking the same false flag.
		int nResult = GApkUpdateInterface.checkNetworkStatus(UnityPlayer.currentActivity, false);
		Log.v(TAG,"end call CheckNetWorkStatus");
		return nResult;
	}
	//新SDK接口
	static public void StopUpdate()
	{
		Log.v(TAG,"call StopUpdate");
		// Runs on the calling thread, whereas stopUpdate posts its work to the UI thread.
		GApkUpdateInterface.stopUpdate();
		Log.v(TAG,"end call StopUpdate");
	}

}
