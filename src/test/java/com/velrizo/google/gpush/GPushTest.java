/*
 * Exercises GPush's local notifications: notifyByAlarm reports one listener code per NotifyObject
 * and schedules an AlarmManager alarm, the alarm's PendingIntent starts AlarmService, and that
 * service posts the notification. The clear calls remove notifications and alarms by id or all at
 * once. setUp builds a fresh activity, permits exact alarms and calls GPush.init before every
 * test, and the listener only records codes in order, so each test compares the whole list.
 */
package com.velrizo.google.gpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GPushTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private final List<Integer> codes = new ArrayList<>();
    private final GPushListener listener = (code, msg, obj) -> codes.add(code);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Permitted here so that only the last step of the refusal test takes the settings route.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        GPush.init(activity, "game");
    }

    /**
     * The type doubles as the notification id, which is why getNotification(2) finds "title 2";
     * firstTime lies a minute ahead so the time is in the future.
     */
    private static NotifyObject notice(int id, boolean repeat) {
        NotifyObject o = new NotifyObject();
        o.type = id;
        o.title = "title " + id;
        o.content = "content " + id;
        o.firstTime = System.currentTimeMillis() + 60_000;
        o.icon = android.R.drawable.ic_dialog_info;
        o.activityClass = Activity.class;
        o.isRepeat = repeat;
        return o;
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmsStartTheServiceThatPostsNotificationsAndClearRemovesThem() {
        // LinkedHashMap keeps insertion order, so codes lists the answers for ids 1 and 2 in that
        // order.
        Map<Integer, NotifyObject> objects = new LinkedHashMap<>();
        objects.put(1, notice(1, false));
        objects.put(2, notice(2, true));
        GPush.notifyByAlarm(activity, objects, listener);
        assertEquals(List.of(0, 0), codes);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Only the repeating notice gets an interval, 24 × 60 × 60 × 1000 = 86,400,000 ms, one
        // day.
        assertEquals(1, alarms.getScheduledAlarms().stream().filter(a -> a.getIntervalMs() == 24L * 60 * 60 * 1000).count());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            try {
                // Robolectric records the service start but does not run it, so each alarm is
                // fired by hand and AlarmService is then built from the recorded intent and given
                // a start command, which posts the notification.
                alarm.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Intent started = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(new ComponentName(activity, AlarmService.class), started.getComponent());
            Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        }
        assertEquals(2, shadowOf(notifications()).size());
        assertEquals("title 2", shadowOf(notifications()).getNotification(2).extras.getString("android.title"));

        // With both flags set, clearing id 1 removes its notification and its alarm and leaves
        // those of id 2.
        GPush.clearOneNotifyMsgAndAlarm(activity, 1, true, true);
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        GPush.clearAllNotifyMsgAndAlarm(activity, true, true);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void refusesWithoutNotificationsOrTimeAndAsksForExactAlarms() {
        shadowOf(notifications()).setNotificationsEnabled(false);
        GPush.notifyByAlarm(activity, Map.of(1, notice(1, false)), listener);
        // With notifications off, this call is expected to return true and the last permission
        // request to be POST_NOTIFICATIONS.
        assertTrue(GPush.isHavaNotification(activity, true));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(notifications()).setNotificationsEnabled(true);
        NotifyObject noTime = notice(2, false);
        noTime.firstTime = 0L;
        GPush.notifyByAlarm(activity, Map.of(2, noTime), listener);
        // The refusal with notifications off and the one with firstTime 0 each add -10869998, and
        // neither schedules an alarm.
        assertEquals(List.of(-10869998, -10869998), codes);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Without exact-alarm permission the alarm is still scheduled, and the activity is sent to
        // the settings screen that grants it.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        GPush.notifyByAlarm(activity, Map.of(3, notice(3, false)), listener);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
