/*
 * Shared constants: metadata key names, default service URLs, a message id, a flag-file name,
 * speed thresholds, and the platform and version strings that EventSubmit puts into every report.
 */
package com.ralbelio.gameplus.upgrade;

public class GApkUpdateConst
{
	public final static String APP_CHANNEL = "APPLICATION_CHANNEL";
	public final static String APP_KEY = "APPLICATION_KEY";
	public final static String PROMOTER_ID = "APPLICATION_PROMOTERID";
	public final static String DATA_SUBMIT_KEY = "GBASE_DATA_SUBMIT_URL";
	
	public static final String UPDATE_SERVICE_URL = "http://apk-update.example/update/query";
	/**
	 * Same literal EventSubmit falls back to when no submit URL is configured.
	 */
	public static final String EVENT_SUBMIT_URL = "http://event-report.example:8080/launchersubmit/eventInfoSubmit";
	
	public final static int MSG_RESET_DOWNLOAD_OP = 1;

	public final static String FLAG_FILE_NAME = "sgbaseUpdateTest.flag";
	
	public final static long LOW_SPEED_RESET_TIME = 10;
	public final static long MIN_PER_SECOND_SPEED = 0;
	
	public final static int DISABLE_MTNETWORK_ERR_OSVERSION = 11;

	/**
	 * Sent as sdk_version in each event report; DATA_VERSION and SDK_PLATFORM go out as dversion
	 * and platform.
	 */
	public final static String SDK_VERSION = "3.7.0.8";
	public final static String DATA_VERSION = "1";
	public final static boolean ignoreMD5Check = true;
	public final static String SDK_PLATFORM = "android";
	/**
	 * 1024 * 1024 = 1,048,576 bytes.
	 */
	public final static long MAX_LOG_FILESIZE = 1024 * 1024;

	public final static String STORAGE_DIRECTORY = "GAPKUpdateService";
}
