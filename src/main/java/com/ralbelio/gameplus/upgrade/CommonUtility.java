/*
 * Static helpers for an APK self-update flow: MD5 hashing of files and strings, device
 * identification, network-type and storage checks, and launching the system package installer.
 * install() stores the APK path in sm_strApkFilePath, and each installer path reads it from there.
 * On API 26+ the install may go through the unknown-sources settings screen, which needs
 * setMainActivity to have been called beforehand. The result of that screen must be forwarded to
 * onActivityResult so the install can resume. IMEI and Android ID are cached in static fields
 * after the first successful lookup, and the log4j logger is created lazily on first use.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * 公共工具类
 */
public class CommonUtility {
    /**
     * Created on first use by getLogger(); always read it through that method, not directly.
     */
    private static Logger myLog = null;
    /**
     * Cache for getImei; an empty value is not treated as cached, so the lookup is retried on the
     * next call.
     */
    public static String strImei = null;
    public static String strAndroidID = null;
    /**
     * APK path set by install() and read later by androidNougatInstall and androidDefaultInstall,
     * including when they are reached from onActivityResult after the settings screen returns.
     */
    static String sm_strApkFilePath;

    /**
     * Streams the file through a DigestInputStream with a 256 KB buffer and returns the
     * 32-character lowercase hex MD5. A missing or unreadable file throws IOException to the
     * caller; an unavailable MD5 algorithm is only logged and null is returned.
     */
    public static String fileMD5(String path) throws IOException {
        MessageDigest digest = null;
        FileInputStream in = null;
        DigestInputStream din = null;
        String strRet = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            din = new DigestInputStream(in, digest);
            byte[] buffer = new byte[256 * 1024];
            while (din.read(buffer) > 0) ;
            digest = din.getMessageDigest();
            byte[] md5Byte = digest.digest();
            strRet = byteArrayToHex(md5Byte);
            getLogger().debug("fileMD5 Gen OK:[" + strRet + "]");
        } catch (NoSuchAlgorithmException ex) {
            getLogger().error("fileMD5 Gen Fail:[No Such Algorithm Exception:" + ex.getMessage() + "]");
        } finally {
            if (din != null) {
                din.close();
            }
            if (in != null) {
                in.close();
            }
        }

        return strRet;
    }

    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII text can give
     * different hashes under different default charsets. A null argument throws
     * NullPointerException.
     */
    public static String stringMD5(String strText) {
        MessageDigest digest = null;
        String strRet = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(strText.getBytes());
            byte[] md5Byte = digest.digest();
            strRet = byteArrayToHex(md5Byte);
        } catch (NoSuchAlgorithmException ex) {
            getLogger().error("stringMD5 Gen Fail:[No Such Algorithm Exception:" + ex.getMessage() + "]");
        }

        return strRet;
    }

    /**
     * Masking with 255 turns a signed byte into 0..255 before formatting; for example, byte -1
     * becomes 255 and prints "ff", and byte 10 prints "a".
     */
    public static String byteArrayToHex(byte[] byteArray) {
        String md5StrBuff = "";
        for (int i = 0; i < byteArray.length; i++) {
            // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
            String strTemp = Integer.toHexString(byteArray[i] & 255);
            // Single-digit values get a leading zero, so 10 gives "0a" and every byte contributes
            // two characters.
            if (strTemp.length() == 1) {
                md5StrBuff += "0" + strTemp;
            } else {
                md5StrBuff += strTemp;
            }
            if (i < byteArray.length - 1) {
                md5StrBuff = "" + md5StrBuff;
            }
        }
        return md5StrBuff;
    }

    static final int INSTALL_PACKAGES_REQUESTCODE = 102385;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult reacts only to this
     * code.
     */
    static final int GET_UNKNOWN_APP_SOURCES = 195462;

    /**
     * 安装apk
     */
    public static boolean install(Context ctx,String strApkFilePath) {
        getLogger().debug("into package install.");
        EventSubmit.getInstance().sendReport("12", "02", "00", "08");

        // Must be stored before any installer path runs, since those methods take the path from
        // this field rather than from a parameter.
        sm_strApkFilePath = strApkFilePath;

        File targetFile = new File(sm_strApkFilePath);
        if (!(targetFile.exists() && targetFile.isFile() && 0 < targetFile.length())) {
            getLogger().error("install Fail:[File Error]");
            return false;
        }
        getLogger().debug("apk file is valid.");

        // Makes the file world-readable so an installer running in another process can open it; a
        // failed exec is only printed and the install continues.
        String command = "chmod 644 " + targetFile.getPath();
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

        getLogger().debug("android os version: " + Build.VERSION.SDK_INT);
        int targetSdkVersion = ctx.getApplicationInfo().targetSdkVersion;
        getLogger().debug("targert version: " + targetSdkVersion);
        // Both the device SDK and the app's target SDK must reach 26 (or 24 for the next branch),
        // because the platform enforces these install rules only when both sides are at that
        // level.
        if (Build.VERSION.SDK_INT >= 26 && targetSdkVersion >= 26) {
            getLogger().debug("into androidOreoCheckPermissonAndInstall");
            androidOreoCheckPermissonAndInstall(ctx);
        } else if (targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
            getLogger().debug("into androidNougatInstall");
            androidNougatInstall(ctx);
        } else {
            getLogger().debug("into androidDefaultInstall");
            androidDefaultInstall(ctx);
        }

        return true;
    }

    private static Activity sm_mainActivity = null;

    /**
     * Must be called before an install on API 26+ needs permission; without it, the settings
     * screen is never opened and the install silently stops.
     */
    protected static void setMainActivity(Activity activity) {
        sm_mainActivity = activity;
    }

    /**
     * If the app may already request package installs, it installs straight away through the
     * content-URI path. Otherwise it opens this app's unknown-sources settings page for a result,
     * and the flow then continues in onActivityResult.
     */
    public static void androidOreoCheckPermissonAndInstall(Context ctx) {
        int targetSdkVersion = ctx.getApplicationInfo().targetSdkVersion;
        getLogger().debug("android target version is: " + targetSdkVersion);

        if (targetSdkVersion >= 26 && ctx.getPackageManager().canRequestPackageInstalls()) {
            getLogger().debug("have the install permission");
            androidNougatInstall(ctx);
        } else {
            getLogger().debug("开始设置未知来源应用安装权限。");

            Uri packageUri = Uri.parse("package:" + ctx.getPackageName());
            Intent selfPermissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);

            try {
                if (null != sm_mainActivity) {
                    sm_mainActivity.startActivityForResult(selfPermissionIntent, GET_UNKNOWN_APP_SOURCES);
                    getLogger().debug("设置未知来源应用安装权限调用完毕。");
                }else{
                    getLogger().debug("main activity is null, invalid param.");
                }
            } catch (Exception ex) {
                getLogger().debug(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public static void androidDefaultInstall(Context ctx) {
        final Intent intent = new Intent();
        intent.setDataAndType(Uri.fromFile(new File(sm_strApkFilePath)), "application/vnd.android.package-archive");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("return-data", false);

        // The intent is pinned to the stock installer activity only when that activity resolves
        // and is exported; otherwise the system picks whichever app handles the APK MIME type.
        if (checkSystemInstallerExported(ctx)) {
            getLogger().debug("checkInstallerExist ok");
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        }

        try {
            ctx.startActivity(intent);
            getLogger().debug("start androidDefaultInstall");
        } catch (Exception ex) {
            getLogger().debug(ex.getMessage());
        }
    }

    /**
     * 兼容 Android 7.0 及以上的安装方式
     */
    public static void androidNougatInstall(Context ctx) {
        File targetFile = new File(sm_strApkFilePath);
        final Intent intent = new Intent();
        Uri fileUri = null;
        String strUriName = TextUtils.concat(ctx.getPackageName(), ".update.fileprovider").toString();
        getLogger().debug("current uri name is : " + strUriName);
        try {
            fileUri = FileProvider.getUriForFile(ctx, strUriName, targetFile);
        } catch (Exception ex) {
            getLogger().debug(ex.getMessage());
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content Uri, which it could not access with
        // only a file path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        intent.putExtra("return-data", false);

        if (checkSystemInstallerExported(ctx)) {
            getLogger().debug("checkInstallerExist ok");
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        }

        try {
            ctx.startActivity(intent);
            getLogger().debug("start androidNougatInstall");
        } catch (Exception e) {
					e.printStackTrace();
        }
    }

    /**
     * Resolves an explicit component intent and returns true only if the activity exists and is
     * exported. A missing activity, or one that is not exported, returns false.
     */
    private static boolean checkSystemInstallerExported(Context ctx) {
        Intent testIntent = new Intent();
        testIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        boolean installerExist = false;
        PackageManager pm = ctx.getPackageManager();
        ResolveInfo resolveinfo = pm.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null != resolveinfo) {
            installerExist = resolveinfo.activityInfo.exported;
        }
        getLogger().debug("checkSystemInstallerExported exported: " + installerExist);
        return installerExist;
    }

    /**
     * On RESULT_OK it installs from the stored path. Any other result re-runs the permission
     * check: that installs if permission was granted anyway, or reopens the settings screen, so
     * the user keeps being sent back until they grant it.
     */
    protected static void onActivityResult(Context ctx,int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            getLogger().debug("onActivityResult code: " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                androidNougatInstall(ctx);
            } else {
                androidOreoCheckPermissonAndInstall(ctx);
            }
        }
    }

    public static int getAndroidVersion(){
        return android.os.Build.VERSION.SDK_INT;
    }
    /**
     * 检测当的网络状态
     */
    public static int isNetworkAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // TelephonyManager is used only here, to classify the radio technology behind a
                // mobile connection.
                int type = tm.getNetworkType();
                System.out.println("网络类型: type:" + type);
                switch (type) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信的2g
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 移动和联通的2g
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 联通的2g
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 移动和联通的2g
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // CDMA
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // EV-DO Rev.B
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // eHRPD
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 移动和联通的3g
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 移动和联通的3g
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 移动和联通的3g
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 2;
                    default:
                        return 3;
                }

            }
        } else {
            return 0;
        }
        return 0;
    }

    /***
     * 获取SD卡存储路径
     *
     * @param context 上下文
     */
    public static String getStoreageDir(Context context) {
        String strStoreageDir = "";
        try {
            strStoreageDir = context.getExternalFilesDir(null).getAbsolutePath();
            strStoreageDir += File.separator + "GAPKUpdateService" + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strStoreageDir;
    }

    /***
     * 获取SD卡存储路径
     */
    public static String getStoreageDir() {
        String strStoreageDir = "";
        strStoreageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "GAPKUpdateService" + File.separator;
        return strStoreageDir;
    }

    /**
     * Returns free bytes on external storage as free blocks times block size; for example, 1000
     * free blocks of 4096 bytes give 4,096,000. It returns 0 when storage is not mounted.
     */
    public static long getSDCardInfo() {
        long lRet = 0;
        long allBlocks = 0;
        long blockSize = 0;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            blockSize = sf.getBlockSize();
            allBlocks = sf.getFreeBlocks();
        } else {
            getLogger().debug("getExternalStorageState not mounted!");
        }
        // 可用的存储空间
        lRet = (allBlocks * blockSize);
        if (lRet <= 0) {
            getLogger().debug("getSDCardInfo return false!");
        }
        return lRet;
    }

    /**
     * Returns 0 both for a missing path and for an empty file, so callers cannot tell these two
     * cases apart.
     */
    public static long getFileLen(String strFileName) {
        File file = new File(strFileName);
        if (file.isFile() && file.exists()) {
            return file.length();
        }

        return 0;
    }

    /**
     * Compares a partial download with its expected size. For example, with 1000 expected, a
     * 400-byte file returns 1 (resume), a 1000-byte file returns 2 (complete), and a 1200-byte
     * file is deleted and returns 0 (start over), even if the deletion fails.
     */
    public static int checkFileExits(String strFileName, long lExpectLen) {
        int iRet = 0;
        long lFileLen = getFileLen(strFileName);
        if (0 == lFileLen) {
            getLogger().debug("checkFileExits,FileLen[ " + 0
                    + " ],Return 0");
            iRet = 0;
        } else if (lFileLen > 0 && lFileLen < lExpectLen) {
            getLogger().debug("checkFileExits,FileLen["
                    + lFileLen + "],Return 1");
            iRet = 1;
        } else if (lFileLen == lExpectLen) {
            getLogger().debug("checkFileExits,FileLen["
                    + lFileLen + "],Return 2");
            iRet = 2;
        } else {
            File file = new File(strFileName);
            if (file.delete()) {
                getLogger().debug("checkFileExits,FileLen["
                        + lFileLen + "],Del OK,Return 0");
            } else {
                getLogger().debug("checkFileExits,FileLen["
                        + lFileLen + "],Del Fail,Return 0");
            }
            iRet = 0;
        }

        return iRet;
    }


    /**
     * The local strImei shadows the static cache, so the placeholder substituted here is never
     * written back into the cache. The result always has the form "<imei part>-<android id part>",
     * with a fixed placeholder standing in for either part when it is empty.
     */
    public static String getDeviceId(Context context) {
        String strImei = getImei(context);
        if (strImei == null || strImei.length() == 0) {
            strImei = "000000000000000";
        }
        String strAndroidId = getAndroidId(context);
        if (strAndroidId == null || strAndroidId.length() == 0) {
            strAndroidId = "0000000000000000";
        }
        String strRet = strImei + "-" + strAndroidId;
        getLogger().debug("CommonUtility getDeviceId:[" + strRet + "]");
        return strRet;
    }

    /***
     * 检测是否有SDCard存储权限
     *
     * @param context 上下文
     */
    public static boolean getSdcardWriteAuthority(Context context) {
        String strStoreageDir;
        boolean bRet = false;
        try {
            strStoreageDir = context.getExternalFilesDir(null).getAbsolutePath();
            strStoreageDir += File.separator + "GAPKUpdateService" + File.separator;
            String strFlagFile = strStoreageDir + "write_test.flag";

            File file = new File(strStoreageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File flagFile = new File(strFlagFile);

            if (flagFile.exists()) {
                flagFile.delete();
                bRet = true;
            } else {
                bRet = flagFile.createNewFile();
                if (flagFile.exists()) {
                    flagFile.delete();
                }
            }
        } catch (Exception e) {
            System.out.println("getSdcardWriteAuthority err! " + e);
            if (!bRet) {
                getLogger().debug("getSdcardWriteAuthority return false!");
            }
        }

        return bRet;
    }

    /***
     * 检测是否有SDCard存储权限
     */
    public static boolean getSdcardWriteAuthority() {
        String strStoreageDir;
        boolean bRet = false;
        try {
            strStoreageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "GAPKUpdateService" + File.separator;
            String strFlagFile = strStoreageDir + "write_test.flag";

            File file = new File(strStoreageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File flagFile = new File(strFlagFile);

            if (flagFile.exists()) {
                flagFile.delete();
                bRet = true;
            } else {
                bRet = flagFile.createNewFile();
                if (flagFile.exists()) {
                    flagFile.delete();
                }
            }
        } catch (Exception e) {
            System.out.println("getSdcardWriteAuthority err! " + e);
            if (!bRet) {
                getLogger().debug("getSdcardWriteAuthority return false!");
            }
        }

        return bRet;
    }

    /**
     * Returns the cached IMEI when it is non-empty; otherwise it queries TelephonyManager and
     * caches the result. Exceptions, such as a missing permission, are logged and "" is stored, so
     * the next call tries again.
     */
    private static String getImei(Context context) {
        if (strImei != null && strImei.length() > 0) {
            return strImei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            strImei = tm.getDeviceId();
        } catch (Exception e) {
            getLogger().error("CommonUtility getDeviceId Exception:[" + e.getMessage() + "]");
            strImei = "";
        }

        return strImei;
    }

    /**
     * Same caching scheme as getImei, but reading Settings.Secure.ANDROID_ID; an exception leaves
     * "" so the lookup is retried later.
     */
    private static String getAndroidId(Context context) {
        if (strAndroidID != null && strAndroidID.length() > 0) {
            return strAndroidID;
        }
        try {
            strAndroidID = "";
            strAndroidID += Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            getLogger().error("CommonUtility getDeviceId Exception:[" + e.getMessage() + "]");
            strAndroidID = "";
        }
        return strAndroidID;
    }

    private static Logger getLogger() {
        if (null == myLog) {
            myLog = Logger.getLogger(CommonUtility.class);
        }
        return myLog;
    }
}
