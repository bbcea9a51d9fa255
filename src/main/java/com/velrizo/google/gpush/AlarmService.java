/*
 * Receives the alarm intents scheduled by AlarmTimerUtil, rebuilds the NotifyObject stored in the
 * intent as a string extra, and hands it to NotificationUtil to post the notification.
 */
package com.velrizo.google.gpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

public class AlarmService extends Service {

    public AlarmService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        // KEY_NOTIFY holds the ISO-8859-1 string made by NotifyObject.to; a missing or blank value
        // means there is nothing to show.
        String notifyStr =  intent.getStringExtra("KEY_NOTIFY");
        if (notifyStr == null || notifyStr.trim().length() == 0)
            return super.onStartCommand(intent, flags, startId);
        try {
            NotifyObject notifyObject = NotifyObject.from(notifyStr);
            NotificationUtil.notifyByAlarmByReceiver(this, notifyObject);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
