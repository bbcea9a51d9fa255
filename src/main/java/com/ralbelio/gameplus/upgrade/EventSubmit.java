/*
 * Builds and sends telemetry reports about the upgrade process. Callers set identifiers and
 * versions through the setters, then call sendReport with four numeric code strings. Each report
 * refreshes device and network details through updateEventInfo and builds a JSON object of device,
 * app and session fields, plus extra fields chosen by the code combination. It hands that object
 * and the concatenated event code to OkHttpUtil for asynchronous submission. The shared instance
 * from getInstance keeps the session id, sequence counter and download timing between reports, and
 * Init must supply a Context before network or operator lookups can work.
 */
package com.ralbelio.gameplus.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralbelio.gameplus.upgradeutil.okhttp.OkHttpUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSubmit extends UtilityBase
{
	/**
	 * Time of the latest sendReport call in milliseconds, sent as mtime.
	 */
	private long mTime = 0;
	/**
	 * startTime and stopTime bracket event 12/2/0 from step 4 to step 6 or 7; startTime is never
	 * cleared, so every later step 6 or 7 is measured from the most recent step 4.
	 */
	private long startTime = 0;
	private long stopTime = 0;
	/**
	 * Byte count from setDownloadBytes, reported only alongside a totaltime value.
	 */
	private long totalBytes = 0;
	
	private Context appContext;
	private String m_strNetworkType;
	private String m_strManufacturer;
	private String m_strModel;
	private String strCurrentVersion;
	private String strTargetVersion;
	private String strSessionID;
	private String strServerIP;
	private String strHttpResCode;
	
	private String strChannelID;
	private String strPackageName;
	private String strAppID;
	private String strDevideID;
	
	private Logger myLog = null;
	
	/**
	 * Static, so the resolved submit URL is shared by all instances, but the constructor resets
	 * both, forcing the next report to resolve it again.
	 */
	private static boolean m_bInitSubmitUrl = false;
	private static String m_strSubmitUrl = null;
	
	LinkedBlockingQueue eventSubmitQueue = new LinkedBlockingQueue(1000);
	
	private static EventSubmit _instance;
	
    private int m_nAPILevel = 0;
    /**
     * Zero until updateEventInfo first reads device details; the timestamp then acts as a done
     * flag, so manufacturer, model and API level are read only once.
     */
    private long lLastGetDeviceInfo = 0;
    /**
     * Sent before it is incremented, so the first report of an instance carries sequence "0".
     */
    private int nSeqID = 0;

	/**
	 * Creates the shared instance on the first call and returns the same object afterwards, so
	 * session id, sequence and timing state persist across callers.
	 */
	public static EventSubmit getInstance()
	{
		if (_instance == null) 
		{
			_instance = new EventSubmit();
		}

		return _instance;
	}
	
	public EventSubmit() 
	{
		m_bInitSubmitUrl = false;
		m_strSubmitUrl = null;
		// Creation time in milliseconds times 1000, as a decimal string; for example 1234 ms gives
		// "1234000".
		strSessionID = Long.valueOf(System.currentTimeMillis() * 1000).toString();
	}
	
	/**
	 * Returns false when context is null and true otherwise.
	 */
	public boolean Init(Context context)
	{
		appContext = context;
		strDevideID = CommonUtility.getDeviceId(appContext);
		if (appContext == null)
			return false;
		
		return true;
	}
	
	/**
	 * Lazily creates a logger named after UpgradeUtility, so these entries share that class's log
	 * category.
	 */
	public Logger getLogger() {
		if (myLog == null) {
			myLog = Logger.getLogger(UpgradeUtility.class);
		}
		
		return myLog;
	}
	
	/**
	 * Maps the status code to m_strNetworkType: 1 gives "WIFI", 3 gives "other", and 2 gives
	 * operator, dash and mobile subtype number, such as "CMCC-13"; any other status leaves an
	 * empty string.
	 */
	private void getNetworkType(){
		int nIntnetTypeStatus = CommonUtility.isNetworkAvailable(appContext);
		m_strNetworkType = "";
		if (1 == nIntnetTypeStatus)
		{
			m_strNetworkType = "WIFI";
		}
		else if (3 == nIntnetTypeStatus)
		{
			m_strNetworkType = "other";
		}
		else if (2 == nIntnetTypeStatus)
		{
			m_strNetworkType = GetNetworkOperator();
			m_strNetworkType += "-";
			
			ConnectivityManager connMngr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			try
			{
				if (connMngr.getActiveNetworkInfo() != null)
				{
					NetworkInfo netInfo = connMngr.getActiveNetworkInfo();
					if (netInfo != null)
					{
						// When the active network is not mobile, or the lookup throws, the value
						// keeps only the operator and dash, such as "unknown-".
						if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						{
							m_strNetworkType += netInfo.getSubtype();
						}
					}
				}
			}
			catch (Exception eNetWork)
			{
				
			}
		}
	}
	
	/**
	 * Joins the labels of non-system installed packages with commas and drops the final comma, so
	 * labels A and B give "A,B".
	 */
	@SuppressWarnings("deprecation")
	private String getAppInfo() {
		StringBuilder sb = new StringBuilder();
		PackageManager pm = appContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			// 判断系统/非系统应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				// filter
			} else // 非系统应用
			{
				String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
				sb.append(appName + ",");
			}
		}

		String strInfo = sb.toString();

		return strInfo.substring(0, strInfo.length() - 1);
	}
	
	/**
	 * The subscriber id is matched by prefix. When it is null and the SIM state is 5
	 * (TelephonyManager.SIM_STATE_READY), the SIM operator code is matched exactly instead.
	 * Unmatched codes, a null context and any exception all return "unknown".
	 */
	public String GetNetworkOperator() {
		String providersName = "unknown";
		Context context = appContext;
		if (context == null)
			return providersName;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String IMSI = telephonyManager.getSubscriberId();

			if (IMSI == null) {
				if (5 != telephonyManager.getSimState()) {
					return providersName;
				}

				IMSI = telephonyManager.getSimOperator();

				if (IMSI == null)
					return providersName;

				if (IMSI.equals("46000") || IMSI.equals("46002")
						|| IMSI.equals("46007")) {
					providersName = "CMCC";
				} else if (IMSI.equals("46001") || IMSI.equals("46006")) {
					providersName = "CUCC";
				} else if (IMSI.equals("46003") || IMSI.equals("46005")) {
					providersName = "CTCC";
				}

				return providersName;
			}

			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007")) {
				providersName = "CMCC";
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				providersName = "CUCC";
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
				providersName = "CTCC";
			}
		} catch (Exception e) {

		}

		return providersName;
	}
    
    /**
     * Device fields are read only on the first call that has a context, while the network type is
     * re-read on every call so each report reflects the current connection.
     */
    public void updateEventInfo()
    {
        if (lLastGetDeviceInfo == 0 && appContext != null)
        {
            m_strManufacturer = android.os.Build.MANUFACTURER;
            m_strModel = android.os.Build.MODEL;
            
            m_nAPILevel = CommonUtility.getAndroidVersion();
            
            lLastGetDeviceInfo = System.currentTimeMillis();
        }
        
        getNetworkType();
    }	
	
    /**
     * Passes an empty custom message, which adds no msg field.
     */
    public void sendReport(final String mainCode, final String subCode, final String itemCode, final String stepCode)
    {
    	sendReport(mainCode, subCode, itemCode, stepCode, "");
    }
	
	/**
	 * Each code must be a decimal string, or new Integer throws NumberFormatException before
	 * anything is sent; custMsg must not be null. The event code concatenates the raw strings
	 * while the checks below compare parsed values, so "12","2","0","4" gives "12204", and
	 * "12","02","0","04" matches the same checks but gives "1202004".
	 */
	public void sendReport(final String mainCode, final String subCode, final String itemCode, final String stepCode, final String custMsg)
	{
		final int mainCodeInt = new Integer(mainCode).intValue();
		final int subCodeInt = new Integer(subCode).intValue();
		final int itemCodeInt = new Integer(itemCode).intValue();
		final int stepCodeInt = new Integer(stepCode).intValue();
		
		String eventCode = mainCode + subCode + itemCode + stepCode;
		
	    mTime = System.currentTimeMillis();
	    
	    updateEventInfo();

        JSONObject json = new JSONObject();

        try
        {
            // String fields never set are null, and JSONObject.put with a null value stores
            // nothing, so such keys are absent from the report.
            json.put("apilevel", Integer.valueOf(m_nAPILevel).toString());
            json.put("uuid", strDevideID);
            json.put("networktype", m_strNetworkType);
            json.put("platform", GApkUpdateConst.SDK_PLATFORM);
            json.put("root", isRoot());
            json.put("packagename", strPackageName);
            json.put("device", m_strManufacturer + m_strModel);
            json.put("projectid", strAppID);
            json.put("dversion", GApkUpdateConst.DATA_VERSION);
            json.put("sessionid", strSessionID);
            json.put("sequence", Integer.valueOf(nSeqID).toString());
            json.put("sdk_version", GApkUpdateConst.SDK_VERSION);
            json.put("apkcversion", getAPKCurrentVersion());
            json.put("channelid", strChannelID);
            json.put("mtime", Long.toString(mTime));
	
            // Step 4 of event 12/2/0 starts the download timer.
            if (mainCodeInt == 12 && subCodeInt == 2 && itemCodeInt == 0 && stepCodeInt == 4)
            {
            	startTime = System.currentTimeMillis();
            }
            
            // Steps 6 and 7 stop it. The duration is in whole seconds, so 2500 ms gives totaltime
            // "2", and under 1000 ms gives 0, which leaves out both totaltime and totalbytes.
            if (mainCodeInt == 12 && subCodeInt == 2 && itemCodeInt == 0 &&
                    (stepCodeInt == 6 || stepCodeInt == 7))
            {
            	stopTime = System.currentTimeMillis();
                if (startTime > 0 && stopTime > startTime)
                {
                	long totalTime = (stopTime - startTime) / 1000;
                	if (totalTime > 0)
                	{
                		json.put("totaltime", Long.toString(totalTime));
                        json.put("totalbytes", Long.toString(totalBytes));
                	}
                }
            }

            if (mainCodeInt == 12 && subCodeInt == 2 && itemCodeInt == 0 &&
                    stepCodeInt >= 4 && stepCodeInt <= 7)
            {
                json.put("apktversion", getAPKTargetVersion());
            }
            
            // Event 12/99/2 steps 2 to 4 carry the server IP, and step 3 also carries the HTTP
            // response code.
            if (mainCodeInt == 12 && subCodeInt == 99 && itemCodeInt == 2 &&
                    stepCodeInt >= 2 && stepCodeInt <= 4)
            {
                json.put("serverip", getServerIP());
            }	

            if (mainCodeInt == 12 && subCodeInt == 99 && itemCodeInt == 2 && stepCodeInt == 3)
            {
                json.put("httpresponse", getStrHttpResCode());
            }
            
            if (custMsg.length() > 0)
            {
                json.put("msg", custMsg);
            }
        }
        catch (JSONException e)
        {
            // A JSON failure is only logged; keys added before it stay, and the report is still
            // sent.
            getLogger().error("get EventSubmit info json error:[" + e.getMessage() + "]");
        }
        
        String strJsonString = json.toString();
        
        getLogger().debug("submit Code == " + eventCode);
        
        // The URL is resolved once, from UpgradeUtility.m_dataSubmitUrl if non-empty, else the
        // built-in default, which equals GApkUpdateConst.EVENT_SUBMIT_URL; a later change to
        // m_dataSubmitUrl is seen only after a new instance is constructed.
        if (!m_bInitSubmitUrl)
        {
        	m_strSubmitUrl = UpgradeUtility.m_dataSubmitUrl;
        	if (m_strSubmitUrl == null || m_strSubmitUrl.length() == 0)
        	{
        		m_strSubmitUrl = "http://event-report.example:8080/launchersubmit/eventInfoSubmit";
        	}
        	getLogger().debug("submit url : " + m_strSubmitUrl);
        	m_bInitSubmitUrl = true;
        }
        
        // Submission is asynchronous, so its outcome is not known here, and the sequence advances
        // either way.
        OkHttpUtil.getInstance().sendSubmitAsync(m_strSubmitUrl, eventCode, strJsonString);
        
        nSeqID++;
	}

	
	/**
	 * Returns "1" when an su binary exists at either system path, else "0"; an exception also
	 * gives "0".
	 */
	public String isRoot() {
		String app = "0";
		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
			} else {
				app = "1";
			}
			return app;
		} catch (Exception e) {
			app = "0";
		}
		return app;
	}


	public String getStrAppID() {
		return strAppID;
	}


	public void setStrAppID(String strAppID) {
		this.strAppID = strAppID;
	}
	
	public void setPackageName(String strPackageName)
	{
		this.strPackageName = strPackageName;
	}
	
	/**
	 * Sets the byte total reported with the next timed step 6 or 7.
	 */
	public void setDownloadBytes(long fileLength)
	{
		this.totalBytes = fileLength;
	}
	

	public String getStrChannelID() {
		return strChannelID;
	}

	public void setStrChannelID(String strChannelID) {
		this.strChannelID = strChannelID;
	}


	public String getAPKCurrentVersion() {
		return strCurrentVersion;
	}

	public void setAPKCurrentVersion(String strCurrentVersion) {
		this.strCurrentVersion = strCurrentVersion;
	}


	/**
	 * Reported only for steps 4 to 7 of event 12/2/0.
	 */
	public String getAPKTargetVersion() {
		return strTargetVersion;
	}


	public void setAPKTargetVersion(String strTargetVersion) {
		this.strTargetVersion = strTargetVersion;
	}

	public String getStrSessionID() {
		return strSessionID;
	}


	/**
	 * Replaces the constructor's timestamp id; later reports carry the new value.
	 */
	public void setStrSessionID(String strSessionID) {
		this.strSessionID = strSessionID;
	}

    public String getServerIP() { return strServerIP; }

    public void setServerIP(String strServerIP) { this.strServerIP = strServerIP; }

    public String getStrHttpResCode() { return strHttpResCode; }

    public void setStrHttpResCode(String strHttpResCode) { this.strHttpResCode = strHttpResCode; }
}
