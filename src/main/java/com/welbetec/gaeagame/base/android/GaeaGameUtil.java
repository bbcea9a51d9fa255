/*
 * Collects the SDK's helpers: AlertDialog tips, loading-dialog requests sent as messages to
 * GaeaGame_Handler, exit, device id and package lookups, a connectivity check and string
 * conversions. The dialogs hang off the lazily made singleton, and the rest are static. No state
 * is kept besides DEBUG and the shared SecureRandom.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.security.SecureRandom;

public class GaeaGameUtil {
    private static final String TAG = "GaeaGameUtil";
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared SecureRandom; nextInt spreads its draws evenly over the 62 characters.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static GaeaGameUtil instance;

    /**
     * Extra log lines of the sign-in flows; off unless the game sets it.
     */
    public static boolean DEBUG = false;

    /**
     * The confirm button of a tips dialog.
     */
    public interface TipsListener {
        void OnConfirm();
    }

    /**
     * Synchronized so concurrent first calls make only one instance.
     */
    public static synchronized GaeaGameUtil getInstance() {
        if (instance == null) {
            instance = new GaeaGameUtil();
        }
        return instance;
    }

    /**
     * A message with an OK button.
     */
    public void showTipsDialog(Context context, String message) {
        // A null button listener still closes the dialog when tapped.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A message with OK, which calls the listener, and Cancel, which only closes it.
     */
    public void showTipsDialog(Context context, String message, final TipsListener listener) {
        // listener must not be null, or the OK tap throws.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.OnConfirm())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * A message with an OK button, which closes it and calls the listener.
     */
    public void showTipsDialog(Context context, String message, final GaeaGameTipsDialogListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onComplete()).show();
    }

    /**
     * Shows the loading dialog through the SDK's handler, with the message or, for null, the
     * localized "loading".
     */
    public static void showProgressDialog(String message) {
        Handler handler = GaeaGameHandlerManageUtil.GaeaGame_Handler;
        if (handler != null) {
            // Sent as message code 3 with the text as obj, and dismiss sends 4. Both codes must
            // match what the handler's owner handles. While no handler is set, nothing happens.
            handler.obtainMessage(3, message).sendToTarget();
        }
    }

    public static void dismissProgressDialog() {
        Handler handler = GaeaGameHandlerManageUtil.GaeaGame_Handler;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Finishes the activity and, when asked, ends the app's process.
     */
    public static void exit(Context context, boolean killProcess) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        if (killProcess) {
            // Ends this process at once, whatever else is still pending.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * The device id the SDK sends: the kept advertising id, else the Android id when the game
     * allows collecting it, else null.
     */
    public static String getLocalDeviceId(Context context) {
        String deviceId = GaeaGameSharedPreferencesUtil.getDeviceID(context);
        // The Android id is read only when no id is stored and GaeaConfig allows collecting it.
        if (deviceId == null && GaeaConfig.isCollectAndroidID) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here, and an empty name in getVersionName, stand for a package the manager cannot
        // find.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            GaeaLog.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Whether an app of that package is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names are rejected before asking the package manager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHaveInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as no internet.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String md5(String text) {
        return MD5Util.MD5(text);
    }

    /**
     * Letters and digits, chosen at random (an OAuth nonce).
     */
    public static String RandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        // A length of 0 gives an empty string.
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Full-width characters to their half-width forms (the ideographic space to a space), so that
     * a TextView wraps the text evenly.
     */
    public static String ToDBC(String input) {
        // input must not be null.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width ASCII runs from U+FF01 to U+FF5E, and subtracting 0xFEE0 maps it onto
                // U+0021 to U+007E, so U+FF21 becomes U+0041, A.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * Chinese brackets and exclamation marks to their ASCII forms, corner brackets removed, the
     * ends trimmed.
     */
    public static String StringFilter(String text) {
        // Each replace swaps one char for another, and replaceAll removes every corner bracket
        // before the trim.
        return text.replace('【', '[').replace('】', ']').replace('！', '!')
                .replaceAll("[『』]", "").trim();
    }

    /**
     * Full screen: hides the status and navigation bars until the user swipes them back.
     */
    public static void setAutoFullScreen(Window window) {
        // With IMMERSIVE_STICKY, bars swiped in show only briefly before hiding again. The LAYOUT
        // flags lay content out as if the bars were gone, so it does not jump when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
