/*
 * Holds process-wide static settings shared by the library: report endpoints, app and game ids,
 * the log tag DurationManager logs under, and a batch size reachable through a getter and a
 * setter.
 */
package com.tellanix.ghomelog;

/**
 * 一些配置
 */

public class GalmeRaLogConfig {

    public static final String TAG = "GalmeRaLogConfig";
    /**
     * Mutable defaults; GalmeRaLog.init replaces all three report URLs with its url argument.
     */
    public static String UPLOAD_URL = "https://report.example/report/ge/app";
    public static   String UPLOAD_URL_ANR = "https://report.example/report/ge/app";
    public static String UPLOAD_ERROR_URL_PREFIX = "https://report.example/report/ge/app";
    /**
     * Filled by GalmeRaLog.init from the config map's "appId" and "gameId" entries; 0 until then.
     */
    public static int RAPP_ID = 0;
    public static int GAPP_ID = 0;
    public static boolean IS_CACHE = false;

    /**
     * sdk version
     */
    public static final String rsdk_version = "1.0.1";

    public static int MAX_REPORT_SIZE = 10;
    public final static String GPOP_LOG_FILE_NAME = "GPOPGUIDLog.txt";

    //5分钟
    public final static int MAX_REPORT_INTERVAL = 5 * 60 * 1000;

    public static String OAID_STR = "";

    public static String GPOP_UPLOAD_URL = "https://report-nh.example/report/ge/app";

    public static boolean IS_GPOP_TEST = false;

    public static int getMaxReportSize() {
        return MAX_REPORT_SIZE;
    }

    /**
     * No bounds are checked; whatever value is set is what getMaxReportSize returns.
     */
    public static void setMaxReportSize(int maxReportSize) {
        MAX_REPORT_SIZE = maxReportSize;
    }
}
