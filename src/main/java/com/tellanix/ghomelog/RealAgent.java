/*
 * Front end of an analytics logger. Lifecycle, event, page and error calls are checked here, timed
 * through DurationManager and written through RecordSaver. init must run first: until it does,
 * every recording method logs "init first!" and returns. Paired calls share timing keys. onCreate
 * and onDestroy share the onCreate context key, onResume and onPause share onResume, event start
 * and end match by id and label, and page start and end match by page name. The static showReport
 * flag only decides whether showToast is called.
 */
package com.tellanix.ghomelog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.TimeHelper;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class RealAgent implements CrashListener {

    /**
     * Set to true by init and never reset. Every recording method checks it before touching
     * recordSaver or durationManager.
     */
    private boolean isInitialized = false;

    private String LOGTAG = "GalmeRaLog";

    /**
     * 持久化类
     */
    private RecordSaver recordSaver;

    /**
     * 用于计算时长的类
     */
    private DurationManager durationManager;

    /**
     * Static, so one setting covers every RealAgent instance.
     */
    private static boolean showReport = false;

    public static void setShowReport(boolean show) {
        showReport = show;
    }

    /**
     * Builds "{k:v,k:v}" with no spaces. split is empty before the first entry, so there is no
     * leading comma. For example, a map holding a=1 and b=2 gives "{a:1,b:2}", in the map's
     * iteration order. A null map gives "".
     */
    private String toMapString(final Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder("{");
        String split = "";
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            builder.append(split).append(key).append(":").append(value);
            split = ",";
        }
        builder.append("}");
        return builder.toString();
    }

    private void showToast(String msg) {
    }


    @Override
    public void onAppCrash(Throwable ex) {
    }

    /**
     * A repeat call does not rebuild anything; it only re-applies config through setAppInfo. The
     * first call fetches the RecordSaver singleton, pushes config and fetches the DurationManager
     * singleton before setting the flag, so later calls find both fields set.
     */
    public void init(final Context context, final Map<String, ?> config) {
        if (isInitialized) {
            setAppInfo(config);
            return;
        }
        Context ctx = new WeakReference<>(context).get();
        this.recordSaver = RecordSaver.getInstance(ctx);

        recordSaver.setAppInfo(config);

        durationManager = DurationManager.getInstance();

        isInitialized = true;
    }

    public void onCreate(Activity activity) {
        onCreate(activity, null);
    }

    public void onCreate(Fragment fragment) {
        onCreate(fragment, null);
    }

    /**
     * A null fragment is logged and dropped before the init check. A live one starts context
     * timing under the onCreate key, then saves a record with no label and the caller's data.
     */
    public void onCreate(Fragment fragment, Map<String, Object> data) {
        if (fragment == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onCreate");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        durationManager.startContext(fragment, Key.table.onCreate);
        recordSaver.save(Key.eventType.onCreate, Key.table.onCreate, new Date().getTime(), null, data);
    }

    public void onCreate(final Activity activity, final Map<String, Object> data) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onCreate");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        durationManager.startContext(activity, Key.table.onCreate);

        recordSaver.save(Key.eventType.onCreate, Key.table.onCreate, new Date().getTime(), null, data);
    }

    public void onDestroy(Activity activity) {
        onDestroy(activity, null);
    }

    public void onDestroy(Fragment fragment) {
        onDestroy(fragment, null);
    }

    public void onDestroy(Fragment fragment, Map<String, Object> data) {
        if (fragment == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onDestroy");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        // Ends timing under the onCreate key, not onDestroy, so it closes the span opened by
        // onCreate. The returned duration is not saved here, unlike in onPause.
        durationManager.endContext(fragment, Key.table.onCreate);
        recordSaver.save(Key.eventType.onDestroy, Key.table.onDestroy, new Date().getTime(), null, data);
    }

    public void onDestroy(Activity activity, Map<String, Object> data) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onDestroy");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.endContext(activity, Key.table.onCreate);

        recordSaver.save(Key.eventType.onDestroy, Key.table.onDestroy, new Date().getTime(), null, data);
    }

    /**
     * Saves the event with the current time and no payload. Unlike the map-taking path, it adds no
     * timestamp or event_time fields.
     */
    public void onEvent(Context context, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEvent");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (showReport) {
            showToast("event:" + eventId);
        }

        recordSaver.save(Key.eventType.onEvent, eventId, new Date().getTime(), null);
    }

    public void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public void onEvent(Context context, String eventId, Map<String, Object> map) {
        onEvent(context, eventId, null, map);
    }

    /**
     * context is only null-checked by the two-argument overload. This path forwards straight to
     * the core method with saveToDb set to true.
     */
    public void onEvent(Context context, String eventId, String label,
                        Map<String, Object> map) {
        // context 仅作为标识接收，不参与业务逻辑。
        onEvent(eventId, label, map, true);
    }

    public void onEvent(String eventId, Map<String, Object> map, boolean saveToDb) {
        onEvent(eventId, null, map, saveToDb);
    }

    /**
     * Core event path. A null map becomes a new HashMap so the time fields can be added. A
     * non-null caller map receives the two entries directly, so an unmodifiable map would throw.
     * The time argument to save is 0 because the time travels in the map instead.
     */
    public void onEvent(String eventId, String label, Map<String, Object> map,
                        boolean saveToDb) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        if (showReport) {
            showToast("event:" + eventId + "; tag:" + label + "; data:" + toMapString(map));
        }

        if (map == null) {
            map = new HashMap<>();
        }

        // Each line reads the clock separately, so the two values can differ by a few
        // milliseconds.
        map.put(Key.field.timestamp, TimeHelper.getISO8601Timestamp(new Date().getTime()));
        map.put(Key.field.event_time, TimeHelper.longToTimeString(new Date().getTime()));

        recordSaver.save(Key.eventType.onEvent, eventId, 0, label, map, saveToDb);
    }

    public void onEventEnd(Context context, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventEnd");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        if (showReport) {
            showToast("endEvent:" + eventId);
        }

        // Duration since startEvent(eventId). The lookup is keyed by the id alone, so it does not
        // match a start that was made with a label.
        long duration = durationManager.endEvent(eventId);

        recordSaver.save(Key.eventType.onEventEnd, eventId, new Date().getTime(), null, duration);
    }

    public void onEventEnd(Context context, String eventId, String label) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventEnd");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        if (showReport) {
            showToast("endEvent:" + eventId + "; tag:" + label);
        }

        // Matches onEventStart(context, eventId, label) or onKVEventStart with the same id and
        // label.
        long duration = durationManager.endEvent(eventId, label);

        recordSaver.save(Key.eventType.onEventEnd, eventId, new Date().getTime(), label, duration);
    }

    public void onEventStart(Context context, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventBegin");
            return;
        }
        if (!isInitialized) {
            Log.e(LOGTAG, "init first!");
            return;
        }

        if (showReport) {
            showToast("startEvent:" + eventId);
        }

        durationManager.startEvent(eventId);

        recordSaver.save(Key.eventType.onEventStart,
                eventId, new Date().getTime(), null);
    }

    public void onEventStart(Context context, String eventId, String label) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventBegin");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (showReport) {
            showToast("startEvent:" + eventId + "; tag:" + label);
        }

        durationManager.startEvent(eventId, label);

        recordSaver.save(Key.eventType.onEventStart, eventId, new Date().getTime(), label);
    }

    /**
     * Works the same as the labelled onEventEnd. The data map given to onKVEventStart is not sent
     * again with the end record.
     */
    public void onKVEventEnd(Context context, String eventId, String label) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onKVEventEnd");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        if (showReport) {
            showToast("endEvent:" + eventId + "; tag:" + label);
        }

        long duration = durationManager.endEvent(eventId, label);

        recordSaver.save(Key.eventType.onEventEnd, eventId, new Date().getTime(), label, duration);
    }

    /**
     * Starts timing under eventId plus label and attaches data to the start record. Pair it with
     * onKVEventEnd, or the labelled onEventEnd, to get a duration.
     */
    public void onKVEventStart(Context context, String eventId, Map<String, Object> data, String label) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onKVEventBegin");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        if (showReport) {
            showToast("startEvent:" + eventId + "; tag:" + label + "; data:" + toMapString(data));
        }

        durationManager.startEvent(eventId, label);

        recordSaver.save(Key.eventType.onEventStart, eventId, new Date().getTime(), label, data);
    }


    /**
     * Uses the one string as both page id and page name.
     */
    public void onPageStart(final String currentPage) {
        onPageStart(currentPage, currentPage);
    }

    /**
     * Unlike most methods, the showReport check runs before the init check. Timing is keyed by
     * pageName only, so two pages that share a name but have different ids share one timer.
     * request_id is written as an empty string.
     */
    public void onPageStart(String pageId, String pageName) {
        if (showReport) {
            showToast("pageStart:" + pageName);
        }
        if (!isInitialized) {
            Log.i(LOGTAG, "init first!");
            return;
        }
        durationManager.startPage(pageName);

        Map<String, Object> map = new HashMap<>(4);
        map.put(Key.field.page_id, pageId);
        map.put(Key.field.page_name, pageName);
        map.put(Key.field.active_id, "show");
        map.put(Key.field.request_id, "");

        recordSaver.save(Key.eventType.onPageStart, pageName, new Date().getTime(), null, map);
    }

    public void onPageEnd(final String pageName) {
        onPageEnd(pageName, pageName);
    }

    public void onPageEnd(String pageId, String pageName) {
        if (showReport) {
            showToast("pageEnd:" + pageName);
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        // Duration since onPageStart with the same pageName. It is stored both in the map and as a
        // separate argument to save.
        final long duration = durationManager.endPage(pageName);

        Map<String, Object> map = new HashMap<>(4);
        map.put(Key.field.page_id, pageId);
        map.put(Key.field.page_name, pageName);
        map.put(Key.field.active_id, "close");
        map.put(Key.field.duration, duration);

        recordSaver.save(Key.eventType.onPageEnd, pageName, new Date().getTime(), null, duration, map);
    }

    public void onPause(Activity activity) {
        onPause(activity, null);
    }

    public void onPause(Fragment fragment) {
        onPause(fragment, null);
    }

    /**
     * Ends the onResume context timing, so the saved duration is the time this fragment spent
     * between onResume and onPause.
     */
    public void onPause(Fragment activity, Map<String, Object> data) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onPause");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        long duration = durationManager.endContext(activity, Key.table.onResume);

        recordSaver.save(Key.eventType.onPause, Key.table.onPause, new Date().getTime(), null, duration, data);
    }

    public void onPause(Activity activity, Map<String, Object> data) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onPause");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        // Same pairing as the fragment variant: the duration runs from this activity's onResume to
        // now.
        long duration = durationManager.endContext(activity, Key.table.onResume);

        recordSaver.save(Key.eventType.onPause, Key.table.onPause, new Date().getTime(), null, duration, data);
    }

    /**
     * context is not used. The error text is stored with the current time.
     */
    public void reportError(Context context, String errInfo) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        recordSaver.saveError(errInfo, new Date().getTime());
    }

    public void reportError(Context context, Throwable ex) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        recordSaver.saveError(ex, new Date().getTime());
    }



    public void onResume(Activity activity) {
        onResume(activity, null);
    }

    public void onResume(Fragment activity) {
        onResume(activity, null);
    }


    /**
     * Starts the span that the matching onPause closes under the same onResume key.
     */
    public void onResume(Activity activity, Map<String, Object> map) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onResume");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        durationManager.startContext(activity, Key.table.onResume);

        recordSaver.save(Key.eventType.onResume, Key.table.onResume, new Date().getTime(), null, map);
    }

    public void onResume(Fragment activity, Map<String, Object> map) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onResume");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }

        durationManager.startContext(activity, Key.table.onResume);

        recordSaver.save(Key.eventType.onResume, Key.table.onResume, new Date().getTime(), null, map);
    }

    /**
     * Stores the given ids with the current time through RecordSaver.
     */
    public void reportAppInfo(String userId, String roleId, String deviceId) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveAppInfo(new Date().getTime(), userId, roleId, deviceId);
    }

    /**
     * Has no init check and calls recordSaver directly, so it may be called only after init has
     * assigned recordSaver. init itself routes repeat calls here.
     */
    public void setAppInfo(Map<String, ?> config) {
        recordSaver.setAppInfo(config);
    }

    /**
     * Forwards the id to RecordSaver, which stores it.
     */
    public void setDeviceIdServer(String idx) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveDeviceIdServer(idx);
    }

    /**
     * Forwards the value to RecordSaver, which stores it.
     */
    public void setOaidKey(String oaid) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveOaid(oaid);
    }

}
