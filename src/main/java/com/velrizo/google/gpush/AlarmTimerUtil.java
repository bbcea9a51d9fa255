/*
 * Schedules and cancels the alarms that start AlarmService. Both methods build the same intent,
 * made of component AlarmService plus an action, and wrap it in a service PendingIntent whose
 * request code is the notification type. A cancel therefore matches a scheduled alarm when the
 * action and request code agree; extras play no part in that match.
 */
package com.velrizo.google.gpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

/**
 * 定时器工具类
 */
public class AlarmTimerUtil {

    /**
     * Reports result 0 to the listener once the alarm is set. The first fire time is
     * notifyObject.firstTime as wall-clock milliseconds, and a wakeup alarm is used so the device
     * wakes for it.
     */
    public static void setAlarmTimer(Context context, NotifyObject notifyObject, boolean isLoop, long intervalMills, String action, Map<String, Serializable> params, GPushListener listener) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);
        if (params != null) {
            for (String key : params.keySet())
                intent.putExtra(key, params.get(key));
        }

        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // type, so rescheduling a type overwrites its earlier alarm instead of adding a second
            // one.
            sender = PendingIntent.getService(context, notifyObject.type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender = PendingIntent.getService(context, notifyObject.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (isLoop)
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, notifyObject.firstTime, intervalMills, sender);
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Without exact-alarm permission it falls back to an inexact alarm and opens the
                // system screen where that permission is granted; NEW_TASK is needed because
                // context may not be an Activity.
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifyObject.firstTime, sender);
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifyObject.firstTime, sender);
                    context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, notifyObject.firstTime, sender);
            }
        }
        Log.d("GHOME_GPUSH", notifyObject.toString());
        listener.onResult(0, "SUCCESS", notifyObject);
    }

    public static void cancelAlarmTimer(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);

        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender = PendingIntent.getService(context, requestCode, intent, 0);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

}
