/*
 * Checks a remote server for a newer build of the running Android app, downloads the install
 * package and hands it to the installer after an MD5 check. Two flows share the static state. The
 * V1 flow posts the app's identity to a fixed update-query endpoint and fills updateData. The V2
 * flow probes a list of version-control URLs, fetches a JSON document and resolves a target
 * version, package URL, size and MD5 for the app's channel and area. An InitUpgrade or
 * InitUpgradeAsync call must come first: it records nUpdateModel, the context and the package
 * identity that startUpdate, startDownload, stopUpdate and checkAndInstall later read to choose
 * their V1 or V2 branch. The startAutoUpdate and GApkUpdate entry points check the network, then
 * run an init with an AutoUpgradeCallback that drives the rest.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.ralbelio.gameplus.upgradeutil.HttpUtils;
import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.ralbelio.gameplus.upgradeutil.http.HttpHandler;
import com.ralbelio.gameplus.upgradeutil.http.RequestParams;
import com.ralbelio.gameplus.upgradeutil.http.ResponseInfo;
import com.ralbelio.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.ralbelio.gameplus.upgradeutil.http.client.HttpRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so a second init overwrites what the first one stored.
 * Constructing another instance resets the setter flags, the submit and version-control URLs, the
 * IDs and the URL list.
 */
public class UpgradeUtility extends UtilityBase {
    /**
     * Base client created lazily by getClientInstance; each request derives a copy with its own
     * timeouts through newBuilder.
     */
    private static OkHttpClient m_OkHttpClient = null;
    /**
     * Android API level read by the V1 init paths; the V2 paths keep theirs in m_osVersion.
     */
    private static Integer osVersion = null;
    /**
     * Full package URL for V2 downloads: m_pacBaseUrl plus the package path, replaced by the
     * backup base when the HEAD probe in CheckDownloadUrl fails or gets a non-success code.
     */
    private static String m_downloadUrl = null;
    private static String m_appName = null;
    /**
     * Each m_bUsePrama flag turns true when the matching Set method runs, and tells the V2 init to
     * keep the set value instead of reading the manifest metadata key.
     */
    private static boolean m_bUsePramaGameId = false;
    private static boolean m_bUsePramaChannelId = false;
    private static boolean m_bUsePramaSubmitUrl = false;
    private static boolean m_bUsePramaVerCtrlUrl = false;
    private static String m_promoterID = null;
    /**
     * Public, and reset by the constructor; when SetDataSubmitUrl was not called, the V2 init
     * reads it from the GBASE_DATA_SUBMIT_URL metadata key.
     */
    public static String m_dataSubmitUrl = null;
    private static String m_versionName = null;
    /**
     * URL the V2 flow fetches version-control JSON from; set by SetVerCtrlUrl or chosen by the
     * probes over m_listVerCtrlUrls.
     */
    private static String m_verCtrlUrlUse = null;
    private static String m_packageName = null;
    private static Integer m_versionCode = null;
    private static String m_appID = null;
    private static String m_appChannelID = null;
    /**
     * Target version the V2 flow downloads, resolved by parseVerCtrl from a from/to version pair
     * or from the area's open or test version.
     */
    private static String m_mustVersionName = null;
    private static String m_openVersionName = null;
    private static String m_testVersionName = null;
    /**
     * m_pakUrl, m_pakMd5 and m_pakSize describe the V2 pack_info entry whose version_name matched
     * m_mustVersionName.
     */
    private static String m_pakUrl = null;
    private static String m_pakMd5 = null;
    private static String m_strFilePath = null;
    private static String m_strLocalAPKPath = null;
    /**
     * Expected package size in bytes, written by both flows; V2 progress callbacks report against
     * it.
     */
    protected static long m_pakSize = 0L;
    private static Integer m_osVersion = null;
    /**
     * 1 after a V1 init and 2 after a V2 init; it stays 0 until some init runs, and the
     * dispatching methods then do nothing.
     */
    private static int nUpdateModel;
    /**
     * Destination file of the current download, built by startUpdateV1 or startUpdateV2 from the
     * storage directory.
     */
    private static String m_apkFilePath = null;
    /**
     * Candidate version-control URLs, filled by InitUpdateConfig or from VERCTRL_URL_n metadata;
     * metadata fills it only while it is empty, so a list set earlier wins.
     */
    private static ArrayList<String> m_listVerCtrlUrls = new ArrayList<>();
    /**
     * Primary and backup base URLs from the matched versions entry; the package path from
     * pack_info is appended to one of them.
     */
    private static String m_pacBaseUrl = null;
    private static String m_pacBaseUrlBak = null;
    /**
     * Area id matched against each area's ids in the version-control JSON; stays "default" unless
     * a V2 init gets a non-empty area id.
     */
    private static String m_areaID = "default";
    /**
     * Holds the V1 query result (return code, latest version, URL, MD5, size) that the V1 download
     * and install steps read.
     */
    private static UpgradeData updateData = new UpgradeData();
    /**
     * Callback of the latest init or startUpdate; later download and MD5 events go to whichever
     * was stored last.
     */
    private static UpgradeCallback myCallback;
    /**
     * Context from the latest init or auto-update call; storage paths, the device id, dialogs and
     * the install all use it.
     */
    private static Context appContext;
    private static Logger myLog = null;
    /**
     * Last result of CommonUtility.isNetworkAvailable, where 0 is treated as no network.
     */
    private static int m_networkStates = 0;
    private static UpgradeUtility sm_update = new UpgradeUtility(); // made before Unity's setters run, so the constructor can't wipe them
    /**
     * httpUtils serves package downloads and httpUtilGetUpgradeInfo the V1 update query;
     * stopUpdate drops both and later calls recreate them.
     */
    private static HttpUtils httpUtils = null;
    private static HttpUtils httpUtilGetUpgradeInfo = null;
    /**
     * httpHandler controls the package download and anyscHttpHandler the V1 update query;
     * stopUpdate cancels both.
     */
    private static HttpHandler<?> httpHandler = null;
    private static HttpHandler<?> anyscHttpHandler = null;
    /**
     * V2 resume state from CommonUtility.checkFileExits; the code treats 1 as a partial file, 2 as
     * a finished one and 0 as a fresh download.
     */
    private static int g_nResumeFile;
    /**
     * File length when the V2 download started; it is subtracted at stop or success so the
     * reported count covers only this session's bytes.
     */
    private static long g_lStartBytes = 0;
    /**
     * g_lEndBytes holds the bytes added in the current V2 session; g_bDownloadFlag is true from
     * onStart until stop, success or failure.
     */
    private static long g_lEndBytes = 0;
    private static boolean g_bDownloadFlag = false;
    /**
     * Set from the OkHttp callback thread once a probed version-control URL answers with a success
     * code; it ends the probe loop in CheckVerCtrlUrlAsync.
     */
    private static boolean g_bFindVailedUrl = false;
    /**
     * Network state seen by the V1 automatic entry points and GApkUpdate.
     */
    private static int myNetworkStates = 0;
    /**
     * resumeFile, totalBytes and downloadFlag are the V1 counterparts of g_nResumeFile, the byte
     * count and g_bDownloadFlag.
     */
    private static int resumeFile;
    private static long totalBytes = 0L;
    private static boolean downloadFlag = false;
    /**
     * Directory listing handed to the deletion thread started by CheckIsNeedDeleteAPK.
     */
    private static File[] m_Files = null;

    /**
     * sm_update is built at class load, so the null branch matters only if that field were ever
     * cleared.
     */
    public static UpgradeUtility getInstance()
    {
        if (null == sm_update)
            sm_update = new UpgradeUtility();
        return sm_update;
    }

	/**
	 * Forwards to CommonUtility, which keeps the activity.
	 */
	public static void setMainActivity(Activity mainAct) {
		CommonUtility.setMainActivity(mainAct);
	}

	/**
	 * Overrides the APPLICATION_KEY metadata value for V2 inits; the flag stays set until a new
	 * instance is constructed.
	 */
	public static void SetGameId(String gameId) {
		m_bUsePramaGameId = true;
		m_appID = gameId;
	}

	/**
	 * Overrides the APPLICATION_CHANNEL metadata value for V2 inits; this channel is what
	 * parseVerCtrl matches against channel_id.
	 */
	public static void SetChannelId(String channelId) {
		m_bUsePramaChannelId = true;
		m_appChannelID = channelId;
	}

	/**
	 * Overrides the GBASE_DATA_SUBMIT_URL metadata value for V2 inits.
	 */
	public static void SetDataSubmitUrl(String dataSubmitUrl) {
		m_bUsePramaSubmitUrl = true;
		m_dataSubmitUrl = dataSubmitUrl;
	}

	/**
	 * Fixes the version-control URL and stops the V2 init from reading VERCTRL_URL_n keys. The
	 * list is left as it was, so if it is empty the probe returns -2 without touching this value
	 * and the fetch uses it directly.
	 */
	public static void SetVerCtrlUrl(String verCtrlUrl) {
		m_bUsePramaVerCtrlUrl = true;
		m_verCtrlUrlUse = verCtrlUrl;
	}

	/**
	 * Forwards activity results to CommonUtility.
	 */
	public static void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		CommonUtility.onActivityResult(context, requestCode, resultCode, data);
	}
    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls share one base
     * client; clients derived through newBuilder share its connection pool and dispatcher.
     */
    private static OkHttpClient getClientInstance()
    {
        if (null == m_OkHttpClient)
        {
            synchronized (UpgradeUtility.class)
            {
                if (null == m_OkHttpClient)
                    m_OkHttpClient = new OkHttpClient();
            }
        }
        return m_OkHttpClient;
    }


    /**
     * Clears the setter flags, their values and the URL list, so any Set call made before a new
     * instance is built is lost.
     */
    public UpgradeUtility()
    {
        m_bUsePramaGameId = false;
        m_bUsePramaChannelId = false;
        m_bUsePramaSubmitUrl = false;
        m_bUsePramaVerCtrlUrl = false;
        m_dataSubmitUrl = null;
        m_verCtrlUrlUse = null;
        m_appID = null;
        m_appChannelID = null;
        m_listVerCtrlUrls = new ArrayList<>();
    }

    /**
     * Probes the URL list with HEAD requests, starting at a random index and wrapping, and stops
     * at the first success. Returns -2 for an empty list, 0 when a URL answers with a 2xx code and
     * -1 when all fail. m_verCtrlUrlUse ends on the winning URL, or on the last URL tried.
     */
    private static int CheckVerCtrlUrlSync(int timeoutMS)
    {
        int timeout;
        String url;
        String strUrl;
        int count = m_listVerCtrlUrls.size();
        if(count == 0)
            return -2;

        // Splits the overall budget evenly across the URLs, then clamps each try to 1000..3000 ms:
        // 5000 ms over 4 URLs gives 1250, and 2000 ms over 4 gives 500, raised to 1000. The
        // empty-list return above prevents division by zero.
        int timeOutMS = timeoutMS / count;

        if(timeOutMS < 1000)
            timeout = 1000;
        else if(timeOutMS > 3000)
            timeout = 3000;
        else
            timeout = timeOutMS;

        Random rand = new Random();
        // The loop runs count times from the random start, wrapping past the end by subtracting
        // count: with count 3 and beginIndex 2 it visits indices 2, 0, 1.
        int beginIndex = rand.nextInt(count);
        for( int i = beginIndex; i < beginIndex + count; ++i )
        {
            int index = i >= count ? i - count : i;
            url = m_listVerCtrlUrls.get(index);
            m_verCtrlUrlUse = url;
            try
            {
                // Each try derives a client whose connect, read and write timeouts all equal the
                // per-URL value.
                OkHttpClient client = getClientInstance().newBuilder()
                        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                        .build();


                strUrl = url;
                // HEAD fetches only the status line and headers, which is enough to tell whether
                // the server answers.
                Request request = new Request.Builder().url(strUrl).head().build();
                getLogger().debug("now checking url: " + strUrl + "  at index " + (index+1));
                Response response = client.newCall(request).execute();
                if (response.isSuccessful())
                {
                    getLogger().debug("Available: " + strUrl);
                    return 0;
                }

                getLogger().error("Disable: " + strUrl);

            }catch (IOException e){
                // I/O errors, including timeouts, count as an unavailable URL, and the loop moves
                // on to the next index.
                getLogger().error("Disable: " + url + " [" + e.getMessage() + "]");
            }

        }

        return -1;
    }

    /**
     * Probes the URLs in list order with asynchronous HEAD requests, sleeping after each enqueue
     * so its callback can report before the next URL is tried. m_verCtrlUrlUse defaults to the
     * first URL and is replaced by the first one that answers with a success code. Returns -2 for
     * an empty list and 0 otherwise, whether or not any URL answered.
     */
    private static int CheckVerCtrlUrlAsync(int timeoutMS)
    {
        int timeout;
        int count = m_listVerCtrlUrls.size();
        if(count == 0)
            return -2;

        // Cleared before probing so an earlier run's success does not end this loop at once.
        g_bFindVailedUrl = false;
        // Same even split as CheckVerCtrlUrlSync but clamped to 800..3000 ms: 3000 ms over 4 URLs
        // gives 750, raised to 800.
        int timeOutMS = timeoutMS / count;
        if(timeOutMS < 800)
            timeout = 800;
        else if(timeOutMS > 3000)
            timeout = 3000;
        else
            timeout = timeOutMS;

        Random rand = new Random();
        // Fallback choice that stays in place when no probe succeeds.
        m_verCtrlUrlUse = m_listVerCtrlUrls.get(0);
        for( int i = 0; i < count; ++i )
        {
            // The flag is set on OkHttp's callback thread; checking it here ends the loop once an
            // earlier probe has succeeded.
            if(g_bFindVailedUrl)
                break;

            final String strUrl = (i >= count ? m_listVerCtrlUrls.get(i - count) : m_listVerCtrlUrls.get(i));

            OkHttpClient client = getClientInstance().newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();


            Request request = new Request.Builder().url(strUrl).head().build();
            getLogger().debug("now checking url: " + strUrl + "  at index " + (i+1));


            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    getLogger().error("Disable: " + strUrl + " [" + e.getMessage() + "]");
                }

                @Override
                public void onResponse(Call call, Response response)
				{
					if (response.isSuccessful()) {
						// Records the working URL before raising the flag that the loop reads.
						m_verCtrlUrlUse = strUrl;
						g_bFindVailedUrl = true;
						getLogger().debug("Available: " + strUrl);
					} else {
						getLogger().error("Disable: " + strUrl);
					}
				}

            });
            try {
				// Waiting the per-URL timeout plus 200 ms lets the call finish or time out before
				// the flag is read again. The method therefore blocks the calling thread for up to
				// count × (timeout + 200) ms: 4 URLs at 800 ms take up to 4000 ms.
				Thread.sleep(timeout + 200);
			} catch (InterruptedException e) {
				getLogger().error("CheckVerCtrlUrlAsync:  [" + e.getMessage() + "]");
			}

        }

        return 0;
    }

	/**
	 * Builds the package URL from the primary base and checks it with a 1000 ms HEAD request; on
	 * failure or a non-2xx code the callback switches m_downloadUrl to the backup base with the
	 * same path. Returns -1 only when the primary base is missing, and 0 otherwise after a fixed
	 * 1200 ms pause.
	 */
	private static int CheckDownloadUrl(final String strPakUrl) {
		if (null == m_pacBaseUrl || 0 == m_pacBaseUrl.length()) {
			getLogger().error("failed to get m_pacBaseUrl !");
			return -1;
		}

		// Plain concatenation with no separator inserted, so the base value from the JSON must
		// already end where the package path begins.
		m_downloadUrl = m_pacBaseUrl + strPakUrl;
		OkHttpClient client = getClientInstance().newBuilder()
				.connectTimeout(1000, TimeUnit.MILLISECONDS)
				.readTimeout(1000, TimeUnit.MILLISECONDS)
				.writeTimeout(1000, TimeUnit.MILLISECONDS).build();

		Request request = new Request.Builder().url(m_downloadUrl).head()
				.build();


		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				m_downloadUrl = m_pacBaseUrlBak + strPakUrl;
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (!response.isSuccessful()) {
					m_downloadUrl = m_pacBaseUrlBak + strPakUrl;
				}
			}
		});
		try {
			// The 1200 ms pause is longer than the 1000 ms timeouts, which gives the probe
			// callback time to pick the backup base before the caller reads m_downloadUrl.
			Thread.sleep(1200);
		} catch (InterruptedException e) {
			getLogger().error("CheckDownloadUrl Exception:[" + e.getMessage() + "]");
		}

		return 0;

	}
 
	/**
	 * V1 synchronous entry; the update query blocks the caller.
	 */
	public static int InitUpgrade(Context context, int timeout) {
		return InitUpgradeSync(context, timeout);
	}

	/**
	 * V_1同步接口
	 */
	private static int InitUpgradeSync(Context context, int timeout) {
		// Reads the package name, version and manifest metadata, then queries the server
		// synchronously. Returns 6 when package info, application info or metadata is missing, and
		// 7 when an update is offered but storage is unusable. Otherwise it returns the 0..5 code
		// from getUpdateInfoSync.
		int retValue = 0;
		// Gives EventSubmit the context before any report value is set or sent.
		EventSubmit.getInstance().Init(context);
		nUpdateModel = 1;
		// A new session starts with resume state 0 until startUpdateV1 inspects the file.
		resumeFile = 0;
		appContext = context;
		osVersion = CommonUtility.getAndroidVersion();
		m_packageName = appContext.getPackageName();
		// Read Package info
		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);

			m_versionName = pInfo.versionName;
			m_versionCode = pInfo.versionCode;

			ApplicationInfo appInfo = appContext
					.getPackageManager().getApplicationInfo(
							appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			EventSubmit.getInstance().setAPKCurrentVersion(m_versionName);

			if (null != appInfo) {
				CharSequence appName = appContext.getPackageManager()
						.getApplicationLabel(appInfo);
				m_appName = (String) appName;
				if (null != appInfo.metaData) {
					// Bundle.get returns an Object, so a missing key becomes the text "null"
					// instead of throwing.
					m_appChannelID = String.valueOf(appInfo.metaData.get("APPLICATION_CHANNEL"));

					// getInt returns 0 when the key is absent or not an int, and the app id then
					// becomes "0".
					m_appID = String.valueOf(appInfo.metaData.getInt("APPLICATION_KEY"));
					String promoterID = appInfo.metaData.getString("APPLICATION_PROMOTERID");
					if (null != promoterID)
						m_promoterID = promoterID.toString();
					else
						m_promoterID = null;
					EventSubmit.getInstance().setStrAppID(m_appID);
					EventSubmit.getInstance().setStrChannelID(m_appChannelID);
					EventSubmit.getInstance().setPackageName(m_packageName);

					getLogger()
							.debug(
									"SyncFunc : appID=[" + m_appID
											+ "]\r\nappName=[" + m_appName
											+ "]\r\nappChannelID=["
											+ m_appChannelID
											+ "]\r\nversionCode=["
											+ m_versionCode + "]\r\nversionName=["
											+ m_versionName + "]\r\nPromoterID=["
											+ m_promoterID + "]\r\napiLevel=["
											+ osVersion + "]\r\n");
				} else {
					getLogger().error(
							"InitUpgradeSync Error:[Metainfo not found]");

					retValue = 6;
				}
			} else {
				getLogger().error(
						"InitUpgradeSync Errot:[ApplicationInfo not found]");

				retValue = 6;
			}
		} catch (PackageManager.NameNotFoundException e) {
			getLogger().error(
					"InitUpgrade Name Not Found Exception:[" + e.toString()
							+ "]");

			retValue = 6;
		}
		// Stops before any report or network call when the package data could not be read.
		if (retValue != 0)
			return retValue;

		// StrictMode on API 11 and later can reject network calls on the main thread; the
		// permit-all policy for the calling thread lets the synchronous query below run there.
		if (osVersion >= 11) {
			getLogger().debug("Disable setThreadPolicy");
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		EventSubmit.getInstance().sendReport("12", "01", "00", "01");
		retValue = getUpdateInfoSync(timeout);

		// Codes 1 (forced) and 2 (optional) both lead to a download, so storage is checked only
		// for them: a getSDCardInfo result of 0 or less, or no write permission, turns the code
		// into 7.
		if (retValue == 1 || retValue == 2) {
			boolean write = CommonUtility.getSdcardWriteAuthority(appContext);// check
																// sdcard
																// write
																// right
			if (CommonUtility.getSDCardInfo() <= 0 || !write) {
				retValue = 7;
			}
		}
		return retValue;
	}

    /**
     * ---------------------------------------------------------------------------------------------
     * V_2 同步接口
     */
    public static int InitUpgrade(Context context, int timeout,
                                  String strAreaID) {

        // V2 synchronous entry; strAreaID selects the area in the version-control JSON.
        return InitUpgradeSync(context, timeout, strAreaID);

    }

	private static int InitUpgradeSync(Context context, int iTimeout,
			String strAreaID) {
		// Resolves identity from the setters or the metadata, picks a version-control URL, then
		// fetches and parses the JSON on the calling thread. Returns -1 when package info,
		// metadata or every URL source is missing. Otherwise it returns getVerCtrlInfo's code:
		// -4..-2 for transport or parse problems, or -7..-5, 0 or 1 from parseVerCtrl.
		int retValue = 0;
		getLogger().debug(
				"V2_InitUpgradeSync : GAPK_UPDATE_SDK_VERSION:["
						+ "3.7.0.8" + "],Timeout[" + iTimeout
						+ "]");
		EventSubmit.getInstance().Init(context);

		nUpdateModel = 2;
		g_nResumeFile = 0;
		appContext = context;
		m_osVersion = CommonUtility.getAndroidVersion();
		m_packageName = appContext.getPackageName();
		// A null or empty area id keeps the current value, which is "default" unless an earlier
		// init changed it.
		if (null != strAreaID && strAreaID.length() > 0)
			m_areaID = strAreaID;

		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);

			m_versionName = pInfo.versionName;
			m_versionCode = pInfo.versionCode;

			ApplicationInfo appInfo = appContext
					.getPackageManager().getApplicationInfo(
							appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != appInfo) {
				CharSequence appName = appContext.getPackageManager()
						.getApplicationLabel(appInfo);
				m_appName = (String) appName;
				// Missing metadata is tolerated only when all four setters ran, because every
				// metadata read below is then skipped and metaData is never dereferenced.
				if (null == appInfo.metaData) {
					if (m_bUsePramaGameId == true
							&& m_bUsePramaChannelId == true
							&& m_bUsePramaSubmitUrl == true
							&& m_bUsePramaVerCtrlUrl == true) {
						getLogger().debug("not need read Metainfo");
					} else {
						getLogger().error(
								"InitUpgradeSync Error:[Metainfo not found]");
						return -1;
					}
				}

				if (m_bUsePramaChannelId == false)
					m_appChannelID = String.valueOf(appInfo.metaData.get("APPLICATION_CHANNEL"));
				if (m_bUsePramaGameId == false)
					m_appID = String.valueOf(appInfo.metaData
							.getInt("APPLICATION_KEY"));
				if (m_bUsePramaSubmitUrl == false)
					m_dataSubmitUrl = appInfo.metaData
							.getString("GBASE_DATA_SUBMIT_URL");
				// Metadata URLs are read only when no setter fixed the URL and the list is still
				// empty, so a list from InitUpdateConfig or an earlier init is kept.
				if (m_bUsePramaVerCtrlUrl == false && m_listVerCtrlUrls.size() == 0) {
					m_listVerCtrlUrls.clear();

					String url;
					int i = 1;
					// Reads VERCTRL_URL_1, VERCTRL_URL_2 and so on, stopping at the first missing
					// or empty key: with keys _1, _2 and _4 only the first two are taken.
					do {
						url =  "VERCTRL_URL_" + i;
						url = appInfo.metaData.getString(url);
						if(url == null || url.length() == 0)
							break;

						m_listVerCtrlUrls.add(url);
						getLogger().debug("Find Url in Local XML.  Count: " + i + " Url: " + url );
						++i;
					}while(true);

					if(m_listVerCtrlUrls.size() == 0)
					{
						getLogger().error("CheckVerCtrlUrl Result: [Empty Url List]");
						return -1;
					}
				}

				// Probes on the calling thread and blocks for up to the list size times the
				// per-URL timeout plus 200 ms before the fetch below reads m_verCtrlUrlUse.
				CheckVerCtrlUrlAsync(iTimeout);

				// The V2 flow sends no promoter id, so any value left by a V1 init is dropped.
				m_promoterID = null;
				EventSubmit.getInstance().setAPKCurrentVersion(m_versionName);
				EventSubmit.getInstance().setStrAppID(m_appID);
				EventSubmit.getInstance().setStrChannelID(m_appChannelID);
				EventSubmit.getInstance().setPackageName(m_packageName);

				getLogger().debug("SyncFunc : appID=[" + m_appID +
							"]\r\nappName=[" + m_appName +
							"]\r\nappChannelID=[" + m_appChannelID +
							"]\r\nversionName=[" + m_versionName +
							"]\r\nverCtrlUrlUse=[" + m_verCtrlUrlUse +
							"]\r\ndataSubmitUrl=[" + m_dataSubmitUrl +
							"]\r\napiLevel=[" + m_osVersion + "]\r\n");


					if (m_osVersion >= 11) {
						getLogger().debug("Disable setThreadPolicy");
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
								.permitAll().build();
						StrictMode.setThreadPolicy(policy);
					}
					EventSubmit.getInstance().sendReport("12", "01", "00", "01"); // 上报初始化和调用API
					// Same budget as the probe; getVerCtrlInfo divides it by the URL count on its
					// own.
					retValue = getVerCtrlInfo(iTimeout);
			}
			 else {
				getLogger().error(
						"InitUpgradeSync Error:[ApplicationInfo not found]");
				return -1;
			}

		} catch (PackageManager.NameNotFoundException e) {
			getLogger().error(
					"InitUpgradeSync Name Not Found Exception:["
							+ e.toString() + "]");
			return -1;
		}
		return retValue;

	}

    /* V_1 异步接口 */
    public static void InitUpgradeAsync(Context context,
                                        final UpgradeCallback callback) {
        // V1 asynchronous entry. It reads identity like InitUpgradeSync, but reports failures to
        // the callback with code 6 and returns. On success the query result arrives later from
        // getUpdateInfoAsync, whose response handler also runs the storage check.
        getLogger().error(
                "V1_InitUpgradeAsync : GAPKUPDATE_VERSION: Upgrade Version Info:["
                        + "3.7.0.8" + "]");

        EventSubmit.getInstance().Init(context);

        // Fresh session state for the V1 flow; startUpdateV1 later sets the real resume state.
        resumeFile = 0;
        nUpdateModel = 1;
        appContext = context;
        osVersion = CommonUtility.getAndroidVersion();
        m_packageName = appContext.getPackageName();

        // Read Package info
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);

            m_versionName = pInfo.versionName;
            m_versionCode = pInfo.versionCode;

            ApplicationInfo appInfo = appContext
                    .getPackageManager().getApplicationInfo(
                            appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            EventSubmit.getInstance().setAPKCurrentVersion(m_versionName);

            if (null == appInfo) {
                // These early exits call the callback directly on the calling thread before
                // returning.
                callback.onUpgradeInfoResult(6, "ApplicationInfo not found");
                getLogger().error(
                        "InitUpgradeAsync Errot:[ApplicationInfo not found]");
                return;
            }

            CharSequence appName = appContext.getPackageManager()
                    .getApplicationLabel(appInfo);
            m_appName = (String) appName;

            if (null == appInfo.metaData) {
                callback.onUpgradeInfoResult(6, "Metainfo not found");
                getLogger().error(
                        "InitUpgradeAsync Error:[Metainfo not found]");
                return;
            }

            m_appChannelID = String.valueOf(appInfo.metaData.get("APPLICATION_CHANNEL"));
            m_appID = String.valueOf(appInfo.metaData
                    .getInt("APPLICATION_KEY"));
            String promoterID = appInfo.metaData
                    .getString("APPLICATION_PROMOTERID");
            if (null != promoterID)
                m_promoterID = promoterID.toString();
            else
                m_promoterID = null;
            EventSubmit.getInstance().setStrAppID(m_appID);
            EventSubmit.getInstance().setStrChannelID(m_appChannelID);
            EventSubmit.getInstance().setPackageName(m_packageName);
            getLogger().debug(
                    "InitUpgradeAsync : appID=[" + m_appID + "]\r\nappName=["
                            + m_appName + "]\r\nappChannelID=["
                            + m_appChannelID + "]\r\nversionCode=["
                            + m_versionCode + "]\r\nversionName=["
                            + m_versionName + "]\r\nPromoterID=["
                            + m_promoterID + "]\r\napiLevel=[" + osVersion
                            + "]\r\n");

        } catch (PackageManager.NameNotFoundException e) {
            getLogger().error(
                    "InitUpgradeAsync Error:[PackageInfo NameNotFoundException,"
                            + e.toString() + "]");
            callback.onUpgradeInfoResult(6, "PackageInfo NameNotFoundException");
            return;
        }

        if (osVersion >= 11) {
            getLogger().debug("Disable setThreadPolicy");
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        EventSubmit.getInstance().sendReport("12", "01", "00", "01"); // 上报初始化和调用API
        // Hands off to the V1 POST; its result reaches the callback asynchronously.
        getUpdateInfoAsync(callback);

    }

    /**
     * Same as the two-argument variant, except that the last step calls the getUpdateInfoAsync
     * overload that takes a timeout, whose forced-upgrade message also carries the package size.
     */
    public static void InitUpgradeAsync(Context context, UpgradeCallback callback, int timeout) {
        getLogger().error(
                "V1_InitUpgradeAsync : GAPK_UPDATE_VERSION: update Version Info:["
                        + "3.7.0.8" + "]");

        EventSubmit.getInstance().Init(context);

        resumeFile = 0;
        nUpdateModel = 1;
        appContext = context;
        osVersion = CommonUtility.getAndroidVersion();
        m_packageName = appContext.getPackageName();

        // Read Package info
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);

            m_versionName = pInfo.versionName;
            m_versionCode = pInfo.versionCode;

            ApplicationInfo appInfo = appContext
                    .getPackageManager().getApplicationInfo(
                            appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            EventSubmit.getInstance().setAPKCurrentVersion(m_versionName);

            if (null == appInfo) {
                callback.onUpgradeInfoResult(6, "ApplicationInfo not found");
                getLogger().error(
                        "InitUpgradeAsync Errot:[ApplicationInfo not found]");
                return;
            }

            CharSequence appName = appContext.getPackageManager()
                    .getApplicationLabel(appInfo);
            m_appName = (String) appName;

            if (null == appInfo.metaData) {
                callback.onUpgradeInfoResult(6, "Metainfo not found");
                getLogger().error(
                        "InitUpgradeAsync Error:[Metainfo not found]");
                return;
            }

            m_appChannelID = String.valueOf(appInfo.metaData.get("APPLICATION_CHANNEL"));
            m_appID = String.valueOf(appInfo.metaData
                    .getInt("APPLICATION_KEY"));
            String promoterID = appInfo.metaData
                    .getString("APPLICATION_PROMOTERID");
            if (null != promoterID)
                m_promoterID = promoterID.toString();
            else
                m_promoterID = null;
            EventSubmit.getInstance().setStrAppID(m_appID);
            EventSubmit.getInstance().setStrChannelID(m_appChannelID);
            EventSubmit.getInstance().setPackageName(m_packageName);
            getLogger().debug(
                    "InitUpgradeAsync : appID=[" + m_appID + "]\r\nappName=["
                            + m_appName + "]\r\nappChannelID=["
                            + m_appChannelID + "]\r\nversionCode=["
                            + m_versionCode + "]\r\nversionName=["
                            + m_versionName + "]\r\nPromoterID=["
                            + m_promoterID + "]\r\napiLevel=[" + osVersion
                            + "]\r\n");

        } catch (PackageManager.NameNotFoundException e) {
            getLogger().error(
                    "InitUpgradeAsync Error:[PackageInfo NameNotFoundException,"
                            + e.toString() + "]");
            callback.onUpgradeInfoResult(6, "PackageInfo NameNotFoundException");
            return;
        }

        if (osVersion >= 11) {
            getLogger().debug("Disable setThreadPolicy");
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        EventSubmit.getInstance().sendReport("12", "01", "00", "01"); // 上报初始化和调用API
        getUpdateInfoAsync(callback, timeout);
    }

    /**
     * V_2 异步接口
     */

	public static void InitUpgradeAsync(Context context, int iTimeout,
			String strAreaID, final UpgradeCallback callback) {
		// V2 asynchronous entry. Identity and the URL list are resolved on the calling thread, and
		// errors there send -1 to the callback at once. Probing, stale-package cleanup and the
		// fetch then run on a new thread so the caller is not held by the probe's sleeps. The
		// final result is posted to the main looper by getUpdateInfoAsync.
		getLogger().debug(
				"V2_InitUpgradeAsync : GAPK_UPDATE_SDK_VERSION:["
						+ "3.7.0.8" + "]");

		EventSubmit.getInstance().Init(context);
		nUpdateModel = 2;
		g_nResumeFile = 0;
		appContext = context;
		m_osVersion = CommonUtility.getAndroidVersion();
		m_packageName = appContext.getPackageName();
		if (null != strAreaID && strAreaID.length() > 0)
			m_areaID = strAreaID;

		try {
			PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);

			m_versionName = pInfo.versionName;
			m_versionCode = pInfo.versionCode;

			ApplicationInfo appInfo = appContext
					.getPackageManager().getApplicationInfo(
							appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != appInfo) {
				CharSequence appName = appContext.getPackageManager()
						.getApplicationLabel(appInfo);
				m_appName = (String) appName;

				if (null == appInfo.metaData) {
					if (m_bUsePramaGameId == true
							&& m_bUsePramaChannelId == true
							&& m_bUsePramaSubmitUrl == true
							&& m_bUsePramaVerCtrlUrl == true) {
						getLogger().debug("not need read Metainfo");
					} else {
						callback.onUpgradeInfoResult(-1, "Metainfo not found");
						getLogger().error(
								"InitUpgradeAsync Error:[Metainfo not found]");
						return;
					}
				}

				if (false == m_bUsePramaChannelId) {
					m_appChannelID = String.valueOf(appInfo.metaData.get("APPLICATION_CHANNEL"));
				}

				if (false == m_bUsePramaGameId) {
					// Concatenation with "" gives the same text as String.valueOf; a missing key
					// again gives "0".
					m_appID = appInfo.metaData.getInt("APPLICATION_KEY") + "";
				}

				if (false == m_bUsePramaSubmitUrl) {
					m_dataSubmitUrl = appInfo.metaData
							.getString("GBASE_DATA_SUBMIT_URL");
				}
				if (false == m_bUsePramaVerCtrlUrl && 0 == m_listVerCtrlUrls.size()) {
					m_listVerCtrlUrls.clear();

					String url;
					int i = 1;
					do {
						url =  "VERCTRL_URL_" + i;
						url = appInfo.metaData.getString(url);
						if(url == null || url.length() == 0)
							break;

						m_listVerCtrlUrls.add(url);
						getLogger().debug("Find Url in Local XML.  Count: " + i + " Url: " + url );
						++i;
					}while(true);

					if(m_listVerCtrlUrls.size() == 0)
					{
						getLogger().error("CheckVerCtrlUrl Result: [Empty Url List]");
						callback.onUpgradeInfoResult(-1, "Empty Url List");
						return;
					}
				}

				// Runs on its own thread because CheckVerCtrlUrlAsync sleeps between probes and
				// CheckIsNeedDeleteAPK scans the file system.
				new Thread() {
					public void run() {
				CheckVerCtrlUrlAsync(iTimeout);

				m_promoterID = null;
				EventSubmit.getInstance().setAPKCurrentVersion(m_versionName);
				EventSubmit.getInstance().setStrAppID(m_appID);
				EventSubmit.getInstance().setStrChannelID(m_appChannelID);
				EventSubmit.getInstance().setPackageName(m_packageName);

				getLogger().debug("AsyncFunc : appID=[" + m_appID +
						"]\r\nappName=[" + m_appName +
						"]\r\nappChannelID=[" + m_appChannelID +
						"]\r\nversionName=[" + m_versionName +
						"]\r\nverCtrlUrlUse=[" + m_verCtrlUrlUse +
						"]\r\ndataSubmitUrl=[" + m_dataSubmitUrl +
						"]\r\napiLevel=[" + m_osVersion + "]\r\n");

				getLogger().debug("into CheckDeleteAPK API");
				// Only the V2 asynchronous paths clear older packages before checking for a new
				// one.
				CheckIsNeedDeleteAPK();

				// setThreadPolicy affects only the thread that calls it, here the worker thread.
				if (m_osVersion >= 11) {
					getLogger().debug("Disable setThreadPolicy");
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				EventSubmit.getInstance().sendReport("12", "01", "00", "01"); // 上报初始化和调用API
				// Passes the full budget; getUpdateInfoAsync divides it by the URL count itself.
				getUpdateInfoAsync(iTimeout, callback);
					}
				}.start();
			} else {
				callback.onUpgradeInfoResult(-1, "ApplicationInfo not found");
				getLogger().error(
						"InitUpgradeAsync Error:[ApplicationInfo not found]");
				return;
			}

		} catch (PackageManager.NameNotFoundException e) {
			getLogger().error(
					"InitUpgradeAsync Error:[PackageInfo NameNotFoundException,"
							+ e.toString() + "]");
			callback.onUpgradeInfoResult(-1, "PackageInfo NameNotFoundException");
			return;
		}

	}

    /**
     * Identical to the four-argument V2 asynchronous entry, except that the area id is also logged
     * and the fetch uses the overload that takes the extra timeout.
     */
    public static void InitUpgradeAsync(Context context, int iTimeout, String strAreaID, final UpgradeCallback callback, int timeout) {
        getLogger().debug(
                "V2_InitUpgradeAsync : GAPK_UPDATE_SDK_VERSION:["
                        + "3.7.0.8" + "]");

        EventSubmit.getInstance().Init(context);
        nUpdateModel = 2;
        g_nResumeFile = 0;
        appContext = context;
        m_osVersion = CommonUtility.getAndroidVersion();
        m_packageName = appContext.getPackageName();
        if (null != strAreaID && strAreaID.length() > 0)
            m_areaID = strAreaID;

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);

            m_versionName = pInfo.versionName;
            m_versionCode = pInfo.versionCode;

            ApplicationInfo appInfo = appContext
                    .getPackageManager().getApplicationInfo(
                            appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo) {
                CharSequence appName = appContext.getPackageManager()
                        .getApplicationLabel(appInfo);
                m_appName = (String) appName;

                if (null == appInfo.metaData) {
                    if (m_bUsePramaGameId == true
                            && m_bUsePramaChannelId == true
                            && m_bUsePramaSubmitUrl == true
                            && m_bUsePramaVerCtrlUrl == true) {
                        getLogger().debug("not need read Metainfo");
                    } else {
                        callback.onUpgradeInfoResult(-1, "Metainfo not found");
                        getLogger().error(
                                "InitUpgradeAsync Error:[Metainfo not found]");
                        return;
                    }
                }

                if (false == m_bUsePramaChannelId)
                    m_appChannelID = String.valueOf(appInfo.metaData.get("APPLICATION_CHANNEL"));
                if (false == m_bUsePramaGameId)
                    m_appID = appInfo.metaData.getInt("APPLICATION_KEY") + "";
                if (false == m_bUsePramaSubmitUrl)
                    m_dataSubmitUrl = appInfo.metaData
                            .getString("GBASE_DATA_SUBMIT_URL");
                if (false == m_bUsePramaVerCtrlUrl && 0 == m_listVerCtrlUrls.size()) {
                    m_listVerCtrlUrls.clear();

                    String url;
                    int i = 1;
                    do {
                        url = "VERCTRL_URL_" + i;
                        url = appInfo.metaData.getString(url);
                        if (url == null || url.length() == 0)
                            break;

                        m_listVerCtrlUrls.add(url);
                        getLogger().debug("Find Url in Local XML.  Count: " + i + " Url: " + url);
                        ++i;
                    } while (true);

                    if (m_listVerCtrlUrls.size() == 0) {
                        getLogger().error("CheckVerCtrlUrl Result: [Empty Url List]");
                        callback.onUpgradeInfoResult(-1, "Empty Url List");
                        return;
                    }
                }

                new Thread() {
                    public void run() {
                CheckVerCtrlUrlAsync(iTimeout);

                m_promoterID = null;
                EventSubmit.getInstance().setAPKCurrentVersion(m_versionName);
                EventSubmit.getInstance().setStrAppID(m_appID);
                EventSubmit.getInstance().setStrChannelID(m_appChannelID);
                EventSubmit.getInstance().setPackageName(m_packageName);

                getLogger().debug("AsyncFunc : appID=[" + m_appID +
                        "]\r\nappName=[" + m_appName +
                        "]\r\nappChannelID=[" + m_appChannelID +
                        "]\r\nversionName=[" + m_versionName +
                        "]\r\nverCtrlUrlUse=[" + m_verCtrlUrlUse +
                        "]\r\ndataSubmitUrl=[" + m_dataSubmitUrl +
                        "]\r\napiLevel=[" + m_osVersion +
                        "]\r\nareaID=[" + m_areaID + "]\r\n");

                getLogger().debug("into CheckDeleteAPK API");
                CheckIsNeedDeleteAPK();

                if (m_osVersion >= 11) {
                    getLogger().debug("Disable setThreadPolicy");
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                EventSubmit.getInstance().sendReport("12", "01", "00", "01"); // 上报初始化和调用API
                getUpdateInfoAsync(iTimeout, callback, timeout);
                    }
                }.start();
            } else {
                callback.onUpgradeInfoResult(-1, "ApplicationInfo not found");
                getLogger().error(
                        "InitUpgradeAsync Error:[ApplicationInfo not found]");
                return;
            }

        } catch (PackageManager.NameNotFoundException e) {
            getLogger().error(
                    "InitUpgradeAsync Error:[PackageInfo NameNotFoundException,"
                            + e.toString() + "]");
            callback.onUpgradeInfoResult(-1, "PackageInfo NameNotFoundException");
            return;
        }

    }

    /**
     * Lists the storage directory and, on a background thread, deletes each file whose version is
     * not newer than the running version name. The version is the text between the file name's
     * last '_' and last '.'. With the app at 1.2.0, "Game_1.1.9.apk" and "Game_1.2.0.apk" are
     * deleted, while "Game_1.3.0.apk" and "Game_1.3.apk" are kept, the latter because a different
     * part count counts as newer. Every file in the directory is checked, not only the app's own.
     */
    private static void CheckIsNeedDeleteAPK() {
        m_strFilePath = CommonUtility.getStoreageDir(appContext);
        getLogger().debug("strFilePath =" + m_strFilePath);
        File file = new File(
                m_strFilePath);
        // 得到该路径文件夹下所有的文件
        File[] files = file.listFiles();
        m_Files = files;
        try {
            // listFiles gives null when the path is not a readable directory; that case and an
            // empty listing both only log.
            if(null == files )
            {
                getLogger().debug("此目录为空");
            }else if (0 == files.length ){
                getLogger().debug("此目录为空");
            }else {
                // 删除版本不高于当前版本的安装包
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            for (int i = 0; i < m_Files.length; i++) {
                                m_strLocalAPKPath = m_Files[i].getAbsolutePath();
                                getLogger().debug("strLocalAPKPath = " + m_strLocalAPKPath);
                                int index = m_strLocalAPKPath.lastIndexOf("/");
                                String strLocalAPKName = m_strLocalAPKPath
                                        .substring(index + 1);
                                getLogger().debug("strLocalAPKName = " + strLocalAPKName);
                                // strLocalFileName is built for the log only and plays no part in
                                // the decision.
                                String strLocalFileName = m_appName + "_"
                                        + m_versionName + ".apk";
                                getLogger().debug("strLocalFileName = " + strLocalFileName);
                                // With no '_' in the name, num is -1 and the whole name before the
                                // last '.' becomes the version. With no '.', substring throws, and
                                // the catch below ends the scan for all remaining files.
                                int num = strLocalAPKName.lastIndexOf("_");
                                int point = strLocalAPKName.lastIndexOf(".");
                                String str2 = strLocalAPKName.substring(num + 1, point);
                                getLogger().debug("current files version is :" + str2);
                                // compareVersion gives false for an equal or lower version and for
                                // a null name, and those files are removed.
                                if(!compareVersion(m_versionName, str2))
                                {
                                    DeleteAPKFile(m_strLocalAPKPath);
                                    getLogger().debug("m_strLocalAPKPath = " + m_strLocalAPKPath);
                                }

                            }
                        }catch (Exception e)
                        {
                            getLogger().error("exception :" + e.getMessage());
                        }
                    }
                };
                thread.start();
            }
        }catch (Exception e)
        {
            getLogger().error("exception = " + e.getMessage());
        }
    }

    /**
     * Deletes one regular file; directories and missing paths are only logged, so the method never
     * throws on a bad path.
     */
    private static void DeleteAPKFile(String 	local_APK_Path)
    {
        File file = new File(local_APK_Path);

        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                getLogger().debug("删除单个文件" + local_APK_Path + "成功！");
            } else {
                getLogger().debug("删除单个文件" + local_APK_Path + "失败！");
            }
        } else {
            getLogger().debug("删除单个文件失败：" + local_APK_Path + "不存在！");
        }

    }





	/**
	 * V1 automatic flow: shows the no-network dialog when isNetworkAvailable gives 0, otherwise
	 * passes the network state and timeout to AutoUpdateOp.
	 */
	protected static void GApkUpdate(Context context, int iTimeout) {
		appContext = context;
		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);

		if (myNetworkStates == 0) {
			showNetworkDlg(appContext, myNetworkStates);
		} else {
			AutoUpdateOp(appContext, myNetworkStates, iTimeout);
		}
	}

	/**
	 * V2 counterpart; the area id and timeout go to AutoUpdateOp.
	 */
	protected static void GApkUpdate(Context context, String strAreaID,
									int iTimeout) {
		appContext = context;
		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);

		if (myNetworkStates == 0) {
			showNetworkDlg(appContext, myNetworkStates);
		} else {
			AutoUpdateOp(appContext, myNetworkStates, iTimeout, strAreaID);
		}

	}

	/**
	 * Returns the raw state from CommonUtility.isNetworkAvailable and, when asked, shows the
	 * dialog for state 0; it starts nothing else.
	 */
	public static int checkNetworkStatus(Context context,
			boolean IsWarnNetworkAvailable) {
		m_networkStates = CommonUtility.isNetworkAvailable(context);
		if (0 == m_networkStates) {
			if (IsWarnNetworkAvailable)
				showNetworkDlg(context, m_networkStates);
		}
		return m_networkStates;

	}

	/**
	 * Dispatches by the flow of the latest init; before any init nUpdateModel is 0, and the call
	 * does nothing, callback included.
	 */
	public static void startUpdate(UpgradeCallback callback) {
		if (1 == nUpdateModel) {
			startUpdateV1(callback);
		} else if (2 == nUpdateModel) {
			startUpdateV2(callback);
		}
	}

	/**
	 * Builds the target file name as appName_version.apk and asks CommonUtility.checkFileExits for
	 * the resume state against the expected size. It then installs an already finished file or
	 * starts the download. When the storage check fails, the callback gets onDownloadFinish(false)
	 * without any download.
	 */
	private static void startUpdateV2(UpgradeCallback callback) {
		myCallback = callback;
		String filePath = CommonUtility.getStoreageDir(appContext);
		// This name must match the one checkAndInstallV2 rebuilds, or the MD5 check reads a
		// different file.
		String apkName = m_appName + "_" + m_mustVersionName + ".apk";
		m_apkFilePath = filePath + apkName;
		// Kept in g_nResumeFile, which the download's onSuccess reads to decide whether to
		// install.
		g_nResumeFile = CommonUtility.checkFileExits(m_apkFilePath, m_pakSize);

		long sdCardSize = CommonUtility.getSDCardInfo();
		if (sdCardSize > m_pakSize - g_nResumeFile) {
			if (g_nResumeFile == 2) // download finish but not install
			{
				// A finished file skips the download and goes straight to the MD5 check and
				// install.
				checkAndInstall(false);
			} else {
				startDownload();
			}
		} else {
			// Lack of space is reported through onDownloadFinish with false rather than through
			// onError.
			EventSubmit.getInstance().sendReport("12", "99", "03", "01");
			myCallback.onDownloadFinish(false, "Insufficient space for SD card");
		}

	}

	/**
	 * V1 counterpart; its file name has no underscore, so app "Game" and version "2.0" give
	 * "Game2.0.apk", the same name checkAndInstallV1 rebuilds.
	 */
	private static void startUpdateV1(UpgradeCallback callback) {
		myCallback = callback;
		String filePath = CommonUtility.getStoreageDir(appContext);
		String apkName = m_appName + updateData.getLastVersion() + ".apk";
		m_apkFilePath = filePath + apkName;
		resumeFile = CommonUtility.checkFileExits(m_apkFilePath,
				updateData.getFileSize());

		long sdCardSize = CommonUtility.getSDCardInfo();
		if (sdCardSize > updateData.getFileSize() - resumeFile) {
			if (resumeFile == 2) // download finish but not install
			{
				checkAndInstall(false);
			} else {
				startDownload();
			}
		} else {
			EventSubmit.getInstance().sendReport("12", "99", "03", "01");
			myCallback.onDownloadFinish(false, "Insufficient space for SD card");
		}
	}

	/**
	 * Public so a caller can restart a download directly; it uses m_apkFilePath from the last
	 * startUpdate, so startUpdate must have run first.
	 */
	public static void startDownload() {
		if (1 == nUpdateModel) {
			startDownloadV1();
		} else if (2 == nUpdateModel) {
			startDownloadV2();
		}
	}

	/**
	 * Downloads m_downloadUrl into m_apkFilePath, replacing any running download; returns without
	 * calling the callback when no URL was resolved.
	 */
	private static void startDownloadV2() {

		if (null == m_downloadUrl || 0 == m_downloadUrl.length()) {
			getLogger().error("failed to get m_downloadUrl !");
			return;
		}

		// The old transfer is cancelled and given 3 s before both objects are dropped, so it has
		// time to stop before a new one writes the same file; a restart therefore blocks the
		// caller for that long.
		if (null != httpHandler) {
			httpHandler.cancel();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				getLogger().error("Restart Download wait");
			}
			httpUtils = null;
			httpHandler = null;
		}
		if (null == httpUtils) {
			httpUtils = new HttpUtils();
		}
		httpUtils.configTimeout(5000);
		// Copied into a final local so the failure callback reports the URL this download used,
		// even if m_downloadUrl changes later.
		final String strDownloadUrl = m_downloadUrl;

		getLogger().debug(

				"calling download file, url: "

						+ strDownloadUrl);



		// The returned handler is kept so that stopUpdate and the next startDownload can cancel
		// this transfer.
		httpHandler = httpUtils.download(strDownloadUrl, m_apkFilePath,

				true, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,

										  boolean isUploading) {

						// Progress is reported against m_pakSize from the version-control JSON,
						// not against the total the download reports.
						myCallback.onDownloadChange(current, m_pakSize);

						updateData.setDownloadSize(current);

						getLogger().debug(

								"downloadsize[" + current + "],totalsize["

										+ m_pakSize + "]");

					}

					@Override
					public void onStart() {

						// Remembered so stop and success can report only the bytes this session
						// added: 400 bytes at start and 1000 at the end report 600.
						g_lStartBytes = CommonUtility.getFileLen(m_apkFilePath);

						EventSubmit.getInstance().sendReport("12", "02", "00", "05"); // 上报下载开始

						g_bDownloadFlag = true;

						myCallback.onDownloadStart();

					}

					public void onStopped() {

						g_lEndBytes = CommonUtility.getFileLen(m_apkFilePath) - g_lStartBytes;

						EventSubmit.getInstance().setDownloadBytes(g_lEndBytes);

						EventSubmit.getInstance().sendReport("12", "02", "00", "06"); // 上报下载暂停

						g_bDownloadFlag = false;

						myCallback.onDownloadCancel();

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						g_lEndBytes = CommonUtility.getFileLen(m_apkFilePath) - g_lStartBytes;

						EventSubmit.getInstance().setDownloadBytes(g_lEndBytes);

						EventSubmit.getInstance().sendReport("12", "02", "00", "07"); // 上报下载完成

						g_bDownloadFlag = false;

						// Success is announced before the MD5 check, so a caller can see a
						// finished download followed by a failed MD5 check.
						myCallback.onDownloadFinish(true, "download succeed");

						// An install follows only resume states 0 and 1. For state 2,
						// startUpdateV2 installs without downloading, so a download that ends here
						// in that state is not installed.
						if (g_nResumeFile == 1) // download not completed

						{

							checkAndInstall(false);

						} else if (g_nResumeFile == 0) {

							checkAndInstall(false);

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// The download URL is recorded as the server for the failure report.
						EventSubmit.getInstance().setServerIP(strDownloadUrl);

						EventSubmit.getInstance().sendReport("12", "99", "02", "04", "Error["+error.getMessage()+"]"); // 上报下载出错

						g_bDownloadFlag = false;

						myCallback.onDownloadFinish(false,

								"download error ,Error["+error.getMessage()+"],Msg["+msg+"]");

					}

				});
	}

	/**
	 * V1 download of the URL from the query response, with the same cancel-and-wait restart as
	 * startDownloadV2.
	 */
	private static void startDownloadV1() {
		if (null != httpHandler) {
			httpHandler.cancel();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				getLogger().error("Restart Download wait");
			}
			httpUtils = null;
			httpHandler = null;
		}

		if (null == httpUtils) {
			httpUtils = new HttpUtils();
		}
		httpUtils.configTimeout(5000);
		String strDownloadUrl = updateData.getDownloadUrl();
		getLogger().debug(
				"calling download file, url: " + strDownloadUrl);

		httpHandler = httpUtils.download(strDownloadUrl, m_apkFilePath,
				true, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						// The casts narrow both values to int, so the callback sees exact sizes
						// only below 2^31 bytes.
						updateData.setDownloadSize(current);
						myCallback.onDownloadChange(
								(int) updateData.getDownloadSize(),
								(int) updateData.getFileSize());

						getLogger().debug(
								"downloadsize[" + current + "],totalsize["
										+ total + "]");

					}

					@Override
					public void onStart() {

						EventSubmit.getInstance().sendReport("12", "02", "00", "05"); // 上报下载开始
						downloadFlag = true;
						myCallback.onDownloadStart();

					}
					public void onStopped() {
						// V1 reports the whole file length, including bytes from earlier sessions,
						// unlike the per-session delta of V2.
						totalBytes = CommonUtility.getFileLen(m_apkFilePath);
						EventSubmit.getInstance().setDownloadBytes(totalBytes);
						EventSubmit.getInstance().sendReport("12", "02", "00", "06"); // 上报下载暂停
						downloadFlag = false;
						myCallback.onDownloadCancel();

					}
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						totalBytes = CommonUtility.getFileLen(m_apkFilePath);
						EventSubmit.getInstance().setDownloadBytes(totalBytes);
						EventSubmit.getInstance().sendReport("12", "02", "00", "07"); // 上报下载完成
						downloadFlag = false;
						myCallback.onDownloadFinish(true,
								"download succeed");
						if (resumeFile == 1) // download not completed
						{
							checkAndInstall(false);
						} else if (resumeFile == 0) {
							checkAndInstall(false);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "04", "Error["+error.getMessage()+"]"); // 上报下载出错
						downloadFlag = false;
						myCallback.onDownloadFinish(false,
								"download error ,Error["+error.getMessage()+"],Msg["+msg+"]");
					}
				});
	}

	/**
	 * Dispatches by flow, like startUpdate.
	 */
	public static void stopUpdate() {
		if (1 == nUpdateModel) {
			stopUpdateV1();
		} else if (2 == nUpdateModel) {
			stopUpdateV2();
		}
	}

	/**
	 * Reports the bytes added since onStart when a download path exists, cancels both handlers and
	 * drops both HttpUtils instances. httpHandler stays set, so the next startDownload cancels it
	 * again and waits its 3 s.
	 */
	private static void stopUpdateV2() {
		g_bDownloadFlag = false;
		if (null != m_apkFilePath && m_apkFilePath.length() > 0) {
			g_lEndBytes = CommonUtility.getFileLen(m_apkFilePath) - g_lStartBytes;
			EventSubmit.getInstance().setDownloadBytes(g_lEndBytes);
			EventSubmit.getInstance().sendReport("12", "02", "00", "06"); // 上报下载暂停
		}
		if (null != httpHandler) {
			httpHandler.cancel();
		}
		if (null != anyscHttpHandler) {
			anyscHttpHandler.cancel();
		}
		if (null != httpUtils) {
			httpUtils = null;
		}
		if (null != httpUtilGetUpgradeInfo) {
			httpUtilGetUpgradeInfo = null;
		}
	}

	/**
	 * V1 counterpart; it reports the whole file length instead of a session delta.
	 */
	private static void stopUpdateV1() {
		downloadFlag = false;
		if (null != m_apkFilePath && m_apkFilePath.length() > 0) {
			totalBytes = CommonUtility.getFileLen(m_apkFilePath);
			EventSubmit.getInstance().setDownloadBytes(totalBytes);
			EventSubmit.getInstance().sendReport("12", "02", "00", "06"); // 上报下载暂停
		}
		if (null != httpHandler) {
			httpHandler.cancel();
		}
		if (null != anyscHttpHandler) {
			anyscHttpHandler.cancel();
		}
		if (null != httpUtils) {
			httpUtils = null;
		}
		if (null != httpUtilGetUpgradeInfo) {
			httpUtilGetUpgradeInfo = null;
		}
	}

	/**
	 * V1 代码
	 */
	private static void getUpdateInfoAsync(final UpgradeCallback callback) {
		// Posts gameid, versionName, versionCode, channel, the optional promoter_id, the device id
		// when a context exists and platform "0" as a form, then maps the JSON reply to callback
		// codes. The codes are 0 no update, 2 optional, 1 forced and 7 storage unusable, then 3
		// for a bad rcode or HTTP status, 5 for malformed JSON and 4 for a transport failure.
		myCallback = callback;
		RequestParams params = new RequestParams();
		// The 1 is only the initial capacity; the list grows as fields are added.
		List<NameValuePair> data = new ArrayList<NameValuePair>(1);
		data.add(new BasicNameValuePair("gameid", m_appID));
		data.add(new BasicNameValuePair("versionName", m_versionName));
		// versionCode is filled by an init, so this query needs an init to have run first.
		data.add(new BasicNameValuePair("versionCode", m_versionCode
				.toString()));
		data.add(new BasicNameValuePair("channel", m_appChannelID));
		if (null != m_promoterID) {
			data.add(new BasicNameValuePair("promoter_id", m_promoterID));
		}

		String uniqueStr = "";
		if (null != appContext) {
			uniqueStr = CommonUtility.getDeviceId(appContext);
			data.add(new BasicNameValuePair("uniqueId", uniqueStr));
		}
		data.add(new BasicNameValuePair("platform", "0"));
		params.addBodyParameter(data);
		// Reused across queries; stopUpdate discards it, and the next query creates a new one.
		if (null == httpUtilGetUpgradeInfo) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		getLogger().debug(
				"getUpdateInfoASync : url:[http://mobileupdate.example/update/query],gameid["
						+ m_appID + "],versionName[" + m_versionName
						+ "],versionCode[" + m_versionCode + "],channel["
						+ m_appChannelID + "],uniqueId[" + uniqueStr + "]");
		EventSubmit.getInstance().sendReport("12", "02", "00", "02"); // 上报请求下载升级包
		anyscHttpHandler = httpUtilGetUpgradeInfo.send(HttpRequest.HttpMethod.POST,
				"http://mobileupdate.example/update/query", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Only status 200 is parsed; any other code that reaches onSuccess
							// gives code 3.
							if (responseInfo.statusCode == 200) {

								String jsonStr = responseInfo.result;
								getLogger().debug("Response:" + jsonStr);
								// The reply must carry rcode and rdesc at top level. When rcode is
								// 0 it must also carry a data object with needUpdate, isForce,
								// latestVersion, downloadUrl and md5, plus size when an update is
								// needed. Any missing key lands in the JSONException branch with
								// code 5.
								JSONObject httpRetJson = new JSONObject(jsonStr);
								updateData.setRetCode(httpRetJson
										.getInt("rcode"));
								updateData.setRetDesc(httpRetJson
										.getString("rdesc"));
								EventSubmit.getInstance().setStrHttpResCode(updateData.getRetCode().toString());
								if (updateData.getRetCode() == 0) {
									JSONObject dataJson = httpRetJson
											.getJSONObject("data");
									updateData.setNeedUpdate(dataJson
											.getInt("needUpdate"));
									updateData.setForceUpdate(dataJson
											.getInt("isForce"));
									updateData.setLastVersion(dataJson
											.getString("latestVersion"));
									updateData.setDownloadUrl(dataJson
											.getString("downloadUrl"));
									updateData.setMd5String(dataJson
											.getString("md5"));
									EventSubmit.getInstance().setAPKTargetVersion(updateData.getLastVersion());
									if (updateData.getNeedUpdate() == 0) {
										EventSubmit.getInstance().sendReport("12", "02", "00", "03"); // 上报刷量检测完成,无需更新
										// Size 0 marks that there is nothing to download for later
										// readers of updateData.
										updateData.setFileSize(0);
										getLogger()
												.debug("getUpdateInfoASync : return 0:[No Update]");
										myCallback.onUpgradeInfoResult(0,
												"No Upgrade");
									} else {
										EventSubmit.getInstance().sendReport("12", "02", "00", "04"); // 上报刷量检测完成,需要更新
										updateData.setFileSize(dataJson
												.getInt("size"));
										m_pakSize = updateData.getFileSize(); // AutoUpgradeCallback reads the size here
										boolean hasSDCard = CommonUtility
												.getSdcardWriteAuthority(appContext);
										// Storage is checked before 1 or 2 is reported, so an
										// update is announced only when writing is possible at
										// that moment.
										if (CommonUtility.getSDCardInfo() > 0
												&& hasSDCard) {
											// isForce 0 means optional; any other value means
											// forced.
											if (updateData.getForceUpdate() == 0) {
												getLogger()
														.debug("getUpdateInfoASync : return 2:[Not Force Update]");
												getLogger().debug(
														"Not Force Update: download url:["
																+ updateData
																		.getDownloadUrl()
																+ "]");
												myCallback.onUpgradeInfoResult(
														2, "Optional Upgrade ");
											} else {
												getLogger()
														.debug("getUpdateInfoASync : return 1:[Force Update]");
												getLogger().debug(
														"Force Update: download url:["
																+ updateData
																		.getDownloadUrl()
																+ "]");
												myCallback.onUpgradeInfoResult(
														1, "Forced Upgrade");
											}
										} else {
											myCallback.onUpgradeInfoResult(7,
                                                    "SDCard Not Available");
										}
									}

								} else {
									EventSubmit.getInstance().sendReport("12", "99", "02", "03"); // 上报升级接口协议处理
									getLogger()
											.error("getUpdateInfoASync : return 3:[Upgrade Interface return:"
													+ updateData.getRetCode()
													+ "]");
									myCallback.onUpgradeInfoResult(3,
											"JSON Result code Error:["
													+ updateData.getRetCode()
													+ "]");
								}

							} else {
								EventSubmit.getInstance().sendReport("12", "99", "02", "01", "HttpStatusCodeError:"+ responseInfo.statusCode);
								getLogger().error(
										"getUpdateInfoASync : return 3:[Http Status Code:"
												+ responseInfo.statusCode + "]");
								myCallback.onUpgradeInfoResult(3,
										"Http Status code Error:["
												+ responseInfo.statusCode + "]");
							}

						} catch (JSONException e) {
							EventSubmit.getInstance().sendReport("12", "99", "02", "01");
							getLogger()
									.error("getUpdateInfoASync : return 5:[Error Msg:"
											+ e.getMessage() + "]");
							myCallback.onUpgradeInfoResult(5,
									"Async JSON Format Error:["
											+ responseInfo.result + "]");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "HttpException:"+error.getExceptionCode()); //上报获取升级接口的http错误
						getLogger().error(
								"getUpdateInfoASync : return 4:[HttpException Msg:"
										+ error.getExceptionCode() + "," + msg
										+ "]");
						myCallback.onUpgradeInfoResult(4,
								"Http Error:[HttpException Msg:"
										+ error.getExceptionCode() + "," + msg
										+ "]");
					}

				});
	}

	/**
	 * Same request and result mapping as the one-argument overload, except that the forced-upgrade
	 * message ends with the package size appended directly: size 52428800 gives "Forced
	 * Upgrade52428800".
	 */
	private static void getUpdateInfoAsync(final UpgradeCallback callback,int iTimeout) {
		myCallback = callback;
		RequestParams params = new RequestParams();
		List<NameValuePair> data = new ArrayList<NameValuePair>(1);
		data.add(new BasicNameValuePair("gameid", m_appID));
		data.add(new BasicNameValuePair("versionName", m_versionName));
		data.add(new BasicNameValuePair("versionCode", m_versionCode
				.toString()));
		data.add(new BasicNameValuePair("channel", m_appChannelID));
		if (null != m_promoterID) {
			data.add(new BasicNameValuePair("promoter_id", m_promoterID));
		}

		String uniqueStr = "";
		if (null != appContext) {
			uniqueStr = CommonUtility.getDeviceId(appContext);
			data.add(new BasicNameValuePair("uniqueId", uniqueStr));
		}
		data.add(new BasicNameValuePair("platform", "0"));
		params.addBodyParameter(data);
		if (null == httpUtilGetUpgradeInfo) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		getLogger().debug(
				"getUpdateInfoASync : url:[http://mobileupdate.example/update/query],gameid["
						+ m_appID + "],versionName[" + m_versionName
						+ "],versionCode[" + m_versionCode + "],channel["
						+ m_appChannelID + "],uniqueId[" + uniqueStr + "]");
		EventSubmit.getInstance().sendReport("12", "02", "00", "02"); // 上报请求下载升级包
		anyscHttpHandler = httpUtilGetUpgradeInfo.send(HttpRequest.HttpMethod.POST,
				"http://mobileupdate.example/update/query", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo.statusCode == 200) {

								String jsonStr = responseInfo.result;
								getLogger().debug("Response:" + jsonStr);
								JSONObject httpRetJson = new JSONObject(jsonStr);
								updateData.setRetCode(httpRetJson
										.getInt("rcode"));
								updateData.setRetDesc(httpRetJson
										.getString("rdesc"));
								EventSubmit.getInstance().setStrHttpResCode(updateData.getRetCode().toString());
								if (updateData.getRetCode() == 0) {
									JSONObject dataJson = httpRetJson
											.getJSONObject("data");
									updateData.setNeedUpdate(dataJson
											.getInt("needUpdate"));
									updateData.setForceUpdate(dataJson
											.getInt("isForce"));
									updateData.setLastVersion(dataJson
											.getString("latestVersion"));
									updateData.setDownloadUrl(dataJson
											.getString("downloadUrl"));
									updateData.setMd5String(dataJson
											.getString("md5"));
									EventSubmit.getInstance().setAPKTargetVersion(updateData.getLastVersion());
									if (updateData.getNeedUpdate() == 0) {
										EventSubmit.getInstance().sendReport("12", "02", "00", "03"); // 上报刷量检测完成,无需更新
										updateData.setFileSize(0);
										getLogger()
												.debug("getUpdateInfoASync : return 0:[No Update]");
										myCallback.onUpgradeInfoResult(0,
												"No Upgrade");
									} else {
										EventSubmit.getInstance().sendReport("12", "02", "00", "04"); // 上报刷量检测完成,需要更新
										updateData.setFileSize(dataJson
												.getInt("size"));
										m_pakSize = updateData.getFileSize(); // AutoUpgradeCallback reads the size here
										boolean hasSDCard = CommonUtility
												.getSdcardWriteAuthority(appContext);
										if (CommonUtility.getSDCardInfo() > 0
												&& hasSDCard) {
											if (updateData.getForceUpdate() == 0) {
												getLogger()
														.debug("getUpdateInfoASync : return 2:[Not Force Update]");
												getLogger().debug(
														"Not Force Update: download url:["
																+ updateData
																		.getDownloadUrl()
																+ "]");
												myCallback.onUpgradeInfoResult(
														2, "Optional Upgrade ");
											} else {
												getLogger()
														.debug("getUpdateInfoASync : return 1:[Force Update]");
												getLogger().debug(
														"Force Update: download url:["
																+ updateData
																		.getDownloadUrl()
																+ "]");
												myCallback.onUpgradeInfoResult(
														1, "Forced Upgrade"
																+ dataJson
																		.getInt("size"));
											}
										} else {
											myCallback.onUpgradeInfoResult(
													7, "SDCard Not Available");
										}
									}

								} else {
									EventSubmit.getInstance().sendReport("12", "99", "02", "03"); // 上报升级接口协议处理
									getLogger()
											.error("getUpdateInfoASync : return 3:[Upgrade Interface return:"
													+ updateData.getRetCode()
													+ "]");
									myCallback.onUpgradeInfoResult(3,
											"JSON Result code Error:["
													+ updateData.getRetCode()
													+ "]");
								}

							} else {
								EventSubmit.getInstance().sendReport("12", "99", "02", "01", "HttpStatusCodeError:"+ responseInfo.statusCode);
								getLogger().error(
										"getUpdateInfoASync : return 3:[Http Status Code:"
												+ responseInfo.statusCode + "]");
								myCallback.onUpgradeInfoResult(3,
										"Http Status code Error:["
												+ responseInfo.statusCode + "]");
							}

						} catch (JSONException e) {
							EventSubmit.getInstance().sendReport("12", "99", "02", "01");
							getLogger()
									.error("getUpdateInfoASync : return 5:[Error Msg:"
											+ e.getMessage() + "]");
							myCallback.onUpgradeInfoResult(5,
									"Async JSON Format Error:["
											+ responseInfo.result + "]");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "HttpException:"+error.getExceptionCode()); //上报获取升级接口的http错误
						getLogger().error(
								"getUpdateInfoASync : return 4:[HttpException Msg:"
										+ error.getExceptionCode() + "," + msg
										+ "]");
						myCallback.onUpgradeInfoResult(4,
								"Http Error:[HttpException Msg:"
										+ error.getExceptionCode() + "," + msg
										+ "]");
					}

				});
	}

	/**
	 * 获取远端版本控制信息，并异步返回结果
	 *
	 * @param callback
	 */

	private static void getUpdateInfoAsync(int iTimeout, final UpgradeCallback callback) {
		// GETs the version-control JSON from m_verCtrlUrlUse and parses it with parseVerCtrl on
		// OkHttp's thread. Every outcome is posted to the main looper, so the callback always runs
		// on the main thread. Codes are -3 for a transport failure, -2 for a non-2xx status and -4
		// for an unreadable or non-JSON body, otherwise parseVerCtrl's -7, -6, -5, 0 or 1.
		int timeout;
		int count = m_listVerCtrlUrls.size();
		// Per-URL share of the budget, clamped to 1000..3000 ms; with an empty list the whole
		// value is clamped, so 10000 becomes 3000.
		if(count > 0)
			iTimeout = iTimeout/count;

		if(iTimeout < 1000)
			timeout = 1000;
		else if(iTimeout > 3000)
			timeout = 3000;
		else
			timeout = iTimeout;


        myCallback = callback;
		// Bound to the main looper, so it works even when this runs on the worker thread of the V2
		// asynchronous init.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Read once here; a later probe success does not change the URL of this request.
		String strUrl = m_verCtrlUrlUse;
		OkHttpClient client = getClientInstance().newBuilder()
				.connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS)
				.writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
		Request request = new Request.Builder().url(strUrl).get().build();
		EventSubmit.getInstance().sendReport("12", "02", "00", "02"); // 上报请求下载升级包
		getLogger().debug("getUpdateInfoAsync, url: " + strUrl);


		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				// The queried URL is recorded as the server for the failure report.
				EventSubmit.getInstance().setServerIP(strUrl);
				EventSubmit.getInstance().sendReport("12", "99", "02", "02", "IOException:"+e.getMessage()); //上报获取版本控制信息错误
				getLogger().error("getUpdateInfoAsync onFailure: " + e.getMessage());
				handler.post(new Runnable() {
					@Override
					public void run() {
						myCallback.onUpgradeInfoResult(-3, "getUpdateInfoAsync onFailure: " + e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				int nCode = response.code();
				if (response.isSuccessful()) {
					try {
						// parseVerCtrl runs on OkHttp's callback thread, including
						// CheckDownloadUrl's 1.2 s pause, and writes the m_pak fields before the
						// result is posted.
						final int nRet = parseVerCtrl(new JSONObject(response.body().string()));
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The cases cover every value parseVerCtrl returns.
								switch (nRet) {
									case -7:
										myCallback.onUpgradeInfoResult(-7, "SDCard Can't Use");
										break;
									case -6:
										myCallback.onUpgradeInfoResult(-6, "VER_CTRL JSONException");
										break;
									case -5:
										myCallback.onUpgradeInfoResult(-5, "VER_CTRL Content Mistake");
										break;
									case 0: //not need update
										myCallback.onUpgradeInfoResult(0, "No Upgrade");
										break;
									case 1: //need update
										// m_downloadUrl, read when the message is built on the
										// main thread, may hold the primary or the backup URL,
										// depending on the HEAD probe.
										myCallback.onUpgradeInfoResult(1, "Need Upgrade , download URL is : " + m_downloadUrl);
										break;
								}
							}
						});
					} catch (final JSONException e) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "getUpdateInfoAsync JSONException");
						getLogger().error("getUpdateInfoAsync JSONException: " + e.getMessage());
						// Code -4 covers both a body that is not valid JSON and, below, a body
						// that cannot be read.
						handler.post(new Runnable() {
							@Override
							public void run() {
								myCallback.onUpgradeInfoResult(-4, "response body JSONException: " + e.getMessage());
							}
						});
					} catch (final IOException e) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "getUpdateInfoAsync response body IOException");
						getLogger().error("getUpdateInfoAsync response body IOException: " + e.getMessage());
						handler.post(new Runnable() {
							@Override
							public void run() {
								myCallback.onUpgradeInfoResult(-4, "response body IOException: " + e.getMessage());
							}
						});
					}
				} else {
					EventSubmit.getInstance().setServerIP(strUrl);
					EventSubmit.getInstance().setStrHttpResCode(String.valueOf(nCode));
					EventSubmit.getInstance().sendReport("12", "99", "02", "03"); //上报升级接口协议处理
					getLogger().error("getUpdateInfoAsync response bad code: " + nCode);
					handler.post(new Runnable() {
						@Override
						public void run() {
							myCallback.onUpgradeInfoResult(-2, "getUpdateInfoAsync response bad code: " + nCode);
						}
					});
				}
			}
		});
	}


	/**
	 * Same as the two-argument overload, down to the codes and main-thread delivery; here the
	 * clamp is applied to timeOut in place.
	 */
	private static void getUpdateInfoAsync(int iTimeout, final UpgradeCallback callback, int timeout) {
		int timeOut = iTimeout;
		int count = m_listVerCtrlUrls.size();
		if (count > 0)
			timeOut = iTimeout / count;

		if (timeOut < 1000)
			timeOut = 1000;
		else if (timeOut > 3000)
			timeOut = 3000;


		myCallback = callback;
		final Handler handler = new Handler(Looper.getMainLooper());
		String strUrl = m_verCtrlUrlUse;
		OkHttpClient client = getClientInstance().newBuilder()
				.connectTimeout(timeOut, TimeUnit.MILLISECONDS)
				.readTimeout(timeOut, TimeUnit.MILLISECONDS)
				.writeTimeout(timeOut, TimeUnit.MILLISECONDS).build();
		Request request = new Request.Builder().url(strUrl).get().build();
		EventSubmit.getInstance().sendReport("12", "02", "00", "02"); // 上报请求下载升级包
		getLogger().debug("getUpdateInfoAsync, url: " + strUrl);


		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				EventSubmit.getInstance().setServerIP(strUrl);
				EventSubmit.getInstance().sendReport("12", "99", "02", "02", "IOException:" + e.getMessage()); //上报获取版本控制信息错误
				getLogger().error("getUpdateInfoAsync onFailure: " + e.getMessage());
				handler.post(new Runnable() {
					@Override
					public void run() {
						myCallback.onUpgradeInfoResult(-3, "getUpdateInfoAsync onFailure: " + e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				int nCode = response.code();
				if (response.isSuccessful()) {
					try {
						final int nRet = parseVerCtrl(new JSONObject(response.body().string()));
						handler.post(new Runnable() {
							@Override
							public void run() {
								switch (nRet) {
									case -7:
										myCallback.onUpgradeInfoResult(-7, "SDCard Can't Use");
										break;
									case -6:
										myCallback.onUpgradeInfoResult(-6, "VER_CTRL JSONException");
										break;
									case -5:
										myCallback.onUpgradeInfoResult(-5, "VER_CTRL Content Mistake");
										break;
									case 0: //not need update
										myCallback.onUpgradeInfoResult(0, "No Upgrade");
										break;
									case 1: //need update
										myCallback.onUpgradeInfoResult(1, "Need Upgrade  download URL is : " + m_downloadUrl);
										break;
								}
							}
						});
					} catch (final JSONException e) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "getUpdateInfoAsync JSONException");
						getLogger().error("getUpdateInfoAsync JSONException: " + e.getMessage());
						handler.post(new Runnable() {
							@Override
							public void run() {
								myCallback.onUpgradeInfoResult(-4, "response body JSONException: " + e.getMessage());
							}
						});
					} catch (final IOException e) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "getUpdateInfoAsync response body IOException");
						getLogger().error("getUpdateInfoAsync response body IOException: " + e.getMessage());
						handler.post(new Runnable() {
							@Override
							public void run() {
								myCallback.onUpgradeInfoResult(-4, "response body IOException: " + e.getMessage());
							}
						});
					}
				} else {
					EventSubmit.getInstance().setServerIP(strUrl);
					EventSubmit.getInstance().setStrHttpResCode(String.valueOf(nCode));
					EventSubmit.getInstance().sendReport("12", "99", "02", "03"); //上报升级接口协议处理
					getLogger().error("getUpdateInfoAsync response bad code: " + nCode);
					handler.post(new Runnable() {
						@Override
						public void run() {
							myCallback.onUpgradeInfoResult(-2, "getUpdateInfoAsync response bad code: " + nCode);
						}
					});
				}
			}
		});
	}
	/*****************************************
	 * 将jsonArray转为list
	 */
	private static List<String> jsonArrToList(JSONArray jsonArray) {
		// Converts each element with getString; elements for which it throws are left out after a
		// stack trace, so the list can be shorter than the array.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				list.add(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * A file named sgbaseUpdateTest.flag in the storage directory switches the target to the
	 * area's test version; otherwise the open version is used. The file is checked again on every
	 * call.
	 */
	private static String getMustVersion() {
		String strSpecifyTestFile = CommonUtility.getStoreageDir(appContext) + "sgbaseUpdateTest.flag";
		File file = new File(strSpecifyTestFile);
		if (file.isFile() && file.exists()) {
			return m_testVersionName;
		} else
			return m_openVersionName;
	}

	/**
	 * True only for one or more ASCII digits: "10" passes, "" and "1a" do not.
	 */
	private static boolean isDigit(String strValue) {
		return strValue.matches("[0-9]{1,}");
	}

	/**
	 * Returns true if the target version is greater than the current version or the two have a different number of parts, otherwise false
	 */
	private static boolean compareVersion(String strCurrentVersion, String strLicetVersion)
	{
		// Traces: for "1.2.3" against "1.10.0", the numeric parts 2 and 10 give true. For "1.2"
		// against "1.2.0", the lengths differ, which gives true. For "1.2a" against "1.2B", the
		// parts are not all digits, so case-insensitive text order decides, and "2a" before "2b"
		// gives true. Equal versions pass every part and give false.
		if(strLicetVersion == null || strCurrentVersion == null)
			return false;

		String[] version1Array = strCurrentVersion.split("\\.");
		String[] version2Array = strLicetVersion.split("\\.");

		int version1Len = version1Array.length;
		int version2Len = version2Array.length;

		// split drops trailing empty strings, so "" still yields one element, while a name such as
		// "." yields none and returns false here.
		if(version1Len == 0 || version2Len == 0)
			return false;

		if(version1Len != version2Len)
			return true;

		for(int i = 0; i < version1Len; ++i)
		{
			String curValue = version1Array[i];
			String licenseValue = version2Array[i];
			if (isDigit(curValue) && isDigit(licenseValue))
			{
				// Numeric comparison makes "10" greater than "9", which plain text order would
				// not.
				int iCurValue = Integer.parseInt(curValue);
				int iLicenseValue = Integer.parseInt(licenseValue);
				if (iCurValue != iLicenseValue) {
					if (iCurValue > iLicenseValue)
						return false;
					else if (iCurValue < iLicenseValue)
						return true;
				}
			}
			else
			{
				// A mixed pair such as "3" and "3b" is compared as text, where "3" sorts first and
				// gives true.
				if(curValue.compareToIgnoreCase(licenseValue) != 0)
				{
					if (curValue.compareToIgnoreCase(licenseValue) > 0)
						return false;
					else if (curValue.compareToIgnoreCase(licenseValue) < 0)
						return true;
				}
			}

		}
		// Reached only when every part is equal.
		return false;
	}

	/**
	 *
	 * 从URL下载文件
	 */
	public static void downLoadFromUrl(String urlStr,String fileName,String savePath) throws IOException {
		// Fetches urlStr with a 3 s connect timeout and a browser-style User-Agent, reads the
		// whole body into memory, then writes it to fileName inside savePath.
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		//设置超时间为3秒
		conn.setConnectTimeout(3*1000);
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

		//得到输入流
		InputStream inputStream = conn.getInputStream();
		//获取字节数组
		byte[] getData = readInputStream(inputStream);

		//文件保存位置
		File saveDir = new File(savePath);
		if(!saveDir.exists()){
			// mkdir creates only the last directory level, so the parent of savePath must already
			// exist.
			saveDir.mkdir();
		}
		File file = new File(saveDir+File.separator+fileName);
		// FileOutputStream truncates an existing file, so a previous download of the same name is
		// overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(getData);
		if(fos!=null){
			fos.close();
		}
		if(inputStream!=null){
			inputStream.close();
		}

	}

	/**
	 * 从输入流中获取字节数组
	 */
	public static  byte[] readInputStream(InputStream inputStream) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1; the input stream is left
		// open for the caller. Closing a ByteArrayOutputStream has no effect, so toByteArray still
		// works afterwards.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * Replaces the URL list with four entries in a fixed order (https, https backup, http, http
	 * backup), the order in which CheckVerCtrlUrlAsync probes them. Call it before a V2 init,
	 * because a non-empty list keeps the init from reading VERCTRL_URL_n metadata. The list is
	 * cleared first, so a missing key throws JSONException and leaves only the entries added
	 * before it.
	 */
	public static void InitUpdateConfig(String strJsonData) throws Exception
	{
		m_listVerCtrlUrls.clear();
		JSONObject jsonObject = new JSONObject(strJsonData);
		// The value is not kept, but the key must be present, or parsing stops here with an empty
		// list.
		jsonObject.getString("current_apk_update_sdk_version");
		JSONObject verCtrlUrls = jsonObject.getJSONObject("ver_ctrl_urls");
		String temp = verCtrlUrls.getString("https_ver_ctrl");
		m_listVerCtrlUrls.add(temp);
		temp = verCtrlUrls.getString("https_backup_ver_ctrl");
		m_listVerCtrlUrls.add(temp);
		temp = verCtrlUrls.getString("http_ver_ctrl");
		m_listVerCtrlUrls.add(temp);
		temp = verCtrlUrls.getString("http_backup_ver_ctrl");
		m_listVerCtrlUrls.add(temp);
	}

	/**
	 * Walks the JSON in two passes. The first finds the versions entry whose channel_id equals
	 * m_appChannelID, stores its base URLs and picks the area whose ids hold m_areaID to set
	 * m_mustVersionName. The second finds that version in the channel's pack_info to set the
	 * package URL, size and MD5. Returns 1 when the target is newer and storage is usable and -7
	 * when it is newer but storage is not. Returns 0 when the target is not newer or the channel
	 * is absent from either array, -5 for an unknown area, an unknown version or a missing base
	 * URL, and -6 for missing or mistyped keys.
	 */
	private static int parseVerCtrl(JSONObject httpRetJson)
	{
		try {
			// Both arrays are read up front, so a reply without packages fails with -6 even when
			// the channel is absent from versions.
			JSONArray versions = httpRetJson.getJSONArray("versions");
			JSONArray packages = httpRetJson.getJSONArray("packages");

			//Deal with the versions array
			for (int i = 0; i < versions.length(); ++i) {
				JSONObject version = versions.getJSONObject(i);
				String channelId = version.getString("channel_id");
				// Channel ids are compared as exact, case-sensitive text.
				if (channelId.equals(m_appChannelID)) {
					m_pacBaseUrl = version.getString("base_url");
					m_pacBaseUrlBak  = version.getString("backup_base_url");

					JSONArray areas = version.getJSONArray("areas");
					for (int j = 0; j < areas.length(); ++j) {
						JSONObject area = areas.getJSONObject(j);
						Object objAreaId = area.get("ids");
						// isNull is true for an absent key or a JSON null. Without both
						// from_versions and to_versions, the target is simply the open or test
						// version chosen by getMustVersion.
						if(area.isNull("from_versions") || area.isNull("to_versions")) {
							getLogger().debug("fromversion and toversion is not set");
							// ids may be a single number or string, compared by its text, or an
							// array of ids; any other type never matches.
							if (objAreaId instanceof Integer || objAreaId instanceof String) {
								if (objAreaId.toString().equals(m_areaID)) {
									m_openVersionName = area.getString("open_version");
									m_testVersionName = area.getString("test_version");
									m_mustVersionName = getMustVersion();
									EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
									break;
								}
							} else if (objAreaId instanceof JSONArray) {
								List<String> idList = jsonArrToList((JSONArray) objAreaId);
								if (idList.contains(m_areaID)) {
									m_openVersionName = area.getString("open_version");
									m_testVersionName = area.getString("test_version");
									m_mustVersionName = getMustVersion();
									EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
									break;
								}
							}
						} else {

							Object objfromversions = area.get("from_versions");
							Object objendversions = area.get("to_versions");
							if (objAreaId instanceof Integer || objAreaId instanceof String)
							{
								if (objAreaId.toString().equals(m_areaID))
								{
									// A scalar from/to pair pins one upgrade path: with from
									// "1.0", to "1.2" and the app at 1.0, the target is 1.2, and
									// any other running version gets the open or test version. The
									// pinned branch leaves m_openVersionName and m_testVersionName
									// as they were.
									if ((objfromversions instanceof Integer || objfromversions instanceof String)
											&& (objendversions instanceof Integer || objendversions instanceof String))
									{
										String strFromVersion = objfromversions.toString();
										String strToVersion = objendversions.toString();
										if (strFromVersion.equals(m_versionName)) {
											m_mustVersionName = strToVersion;
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										} else {
											getLogger().debug("Specified version update is did not work");
											m_openVersionName = area.getString("open_version");
											m_testVersionName = area.getString("test_version");
											m_mustVersionName = getMustVersion();
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										}
									}
									else if (objfromversions instanceof JSONArray && objendversions instanceof JSONArray)
									{
										getLogger().debug("fromversion and toversion is array");
										List<String> fromVersionList = jsonArrToList((JSONArray) objfromversions);
										List<String> endVersionList = jsonArrToList((JSONArray) objendversions);
										// The arrays are used only when both are non-empty and
										// equally long. The open or test version is set first as a
										// default and replaced by to[k] for the first k whose
										// from[k] equals the running version: from ["1.0","1.1"]
										// and to ["1.5","1.6"] with the app at 1.1 give 1.6.
										if(fromVersionList.size() != 0 && endVersionList.size() != 0 && fromVersionList.size() == endVersionList.size())
										{
											m_openVersionName = area.getString("open_version");
											m_testVersionName = area.getString("test_version");
											m_mustVersionName = getMustVersion();
											for(int k = 0; k < fromVersionList.size(); k++)
											{
												String strFromVersion = fromVersionList.get(k);
												String strToVersion = endVersionList.get(k);
												if(strFromVersion.equals(m_versionName))
												{
													getLogger().debug("strFromVersion :" + strFromVersion);
													m_mustVersionName = strToVersion;
													getLogger().debug("mustVersion :" + m_mustVersionName);
													break;
												}
											}
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										}
										else {
											getLogger().debug("Specified version update is did not work");
											m_openVersionName = area.getString("open_version");
											m_testVersionName = area.getString("test_version");
											m_mustVersionName = getMustVersion();
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										}

									}
									else
									{
										// Mixed forms, such as a string from with an array to,
										// fall back to the open or test version.
										getLogger().debug("Specified version update is did not work");
										m_openVersionName = area.getString("open_version");
										m_testVersionName = area.getString("test_version");
										m_mustVersionName = getMustVersion();
										EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
										break;
									}
								}
							}
							else if (objAreaId instanceof JSONArray)
							{
								// Same rules as the scalar-id branch, applied when ids is an array
								// that contains m_areaID.
								List<String> idList = jsonArrToList((JSONArray) objAreaId);
								if (idList.contains(m_areaID))
								{
									if ((objfromversions instanceof Integer || objfromversions instanceof String)
											&& (objendversions instanceof Integer || objendversions instanceof String))
									{
										String strFromVersion = objfromversions.toString();
										String strToVersion = objendversions.toString();
										if (strFromVersion.equals(m_versionName)) {
											m_mustVersionName = strToVersion;
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										} else {
											getLogger().debug("Specified version update is did not work");
											m_openVersionName = area.getString("open_version");
											m_testVersionName = area.getString("test_version");
											m_mustVersionName = getMustVersion();
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										}
									}
									else if (objfromversions instanceof JSONArray && objendversions instanceof JSONArray)
									{
										getLogger().debug("fromversion and toversion is array");
										List<String> fromVersionList = jsonArrToList((JSONArray) objfromversions);
										List<String> endVersionList = jsonArrToList((JSONArray) objendversions);
										if(fromVersionList.size() != 0 && endVersionList.size() != 0 && fromVersionList.size() == endVersionList.size())
										{
											m_openVersionName = area.getString("open_version");
											m_testVersionName = area.getString("test_version");
											m_mustVersionName = getMustVersion();
											for(int k = 0; k < fromVersionList.size(); k++)
											{
												String strFromVersion = fromVersionList.get(k);
												String strToVersion = endVersionList.get(k);
												if(strFromVersion.equals(m_versionName))
												{
													getLogger().debug("strFromVersion :" + strFromVersion);
													m_mustVersionName = strToVersion;
													getLogger().debug("mustVersion :" + m_mustVersionName);
													break;
												}
											}
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										}
										else {
											getLogger().debug("Specified version update is did not work");
											m_openVersionName = area.getString("open_version");
											m_testVersionName = area.getString("test_version");
											m_mustVersionName = getMustVersion();
											EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
											break;
										}

									}
									else
									{
										getLogger().debug("Specified version update is did not work");
										m_openVersionName = area.getString("open_version");
										m_testVersionName = area.getString("test_version");
										m_mustVersionName = getMustVersion();
										EventSubmit.getInstance().setAPKTargetVersion(m_mustVersionName);
										break;
									}
								}
							}
						}

						// Reached only when this area did not match, because every match breaks
						// out above; after the last area it means that no area fits, giving -5.
						if (j == areas.length() - 1)
						{
							EventSubmit.getInstance().sendReport("12", "99", "02", "01", "parseVerCtrl failed: not found areaID");
							getLogger().error("parseVerCtrl failed: [not found areaID " + m_areaID + " in areas]");
							return -5;
						}
					}
					// Once the matching channel entry is handled, no later versions entry is
					// examined.
					break;
				} else {
					// A channel missing from versions counts as no update (0) rather than as an
					// error.
					if (i == versions.length() - 1) {
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "parseVerCtrl failed: not found channelID in versions");
						getLogger().error("parseVerCtrl failed: [not found channelID " + m_appChannelID + " in versions]");
						return 0;
					}
				}
			}


			//Deal with the packages array
			for( int i = 0; i < packages.length(); ++i )
			{
				// Only the first packages entry with this channel is searched.
				JSONObject pack = packages.getJSONObject(i);
				String channelId = pack.getString("channel_id");
				if( channelId.equals(m_appChannelID) )
				{
					JSONArray pack_info = pack.getJSONArray("pack_info");
					for(int j = 0; j < pack_info.length(); ++j)
					{
						JSONObject info = pack_info.getJSONObject(j);
						String versionName = info.getString("version_name");
						// The package for m_mustVersionName must exist; reaching the last
						// pack_info entry without it returns -5.
						if( versionName.equals(m_mustVersionName) )
						{
							m_pakUrl = info.getString("install_package_url");
							// CheckDownloadUrl can pause this thread for 1.2 s and may switch to
							// the backup base during that time.
							if (0 != CheckDownloadUrl(m_pakUrl))
							{
								getLogger().error("m_pacBaseUrl empty");
								return -5;
							}
							// m_pakSize feeds the space check and progress of the V2 download, and
							// m_pakMd5 is what checkAndInstallV2 compares against.
							m_pakSize = info.getLong("install_package_size");
							m_pakMd5 = info.getString("install_package_md5");
							break;
						}
						else
						{
							if( j == pack_info.length() - 1 )
							{
								EventSubmit.getInstance().sendReport("12", "99", "02", "01", "parseVerCtrl failed: not found versionName");
								getLogger().error("parseVerCtrl failed: [not found versionName " + m_mustVersionName + " in pack_info]");
								return -5;
							}
						}
					}
					break;
				}
				else
				{
					if( i == packages.length() - 1 )
					{
						EventSubmit.getInstance().sendReport("12", "99", "02", "01", "parseVerCtrl failed: not found channelID in packages");
						getLogger().error("parseVerCtrl failed: [not found channelID " + m_appChannelID + " in packages]");
						// A channel missing from packages also counts as no update.
						return 0;
					}
				}
			}
		}
		catch (JSONException e)
		{
			// Any missing key or wrong type anywhere above ends here with -6, after fields set
			// before the failure have already been written.
			EventSubmit.getInstance().sendReport("12", "99", "02", "01", "parseVerCtrl JSONException");
			getLogger().error("parseVerCtrl JSONException: "+e );
			return -6;
		}
		getLogger().debug(
				"parseVerCtrl : m_mustVersionName=[" + m_mustVersionName+"]\r\n"+
						"m_pakUrl=[" + m_pakUrl+"]\r\n"+
						"m_pakSize=[" + m_pakSize+"]\r\n"+
						"m_pakMd5=[" + m_pakMd5+"]\r\n"+
						"m_areaID=[" + m_areaID+"]\r\n"
		);
		// true means the target has a different number of parts or is higher: running 1.2.0 with
		// target 1.3.0 goes on to the storage check.
		if(compareVersion(m_versionName, m_mustVersionName))
		{
			//判断sd卡并进行下载

			boolean hasSDCard = CommonUtility.getSdcardWriteAuthority(appContext);
			// A getSDCardInfo result of 0 or less, or no write permission, turns a needed update
			// into -7.
			if (CommonUtility.getSDCardInfo() > 0
					&& hasSDCard)
			{
				EventSubmit.getInstance().sendReport("12", "02", "00", "04"); //需要更新
				return 1;
			}
			else
			{
				// need update, but not has sd card
				return -7;
			}

		}
		else
		{
			EventSubmit.getInstance().sendReport("12", "02", "00", "03"); //不需要更新
			//no need update
			return 0;
		}
	}

	/**
	 * Sends the same form as the V1 asynchronous query on the calling thread through Apache
	 * HttpClient. Maps the reply to 0 (no update), 2 (optional), 1 (forced), 3 (bad rcode or HTTP
	 * status), 4 (I/O failure, timeouts included) or 5 (malformed JSON). Unlike the asynchronous
	 * version, it leaves the storage check to InitUpgradeSync and does not set m_pakSize.
	 */
	private static int getUpdateInfoSync(int timeoutMS) {
		int timeout;
		// Timeout examples: 0 or less becomes 2000 ms, 15000 becomes 10000, and 5000 stays 5000.
		if (timeoutMS <= 0)
			timeout = 2000;
		else if (timeoutMS > 10000)
			timeout = 10000;
		else
			timeout = timeoutMS;
		int retValue = 0;
		HttpClient client = new DefaultHttpClient();
		// The same value is used for the socket read timeout and the connect timeout.
		client.getParams().setParameter("http.socket.timeout",
				timeout);// 设置超时时间
		client.getParams().setParameter(
				"http.connection.timeout", timeout);
		client.getParams().setParameter(
				"http.connection-manager.timeout", 0L);
		HttpPost post = new HttpPost(
				"http://mobileupdate.example/update/query");
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>(1);
			data.add(new BasicNameValuePair("gameid", m_appID.toString()));
			data.add(new BasicNameValuePair("versionName", m_versionName));
			data.add(new BasicNameValuePair("versionCode", m_versionCode
					.toString()));
			data.add(new BasicNameValuePair("channel", m_appChannelID));
			if (null != m_promoterID) {
				data.add(new BasicNameValuePair("promoter_id", m_promoterID));
			}
			if (null != appContext) {
				String uniqueStr = CommonUtility.getDeviceId(appContext);
				data.add(new BasicNameValuePair("uniqueId", uniqueStr));
			}
			data.add(new BasicNameValuePair("platform", "0"));
			post.setEntity(new UrlEncodedFormEntity(data));
			EventSubmit.getInstance().sendReport("12", "02", "00", "02"); // 上报请求下载升级包
			HttpResponse response = client.execute(post);
			// Only status 200 is parsed; every other status gives 3.
			if (response.getStatusLine().getStatusCode() == 200) {
				String httpRetString = EntityUtils.toString(response
						.getEntity());
				getLogger().debug("Response:" + httpRetString);
				JSONObject httpRetJson = new JSONObject(httpRetString);
				updateData.setRetCode(httpRetJson.getInt("rcode"));
				updateData.setRetDesc(httpRetJson.getString("rdesc"));
				EventSubmit.getInstance().setStrHttpResCode(updateData.getRetCode().toString());
				if (updateData.getRetCode() == 0) {
					JSONObject dataJson = httpRetJson.getJSONObject("data");
					updateData.setNeedUpdate(dataJson.getInt("needUpdate"));
					updateData.setForceUpdate(dataJson.getInt("isForce"));
					updateData
							.setLastVersion(dataJson.getString("latestVersion"));
					updateData.setDownloadUrl(dataJson.getString("downloadUrl"));
					updateData.setMd5String(dataJson.getString("md5"));
					EventSubmit.getInstance().setAPKTargetVersion(updateData.getLastVersion());
					if (updateData.getNeedUpdate() == 0) {
						EventSubmit.getInstance().sendReport("12", "02", "00", "03"); // 上报刷量检测完成,不需要更新
						updateData.setFileSize(0);
						retValue = 0;
						getLogger().debug(
								"getUpdateInfoSync : return 0:[No Update]");
					} else {
						updateData.setFileSize(dataJson.getInt("size"));
						EventSubmit.getInstance().sendReport("12", "02", "00", "04");	// 上报刷量检测完成,需要更新
						if (updateData.getForceUpdate() == 0) {
							retValue = 2;
							getLogger()
									.debug("getUpdateInfoSync : return 2:[Not Force Update]");
							getLogger().debug(
									"Not Force Update: download url:["
											+ updateData.getDownloadUrl() + "]");
						} else {
							retValue = 1;
							getLogger()
									.debug("getUpdateInfoSync : return 1:[Force Update]");
							getLogger().debug(
									"Force Update: download url:["
											+ updateData.getDownloadUrl() + "]");
						}
					}
				} else {
					EventSubmit.getInstance().sendReport("12", "99", "02", "03");	//上报升级接口协议处理
					retValue = 3;
					getLogger().error(
							"getUpdateInfoSync : return 3:[Upgrade Interface return:"
									+ updateData.getRetCode() + "]");
				}
			} else {
				EventSubmit.getInstance().sendReport("12", "99", "02", "01", "HttpStatusCodeError:"+ response.getStatusLine().getStatusCode());	//上报获取升级接口的http错误
				retValue = 3;
				getLogger().error(
						"getUpdateInfoSync : return 3:[Http Status Code:"
								+ response.getStatusLine().getStatusCode()
								+ "]");
			}

		} catch (IOException e) {
			// IOException covers connection failures and timeouts as well as a failed body read,
			// all mapped to 4.
			retValue = 4;
			EventSubmit.getInstance().sendReport("12", "99", "02", "01", "IOException:"+ e.getMessage()); //上报获取升级接口的http错误
			getLogger().error(
					"getUpdateInfoSync : return 4:[Error Msg:" + e.getMessage()
							+ "]");
		} catch (JSONException e) {
			retValue = 5;
			EventSubmit.getInstance().sendReport("12", "99", "02", "01", "JSONException:"+e.getMessage());
			getLogger().error(
					"getUpdateInfoSync : return 5:[Error Msg:" + e.getMessage()
							+ "]");
		}

		return retValue;
	}

	/**
	 * Synchronous V2 fetch: GETs m_verCtrlUrlUse on the calling thread and returns parseVerCtrl's
	 * code, -2 for a non-2xx status, -3 for an I/O failure or timeout, or -4 for a body that is
	 * not JSON.
	 */
	private static int getVerCtrlInfo(int timeoutMS) {
		int timeout;
		int count = m_listVerCtrlUrls.size();
		// Per-URL timeout as in getUpdateInfoAsync: 5000 ms over 2 URLs gives 2500 ms, and with no
		// URLs the whole value is clamped into 1000..3000.
		if(count > 0)
			timeoutMS = timeoutMS/count;

		if(timeoutMS < 1000)
			timeout = 1000;
		else if(timeoutMS > 3000)
			timeout = 3000;
		else
			timeout = timeoutMS;

		String strUrl = m_verCtrlUrlUse;
		try {
			OkHttpClient client = getClientInstance().newBuilder()
					.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(timeout, TimeUnit.MILLISECONDS)
					.writeTimeout(timeout, TimeUnit.MILLISECONDS).build();			Request request = new Request.Builder().url(strUrl).get().build();
			EventSubmit.getInstance().sendReport("12", "02", "00", "02"); // 上报请求下载升级包
			getLogger().debug("getUpdateInfoSync, url: " + strUrl);
			// execute blocks until the response headers arrive or the timeout expires.
			Response response = client.newCall(request).execute();
			int nCode = response.code();
			if (response.isSuccessful()) {
				return parseVerCtrl(new JSONObject(response.body().string()));
			} else {
				EventSubmit.getInstance().setServerIP(strUrl);
				EventSubmit.getInstance().setStrHttpResCode(String.valueOf(nCode));
				EventSubmit.getInstance().sendReport("12", "99", "02", "03"); //上报升级接口协议处理
				getLogger().error("getUpdateInfoSync response bad code: " + nCode);
				return -2;
			}

		} catch (IOException e) {
			EventSubmit.getInstance().setServerIP(strUrl);
			EventSubmit.getInstance().sendReport("12", "99", "02", "02", "IOException:" + e.getMessage()); //上报获取版本控制信息错误
			getLogger().error("getUpdateInfoSync IOException: " + e.getMessage());
			return -3;
		} catch (JSONException e) {
			EventSubmit.getInstance().sendReport("12", "99", "02", "01", "getUpdateInfoSync JSONException");
			getLogger().error("getUpdateInfoSync JSONException: " + e.getMessage());
			return -4;
		}
	}


    /**
     * Delegates to CommonUtility with the context from the latest init or auto-update call.
     */
    public static boolean checkWriteSdcard() {
        return CommonUtility.getSdcardWriteAuthority(appContext);
    }

    /**
     * The flag reads inverted: false verifies the MD5 before installing, and true installs at
     * once; every call in this class passes false.
     */
    private static void checkAndInstall(boolean md5check) {
        if (1 == nUpdateModel) {
            checkAndInstallV1(md5check);
        } else if (2 == nUpdateModel) {
            checkAndInstallV2(md5check);
        }
    }

    /**
     * Rebuilds the path that startUpdateV2 used and compares the file's MD5 with m_pakMd5. A match
     * installs; a mismatch reports both values and deletes the file, so the next startUpdate
     * starts from scratch. A read failure goes to onError.
     */
    private static void checkAndInstallV2(boolean md5check) {
        String filePath = CommonUtility.getStoreageDir(appContext);
        String apkName = m_appName + "_" + m_mustVersionName + ".apk";
        String apkFilePath = filePath + apkName;

        if (md5check) {
            CommonUtility.install(appContext, apkFilePath);
        } else {
            // Check MD5
            try {
                myCallback.onMD5CheckStart();
                String fileMD5 = CommonUtility.fileMD5(apkFilePath);
                // The case-insensitive comparison accepts hex digests in either letter case.
                if (0 == fileMD5.compareToIgnoreCase(m_pakMd5)) {
                    myCallback.onMD5CheckFinish(true, "check files MD5 succeed");
                    CommonUtility.install(appContext, apkFilePath);
                } else {
                    EventSubmit.getInstance().sendReport("12", "99", "04", "01", "MD5_OK["+m_pakMd5+"],MD5_NOK["+fileMD5+"]");
                    myCallback.onMD5CheckFinish(false, "check files MD5 failed");

                    File file = new File(apkFilePath);
                    // onError is raised only when the mismatching file cannot be deleted; a
                    // successful delete leaves onMD5CheckFinish(false) as the only signal.
                    if (!file.delete()) {
                        myCallback
                                .onError("check files MD5 failed , delete files failed");
                    }
                }

            } catch (IOException e) {
                myCallback.onError("check files MD5 read file failed");
            }
        }
    }

    /**
     * V1 counterpart, using updateData's version and MD5 and the underscore-free file name.
     */
    private static void checkAndInstallV1(boolean md5check) {
        String filePath = CommonUtility.getStoreageDir(appContext);
        String apkName = m_appName + updateData.getLastVersion() + ".apk";
        String apkFilePath = filePath + apkName;

        if (md5check) {
            CommonUtility.install(appContext, apkFilePath);
        } else {
            // Check MD5
            try {
                myCallback.onMD5CheckStart();
                String fileMD5 = CommonUtility.fileMD5(apkFilePath);
                if (0 == fileMD5.compareToIgnoreCase(updateData.getMd5String())) {
                    myCallback.onMD5CheckFinish(true, "check files MD5 succeed");
                    CommonUtility.install(appContext, apkFilePath);
                } else {
                    EventSubmit.getInstance().sendReport("12", "99", "04", "01", "MD5_OK["+updateData.getMd5String()+"],MD5_NOK["+fileMD5+"]"); // 上报md5校验不一致
                    myCallback.onMD5CheckFinish(false, "check files MD5 failed");

                    File file = new File(apkFilePath);
                    if (!file.delete()) {
                        myCallback
                                .onError("check files MD5 failed , delete files failed");
                    }
                }

            } catch (IOException e) {
                myCallback.onError("check files MD5 read file failed");
            }
        }
    }



    /**
     * Lazily created log4j logger shared by every method, including the callbacks that run on
     * other threads.
     */
    public static Logger getLogger() {
        if (null == myLog)
            myLog = Logger.getLogger(UpgradeUtility.class);
        return myLog;
    }

	/**
	 * These getters return what the latest init stored and give null before any init.
	 */
	public static String getAppName() {
		return m_appName;
	}

    public static String getVersionName() {
		return m_versionName;
	}

    public static Integer getVersionCode() {
		return m_versionCode;
	}

    public static String getAppChannelID() {
		return m_appChannelID;
	}

    public static String getAppID() {
		return m_appID;
	}

    /**
     * Returns the live V1 result object rather than a copy, so callers see later queries' values.
     */
    public static UpgradeData getUpdateRet() {
		return updateData;
	}

    /**
     * V2 automatic flow; AutoUpdateOp uses a fixed 3000 ms budget, and with no network only the
     * dialog is shown.
     */
    public static void startAutoUpdate(Context context,String areaId) {
		appContext = context;
		m_networkStates = CommonUtility.isNetworkAvailable(appContext);
		if (m_networkStates == 0) {
			showNetworkDlg(appContext, m_networkStates);
		} else {
			AutoUpdateOp(appContext,areaId, m_networkStates);
		}
	}
    /**
     * V1 automatic flow without a timeout; with no network only the dialog is shown.
     */
    public static void startAutoUpdate(Context context) {
		appContext = context;
		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);

		if (myNetworkStates == 0) {
			showNetworkDlg(appContext, myNetworkStates);
		} else {
			AutoUpdateOp(appContext, myNetworkStates);
		}
	}



	/**
	 * Builds an alert that the back key cannot dismiss, with one button whose listener is empty,
	 * so pressing it only closes the dialog; the context must be able to host a dialog, such as an
	 * Activity.
	 */
	private static void showNetworkDlg(Context appContext, int state) {
		if (state == 0) {
			new AlertDialog.Builder(appContext)
					.setTitle("网络不可用")
					.setMessage("请重新连接你的网络")
					.setCancelable(false)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Ensures both HttpUtils objects exist, then starts the V1 asynchronous init with an
	 * AutoUpgradeCallback.
	 */
	private static void AutoUpdateOp(Context context, int state) {

		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
        // The callback receives the context, the shared instance and the network state measured by
        // the caller.
        UpgradeUtility.InitUpgradeAsync(context, new AutoUpgradeCallback(context, sm_update, state));


	}

	/**
	 * V2 variant with a fixed 3000 ms probe and fetch budget.
	 */
	private static void AutoUpdateOp(Context context,String areaId, int state) {

		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
        UpgradeUtility.InitUpgradeAsync(context, 3000, areaId, new AutoUpgradeCallback(context, sm_update, state));

	}
	/**
	 * V1 variant passing timeout to the timed InitUpgradeAsync overload.
	 */
	private static void AutoUpdateOp(Context context, int state, int timeout) {

		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		UpgradeUtility.InitUpgradeAsync(context, new AutoUpgradeCallback(context, sm_update, state), timeout);


	}
	/**
	 * V2 variant with a fixed 4000 ms probe budget; timeout goes to the five-argument
	 * InitUpgradeAsync.
	 */
	private static void AutoUpdateOp(Context context, int state, int timeout, String areaId) {

		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		UpgradeUtility.InitUpgradeAsync(context, 4000, areaId, new AutoUpgradeCallback(context, sm_update, state), timeout);

	}
	private static void exit(int i) {
	}

}
