/*
 * Public entry point of the push helper: it checks and requests notification permission, then
 * forwards scheduling and clearing calls to NotificationUtil. init must run before any
 * notification is posted, since it sets the channel id that NotificationUtil uses. notifyByAlarm
 * refuses to schedule when notifications are disabled, and results reach the caller through
 * GPushListener. The runtime permission answer comes back through the host activity, which passes
 * it to onRequestPermissionResult.
 */
package com.velrizo.google.gpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

public class GPush {

    public static final String TAG = "GHome.GPush";

    /**
     * Request code passed to requestPermissions; onRequestPermissionResult acts only on results
     * that carry it.
     */
    public static final int NOTIFICATIONS_REQUEST_CODE = 1000010;

    public static void init (Activity activity, String channelId) {
        NotificationUtil.init(activity, channelId);
    }

    /**
     * Returns true when notifications are enabled and also when it has just started a request,
     * either the runtime permission prompt or the dialog leading to settings, so true does not
     * mean granted. It returns false only when notifications are disabled, the fallback path
     * applies and isJumpSettings is false.
     */
    public static boolean isHavaNotification(Activity activity, boolean isJumpSettings) {
        if (!isHavaNotification(activity)) {
            // The runtime POST_NOTIFICATIONS permission exists only on Android 13 and later, and
            // it applies only when the app also targets 13 or later; otherwise the user must
            // enable notifications in system settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                getNotification(activity);
                return true;
            } else {
                if (isJumpSettings) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("允许该应用向您发送通知吗？")
                            .setCancelable(false)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    openNotificationSettingsForApp(activity);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            Log.d(TAG, "通知权限已开启");
            return true;
        }
    }

    public static boolean isHavaNotification(Context context) {
       return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * On Android 8.0 and later the package goes in EXTRA_APP_PACKAGE, while earlier releases read
     * the app_package and app_uid extras. If starting that screen throws, it opens the app details
     * screen instead.
     */
    public static void openNotificationSettingsForApp(Context context) {
        Intent intent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * Prompts only when the permission is not yet granted; below Android 13 it does nothing.
     */
    public static void getNotification(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Error code -10869998 is shared by every failure on this path, and only the message tells
     * them apart.
     */
    public static void notifyByAlarm (Context context, Map<Integer, NotifyObject> notifyObjects, GPushListener listener) {
        if (!isHavaNotification(context)) {
            listener.onResult(-10869998, "请开启通知权限", null);
            Log.d("GHOME_GPUSH", "请开启通知权限");
            return;
        }
        NotificationUtil.notifyByAlarm(context, notifyObjects, listener);
    }

    /**
     * 取消推送消息或警报
     * @param context
     * @param id
     * @param isClearAlarm
     * @param isClearNotify
     */
    public static void clearOneNotifyMsgAndAlarm(Context context, int id, boolean isClearAlarm, boolean isClearNotify) {
        // Both flags true clears the notification and the alarm, only isClearNotify clears the
        // notification, and only isClearAlarm clears the alarm; both false does nothing.
        if (isClearAlarm && isClearNotify)
            NotificationUtil.clearOneNotifyMsgAndAlarm(context, id);
        else if (!isClearAlarm && isClearNotify)
            NotificationUtil.clearOneNotifyMsg(context, id);
        else if (isClearAlarm)
            NotificationUtil.clearOneAlarm(context, id);
    }

    /**
     * 取消推送消息或警报
     * @param context
     * @param isClearAlarm
     * @param isClearNotify
     */
    public static void clearAllNotifyMsgAndAlarm(Context context, boolean isClearAlarm, boolean isClearNotify) {
        if (isClearAlarm && isClearNotify) {
            NotificationUtil.clearAllNotifyMsgAndAlarm(context);
        } else if (!isClearAlarm && isClearNotify) {
            NotificationUtil.clearAllNotifyMsg(context);
        } else if (isClearAlarm) {
            NotificationUtil.clearAllAlarm(context);
        }
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == NOTIFICATIONS_REQUEST_CODE){
            if(grantResults.length> 0) {
                int grantResult = grantResults[0];

            }
        }
    }
}
