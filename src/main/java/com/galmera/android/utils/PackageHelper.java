/*
 * Checks installed packages and this app's manifest-requested permissions through PackageManager,
 * and copies an APK bundled in assets into a fresh temp file in the app cache directory. The
 * dialog resource ids set by customDialog live in static fields, so every PackageHelper instance
 * shares them, and the most recent call (directly or through the seven-argument constructor) wins.
 * Static helpers take a Context on each call, and retrieveApkFromAssets also uses its Context
 * argument rather than mContext.
 */
package com.galmera.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galmera.android.utils.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 操作APK包的帮助类
 * 
 */
public class PackageHelper {
    private static final String TAG = PackageHelper.class.getSimpleName();

    private static final String ALIPAY_PACKAGE_NAME = "com.alipay.android.app";
    private static final String ALIPAY_APP_NAME = "支付宝快捷支付服务";

    /**
     * Across this line and the next three, the eight int codes take the values 0 to 7 once each,
     * so no two compare equal.
     */
    private static final int DOWNLOAD_CONFIRM = 1, DOWNLOAD_ABORT = 2,
            DOWNLOAD_SUCCESS = 3, DOWNLOAD_FAILURE = 4;
    private static final int DETECT_SUCCESS = 0, DETECT_FAILURE = 6;
    private static final int INSTALL_RETRIEVED_APK = 5;
    private static final int NETWORK_ERROR = 7;

    private static final String TITLE = "温馨提示";

    private Context mContext;

    /**
     * Static, so it is shared by all instances; customDialog sets it to true, and nothing in this
     * class sets it back to false.
     */
    private static boolean mCustomDialog;
    private static int mStyleId;
    private static int mLayoutId;
    private static int mTitleId;
    private static int mMessageId;
    private static int mPositiveButtonId;
    private static int mNegativeButtonId;

    @SuppressWarnings("unused")
    private ProgressDialog mProgress = null;

    /**
     * Stores only the context; the static dialog settings keep whatever an earlier customDialog
     * call left.
     */
    public PackageHelper(Context c) {
        mContext = c;
    }

    /**
     * Same as the one-argument constructor, but also overwrites the static dialog ids, which
     * affects every other instance too.
     */
    public PackageHelper(Context c, int styleId, int layoutId, int titleId,
            int messageId, int positiveButtonId, int negativeButtonId) {
        mContext = c;
        customDialog(styleId, layoutId, titleId, messageId, positiveButtonId,
                negativeButtonId);
    }

    /**
     * Stores the ids exactly as given, with no check that they name real resources.
     */
    public static void customDialog(int styleId, int layoutId, int titleId,
            int messageId, int positiveButtonId, int negativeButtonId) {
        mCustomDialog = true;
        mStyleId = styleId;
        mLayoutId = layoutId;
        mTitleId = titleId;
        mMessageId = messageId;
        mPositiveButtonId = positiveButtonId;
        mNegativeButtonId = negativeButtonId;
    }

    /**
     * Delegates with the fixed ALIPAY_PACKAGE_NAME, so the result is true only when that package
     * shows up in the installed list.
     */
    public static boolean isAliayPackageExist(Context context) {
        return isPackageExist(context, ALIPAY_PACKAGE_NAME);
    }

    /**
     * Walks the whole installed list (flags 0, no extra info) and matches names
     * case-insensitively, so an empty list gives false; on newer Android versions the list holds
     * only packages visible to this app.
     */
    private static boolean isPackageExist(Context context, String pkgName) {
        List<PackageInfo> pkgList = context.getPackageManager()
                .getInstalledPackages(0);
        boolean bExist = false;
        for (PackageInfo pkg : pkgList) {
            if (pkg.packageName.equalsIgnoreCase(pkgName)) {
                bExist = true;
                break;
            }
        }

        return bExist;
    }

    /**
     * Same scan as isPackageExist, returning the first match's versionName, or null when nothing
     * matches or that package has no versionName.
     */
    @SuppressWarnings("unused")
    private static String getPackageVersion(Context context, String pkgName) {
        List<PackageInfo> pkgList = context.getPackageManager()
                .getInstalledPackages(0);
        String version = null;
        for (PackageInfo pkg : pkgList) {
            if (pkg.packageName.equalsIgnoreCase(pkgName)) {
                version = pkg.versionName;
                break;
            }
        }

        return version;
    }

    /**
     * Whether the given permission is requested in this app's manifest.
     */
    public static boolean checkPermission(Context context, String permission) {
        // requestedPermissions lists what the manifest asks for, whether or not it is granted,
        // unlike SystemInfo.checkPermission, which asks about the runtime grant.
        boolean result = false;

        try {
            PackageManager localPackageManager = context.getPackageManager();
            // This lookup just returns the name it was given, so the second lookup queries this
            // same app.
            String packageName = localPackageManager.getPackageInfo(
                    context.getPackageName(), 0).packageName;
            String[] permissions = localPackageManager.getPackageInfo(
                    packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            // The array is null when the manifest requests no permissions, which leaves the result
            // false.
            if (permissions != null) {
                for (String str : permissions) {
                    if (str.equalsIgnoreCase(permission)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is logged and the method reports false.
            Log.error(TAG, e.toString());
        }
        return result;
    }

    /**
     * Creates an empty, uniquely named .apk file in the cache directory; on IOException it logs
     * and returns null, which callers must check.
     */
    private static File createTempFile(Context context) {
        File tempFile = null;

        try {
            tempFile = File.createTempFile("youyun-service-", ".apk",
                    context.getCacheDir());
        } catch (IOException e) {
            Log.error(TAG, e.toString());
        }

        return tempFile;
    }

    /**
     * Returns the absolute path of the copied file, or null when fileName is null, the asset
     * cannot be opened, no temp file can be made, or the copy throws; the path is in the cache
     * directory, not on external storage.
     */
    private String retrieveApkFromAssets(Context context, String fileName) {
        String SDCardPath = null;
        if (null != fileName) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open(fileName);
                File file = createTempFile(context);
                if (null != file) {
                    fos = new FileOutputStream(file);
                    // Copies in 1024-byte chunks; e.g. a 2500-byte asset is read as 1024, 1024 and
                    // 452 bytes, then read returns -1 and the loop ends after three writes.
                    byte[] temp = new byte[1024];
                    int i = 0;
                    while ((i = is.read(temp)) > 0) {
                        fos.write(temp, 0, i);
                    }
                    // The path is set only after the loop finishes, so an IOException during the
                    // copy leaves the result null.
                    SDCardPath = file.getAbsolutePath();
                }
            } catch (IOException e) {
                Log.error(TAG, e.toString());
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.error(TAG, e.toString());
                    }
                }
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.error(TAG, e.toString());
                    }
                }
            }
        }
        return SDCardPath;
    }

    /**
     * Parses the archive at apkPath without installing it; PackageManager returns null when the
     * file cannot be parsed.
     */
    @SuppressWarnings("unused")
    private static PackageInfo getApkInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_META_DATA);
        return info;
    }

    /**
     * Returns null for a null path, an unparseable archive, or an archive with no versionName.
     */
    @SuppressWarnings("unused")
    private static String getApkVersion(Context context, String apkPath) {
        String version = null;
        if (null != apkPath) {
            PackageInfo info = getApkInfo(context, apkPath);
            if (null != info) {
                version = info.versionName;
            }
        }
        return version;
    }

    /**
     * Runs the system chmod as a child process, e.g. chmod("644", p) executes "chmod 644 " + p;
     * any exception, including interruption while waiting, is logged and swallowed, so callers get
     * no success signal.
     */
    private static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            // Blocks the calling thread until chmod exits; only the exit code is logged, not acted
            // upon.
            int waitFor = proc.waitFor();
            Log.debug(TAG, "chmod: [" + permission + "][" + path + "][" + waitFor + "]");
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }
}
