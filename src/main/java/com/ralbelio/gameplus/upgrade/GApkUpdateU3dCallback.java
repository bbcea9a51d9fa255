/*
 * Forwards update callbacks to a Unity scene. Each callback builds a JSON object with an integer
 * code and a msg string, logs it under the U3DWRAP tag, and sends it with
 * UnityPlayer.UnitySendMessage. The receiver is the game object named in Init, and the Unity
 * method name is always the callback's own name. Init must run before any callback, because the
 * receiver name starts null.
 */
package com.ralbelio.gameplus.upgrade;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/*
实现UNITY与APK的交互。
*/

public class GApkUpdateU3dCallback implements GApkUpdateCallback{
    /**
     * Name of the Unity game object that receives every message; only Init sets it.
     */
    private String myUnityObj = null; 
    private static String TAG = "U3DWRAP";
    private static Logger logger = Logger.getLogger(GApkUpdateU3dCallback.class);

    public void Init(String unityObj)
    {
    	Log.v(TAG, "call Init,in[" + unityObj +"]");
        myUnityObj = unityObj;
        Log.v(TAG, "end call Init");
    }
    
	/**
	 * Sends code 0 with an empty msg.
	 */
	public void onDownloadStart()
	{
		Log.v(TAG, "call onDownloadStart");
        JSONObject json = new JSONObject();
        try
        {
            json.put("code", 0);
            json.put("msg","");
		}catch (JSONException e)
        {
			// A JSON failure only prints the stack trace; whatever keys were added before it are
			// still sent.
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onDownloadStart,Result["+ret+"]");
        UnityPlayer.UnitySendMessage(myUnityObj, "onDownloadStart", ret);
	}
	
	/**
	 * Adds a nested data object, so 512 of 2048 bytes sends code 0, an empty msg and data holding
	 * progress 512 and total 2048; unlike the other callbacks it writes no log lines.
	 */
	public void onDownloadChange(long len, long total)
	{
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try
        {
            json.put("code", 0);
            json.put("msg","");
            data.put("progress", len);
            data.put("total", total);
            json.put("data", data);
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        UnityPlayer.UnitySendMessage(myUnityObj, "onDownloadChange", ret);
	}
	
	/**
	 * Success maps to code 1 and failure to 0; onMD5CheckFinish uses the same mapping.
	 */
	public void onDownloadFinish(boolean bSucc, String strMsg)
	{
		Log.v(TAG, "call onDownloadFinish");
        JSONObject json = new JSONObject();
        try
        {
            if (bSucc)
            {
                json.put("code", 1);
            }
            else
            {
            	json.put("code", 0);
            }
            // A null strMsg stores nothing, so msg is then absent from the message.
            json.put("msg",strMsg);
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onDownloadFinish,Result["+ret+"]");        
        UnityPlayer.UnitySendMessage(myUnityObj, "onDownloadFinish", ret);
	}
	
	/**
	 * Sends the same body as onDownloadStart, code 0 and an empty msg, so Unity tells them apart
	 * only by the method name.
	 */
	public void onDownloadCancel()
	{
		Log.v(TAG, "call onDownloadCancel");
        JSONObject json = new JSONObject();
        try
        {
            json.put("code", 0);
            json.put("msg","");
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onDownloadCancel,Result["+ret+"]");        
        UnityPlayer.UnitySendMessage(myUnityObj, "onDownloadCancel", ret);
	}
	
	public void onMD5CheckStart()
	{
		Log.v(TAG, "call onMD5CheckStart");
        JSONObject json = new JSONObject();
        try
        {
            json.put("code", 0);
            json.put("msg","");
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onMD5CheckStart,Result["+ret+"]");
        UnityPlayer.UnitySendMessage(myUnityObj, "onMD5CheckStart", ret);
	}
	
	public void onMD5CheckFinish(boolean bSucc, String strMsg)
	{
		Log.v(TAG, "call onMD5CheckFinish");
        JSONObject json = new JSONObject();
        try
        {
            if (bSucc)
            {
                json.put("code", 1);
            }
            else
            {
            	json.put("code", 0);
            }
            json.put("msg",strMsg);
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onMD5CheckFinish,Result["+ret+"]");
        UnityPlayer.UnitySendMessage(myUnityObj, "onMD5CheckFinish", ret);
	}
	
	/**
	 * Always uses code 0, so only the msg text distinguishes one error from another.
	 */
	public void onError(String strMsg)
	{
		Log.v(TAG, "call onError");
        JSONObject json = new JSONObject();
        try
        {
        	json.put("code", 0);
        	json.put("msg",strMsg);
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onError,Result["+ret+"]");
        UnityPlayer.UnitySendMessage(myUnityObj, "onError", ret);
	}

    /**
     * Passes result through unchanged as code instead of mapping it to 0 or 1, and also writes it
     * to the log4j logger.
     */
    public void onUpgradeInfoResult(int result, String strMsg)
	{
		  Log.v(TAG, "call onUpgradeInfoResult");

		  logger.debug("u3dcallback: onUpgradeInfoResult: " + result);
        JSONObject json = new JSONObject();
        try
        {
        	json.put("code", result);
        	json.put("msg",strMsg);
		}catch (JSONException e)
        {
			e.printStackTrace();
		}
        String ret = json.toString();       
        Log.v(TAG, "end call onUpgradeInfoResult,Result["+ret+"]");
        UnityPlayer.UnitySendMessage(myUnityObj, "onUpgradeInfoResult", ret);
	}

	/**
	 * Sends code 0 with strMsg as msg.
	 */
	public void onResetDownload(String strMsg)
	{
		Log.v(TAG, "call onResetDownloads");
		JSONObject json = new JSONObject();
		try
		{
			json.put("code", 0);
			json.put("msg", strMsg);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		String ret = json.toString();
		Log.v(TAG, "end call onResetDownload,Result[" + ret + "]");
		UnityPlayer.UnitySendMessage(myUnityObj, "onResetDownload", ret);
	}
}
