/*
 * RestartAPP schedules a one-shot, immutable PendingIntent for the launch intent sleepMs later on
 * the wall clock, then runs exitProcess. The alarm outlives the process, so the system starts the
 * app again.
 */
package com.welbetec.sdg.shelter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Restarts the app: the launch intent is scheduled with AlarmManager, then the process ends.
 */
public class AndroidSystemUtil {
    /** Ends the process; a host that must outlive the restart (console, tests) replaces it. */
    public static Runnable exitProcess = () -> {
        Process.killProcess(Process.myPid());
        System.exit(0);
    };

    public static void RestartAPP(Context context, int sleepMs) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK lets the alarm start the app from outside an activity; CLEAR_TASK drops any old
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent restart = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so on a sleeping device the restart waits until it wakes.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + sleepMs, restart);
        exitProcess.run();
    }
}
