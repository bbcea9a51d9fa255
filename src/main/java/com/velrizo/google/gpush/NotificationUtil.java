/*
 * Posts the scheduled notifications and cancels them and their alarms. notifyByAlarm validates
 * each NotifyObject, asks AlarmTimerUtil to schedule it and records its type in a private
 * SharedPreferences string set. When the alarm fires, AlarmService calls notifyByAlarmByReceiver,
 * which builds and posts the notification with the type as its id. The clear methods use that same
 * type as the notification id and the alarm request code, and they read the stored set to find
 * every scheduled alarm. The channel id comes from init and is shared by all calls.
 */
package com.velrizo.google.gpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";

    /**
     * Channel id set by init; it is held only in memory and is used both to create the channel and
     * to build every notification.
     */
    private static String channelId = "";

    public static void init (Context context, String channelId) {
        NotificationUtil.channelId = channelId;
    }


    /**
     * 通过时间定时器推送
     * @param context
     * @param notifyObjects
     */
    public static void notifyByAlarm (Context context, Map<Integer, NotifyObject> notifyObjects, GPushListener listener) {
        // Validates each NotifyObject, schedules its alarm and records its type in the
        // KEY_MAX_ALARM_ID set, which the clear methods later read to know which alarms to cancel.
        // The first null object or failed check returns at once: objects after it are not
        // scheduled and the set is not saved, while alarms already set stay scheduled.
        SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        // copy: the set returned by SharedPreferences must not be modified in place
        Set<String> ids = new HashSet<String>(sp.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>()));
        for (Integer key : notifyObjects.keySet()) {
            if (!notifyObjects.containsKey(key)) break;
            NotifyObject notifyObject = notifyObjects.get(key);

            if (notifyObject == null) return;
            if (notifyObject.type == null) {
                listener.onResult(-10869998, "参数错误：请传入通知id", notifyObject);
                Log.d("GHOME_GPUSH",  "参数错误：请传入通知id");
                return;
            }
            if (notifyObject.firstTime == null || notifyObject.firstTime <= 0) {
                listener.onResult(-10869998, "参数错误：请传入通知时间", notifyObject);
                Log.d("GHOME_GPUSH",  "参数错误：请传入通知时间");
                return;
            }
            if (notifyObject.icon == 0) {
                listener.onResult(-10869998, "参数错误：请传入通知icon", notifyObject);
                Log.d("GHOME_GPUSH",  "参数错误：请传入通知icon");
                return;
            }
            if (notifyObject.activityClass == null) {
                listener.onResult(-10869998, "参数错误：请传入通知回调类", notifyObject);
                Log.d("GHOME_GPUSH",  "参数错误：请传入通知回调类");
                return;
            }
            if (notifyObject.firstTime > 0){
                try{
                    Map<String, Serializable> params = new HashMap<>();
                    params.put("KEY_NOTIFY_ID", notifyObject.type);
                    // The whole object travels as a string extra so AlarmService can rebuild it
                    // when the alarm fires. A serialization failure reports the IOException
                    // message but still records the type.
                    params.put("KEY_NOTIFY", NotifyObject.to(notifyObject));

                    if (!notifyObject.isRepeat) {
                        String action = context.getPackageName()+".TIMER_ACTION";
                        AlarmTimerUtil.setAlarmTimer(context, notifyObject, false, 0, action, params, listener);
                    } else {
                        // A repeat interval that is missing or not positive defaults to one day:
                        // 24 * 60 * 60 * 1000 = 86,400,000 ms.
                        long intervalTime = notifyObject.intervalTime == null || notifyObject.intervalTime <= 0 ?  (long) 24 * 60 * 60 * 1000 : notifyObject.intervalTime;
                        String action = context.getPackageName()+".TIMER_ACTION";
                        AlarmTimerUtil.setAlarmTimer(context, notifyObject, true, intervalTime, action, params, listener);
                    }
                }
                catch (IOException e) {
                    listener.onResult(-10869998, e.getMessage(), notifyObject);
                    e.printStackTrace();
                }
            }
            // Ids are stored as strings because SharedPreferences holds only string sets;
            // duplicates collapse, so a type scheduled twice is recorded once.
            ids.add(String.valueOf(notifyObject.type));
        }

        // commit writes synchronously, so the set is on disk before this method returns.
        sp.edit().putStringSet("KEY_MAX_ALARM_ID", ids).commit();
    }

    /**
     * 到时间后执行消息推送
     * @param context
     * @param notifyObject
     */
    public static void notifyByAlarmByReceiver(Context context, final NotifyObject notifyObject) {
        if (context == null || notifyObject == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called from AlarmService when an alarm fires; the notification id is the type, which is
        // the same key clearOneNotifyMsg cancels.
        notifyMsg(context, notifyObject, notifyObject.type, System.currentTimeMillis(), manager);
    }

    private static void notifyMsg(Context context, NotifyObject notifyObject, int id, long sendTime, NotificationManager manager) {
        if (context == null || notifyObject == null) return;
        if (manager == null)
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // sendTime only gates posting here: a value of zero or less posts nothing.
        if (sendTime <= 0)
            return;

        // Tapping the notification opens activityClass, with param added as an extra only when it
        // is not blank.
        Intent intent = new Intent(context, notifyObject.activityClass);
        if (notifyObject.param != null && notifyObject.param.trim().length() > 0)
            intent.putExtra("param", notifyObject.param);
        String text = notifyObject.content;
        PendingIntent pi;
        // The activity PendingIntent also uses type as its request code, so each type keeps its
        // own tap target and extras. The immutable flag is added from API 31, where apps targeting
        // it must state mutability.
        if (Build.VERSION.SDK_INT >= 31) {
            pi = PendingIntent.getActivity(context, notifyObject.type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(context, notifyObject.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notify;
        // From API 26 every notification must belong to a channel, so the channel is created here
        // on each call before the notification is built.
        if (Build.VERSION.SDK_INT >= 26) {
            // Only the five listed levels are passed through; any other value leaves importance at
            // 0.
            int importanceType = 0;
            if (notifyObject.importanceType == NotificationManager.IMPORTANCE_MIN) {
                importanceType = NotificationManager.IMPORTANCE_MIN;
            } else if (notifyObject.importanceType == NotificationManager.IMPORTANCE_HIGH) {
                importanceType = NotificationManager.IMPORTANCE_HIGH;
            } else if (notifyObject.importanceType == NotificationManager.IMPORTANCE_LOW) {
                importanceType = NotificationManager.IMPORTANCE_LOW;
            } else if (notifyObject.importanceType == NotificationManager.IMPORTANCE_NONE) {
                importanceType = NotificationManager.IMPORTANCE_NONE;
            } else if (notifyObject.importanceType == NotificationManager.IMPORTANCE_DEFAULT) {
                importanceType = NotificationManager.IMPORTANCE_DEFAULT;
            }
            NotificationChannel nc = new NotificationChannel(channelId, "notice", importanceType);
            nc.enableLights(true);
            nc.setDescription("notice");
            nc.enableLights(true);
            nc.setLightColor(Color.GREEN);
            nc.enableVibration(true);
            nc.setShowBadge(false);
            long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            //设置震动节律
            nc.setVibrationPattern(pattern);
            manager.createNotificationChannel(nc);

            Notification.Builder builer = new Notification.Builder(context, channelId);
            // showBigText takes precedence over showBigLarge; with neither set, only the plain
            // content text is shown.
            if (notifyObject.showBigText){
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.bigText(notifyObject.content);
                builer.setStyle(bigTextStyle);
            }
            else if (notifyObject.showBigLarge){
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                // bigLarge and largeIcon are resource ids, decoded into bitmaps at post time.
                bigPictureStyle.bigPicture(BitmapFactory.decodeResource(context.getResources(),notifyObject.bigLarge));
                builer.setStyle(bigPictureStyle);
                builer.setContentText(notifyObject.content);
            }
            else builer.setContentText(notifyObject.content);
            // Auto-cancel removes the notification when it is tapped, and setWhen stamps the post
            // time rather than firstTime.
            builer.setAutoCancel(true)
                    .setContentIntent(pi)
                    .setContentTitle(notifyObject.title)
                    .setOngoing(false)
                    .setSmallIcon(notifyObject.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notifyObject.largeIcon))
                    .setWhen(System.currentTimeMillis());
            if (notifyObject.subText != null && notifyObject.subText.trim().length() > 0)
                builer.setSubText(notifyObject.subText);
            notify = builer.build();
        } else {
            // Below API 26 the compat builder is used; it ignores the channel id on those
            // releases, and its styles mirror the branch above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            if (notifyObject.showBigText){
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(text);
                builder.setStyle(bigTextStyle);
            }
            else if (notifyObject.showBigLarge){
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(BitmapFactory.decodeResource(context.getResources(),notifyObject.bigLarge));
                builder.setStyle(bigPictureStyle);
                builder.setContentText(text);
            }
            else builder.setContentText(text);
            builder.setContentTitle(notifyObject.title)
                    .setSmallIcon(notifyObject.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notifyObject.largeIcon))
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            if (notifyObject.subText != null && notifyObject.subText.trim().length() > 0)
                builder.setSubText(notifyObject.subText);
            notify = builder.build();
        }
        if (notify != null) {
            // Posting with an id that is already shown replaces that notification, so a repeating
            // alarm of one type keeps a single entry.
            manager.notify(id, notify);
            Log.d(TAG, "通知来啦！" + notifyObject.toString());
        }
    }

    /**
     * 取消当前所有推送通知
     * @param context
     */
    public static void clearAllNotifyMsg(Context context) {
        try{
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes only this app's notifications; alarms stay scheduled.
            nm.cancelAll();
        }catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 取消当前所有警报
     * @param context
     */
    public static void clearAllAlarm(Context context) {
        try{
            SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            // Cancels every alarm whose type was recorded by notifyByAlarm, then drops the whole
            // set; alarms set under other request codes are not reached. The stored set is only
            // read here, so no copy is needed.
            Set<String> ids = sp.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>());
            for (String id : ids) {
                // The action must match the one used when scheduling, or the PendingIntent would
                // not match and the cancel would miss the alarm.
                AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()+".TIMER_ACTION", Integer.parseInt(id));
            }
            sp.edit().remove("KEY_MAX_ALARM_ID").commit();
        }catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 取消当前所有推送通知及警报
     * @param context
     */
    public static void clearAllNotifyMsgAndAlarm(Context context) {
        // Same as clearAllNotifyMsg followed by clearAllAlarm, inside one try block.
        try{
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();

            SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            Set<String> ids = sp.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>());
            for (String id : ids) {
                AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()+".TIMER_ACTION", Integer.parseInt(id));
            }
            sp.edit().remove("KEY_MAX_ALARM_ID").commit();
        }catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 取消单条通知
     * @param context
     * @param id
     */
    public static void clearOneNotifyMsg(Context context, int id) {
        try{
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // id must be the type used when the notification was posted.
            nm.cancel(id);
        }catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 取消单条警报
     * @param context
     * @param id
     */
    public static void clearOneAlarm(Context context, int id) {
        try{
            SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            // Works on a copy because the set returned by SharedPreferences must stay unchanged;
            // an id not in the set is neither cancelled nor saved.
            Set<String> ids = new HashSet<String>(sp.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>()));
            for (String v : ids) {
                if (v.equals(String.valueOf(id))) {
                    // The loop breaks right after remove, so the iterator is never advanced over
                    // the modified set.
                    ids.remove(v);
                    AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()+".TIMER_ACTION", id);
                    sp.edit().putStringSet("KEY_MAX_ALARM_ID", ids).commit();
                    break;
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 取消单条通知及警报
     * @param context
     * @param id
     */
    public static void clearOneNotifyMsgAndAlarm(Context context, int id) {
        // Cancels the notification unconditionally, but cancels the alarm only when its id is
        // recorded.
        try{
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);

            SharedPreferences sp = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            Set<String> ids = new HashSet<String>(sp.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>()));
            for (String v : ids) {
                if (v.equals(String.valueOf(id))) {
                    ids.remove(v);
                    AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()+".TIMER_ACTION", id);
                    sp.edit().putStringSet("KEY_MAX_ALARM_ID", ids).commit();
                    break;
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

}
