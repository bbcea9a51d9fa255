/*
 * Times named spans in wall-clock milliseconds for contexts, events and pages, using one
 * process-wide instance from getInstance. Each start method builds a prefixed string key and
 * stores the current time under it in a shared map. The matching end method rebuilds the same key,
 * returns the elapsed time and drops the entry, or returns -1 when the key was never started or
 * the clock went backwards. endAll flushes every pending entry at once, passing each untagged one
 * to a RecordSaver with a type code, and then empties the map. Start and end must get identical
 * arguments, since the key is built from them.
 */
package com.tellanix.ghomelog;

import com.tellanix.ghomelog.util.GalmeRaClientLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DurationManager {
    /**
     * The prefixes let endAll tell the kind of each key apart; a tagged event key looks like
     * "__gevent:pay__gtag:a" for event "pay" and tag "a".
     */
    private static final String KEY_PAGE_PREFIX = "__gpage:";
    private static final String KEY_EVENT_PREFIX = "__gevent:";
    private static final String KEY_EVENT_TAG_PREFIX = "__gtag:";
    private static final String KEY_CONTEXT_PREFIX = "__gcontext:";

    private static DurationManager instance;
    private static final Object lock = new Object();
    /**
     * Maps each key to its start time in epoch ms. Insertion order is kept, so endAll reports
     * spans in the order they were first started, and restarting a key only overwrites its time
     * without moving it.
     */
    private Map<String, Long> map = new LinkedHashMap<>();
    private String currentController;
    private String currentPage;

    private DurationManager() {

    }

    private String getCtxKey(Object context) {
        return getCtxKey(context, null);
    }

    /**
     * The tag is concatenated as is, so a null tag yields a key ending in "null", e.g.
     * "__gcontext:com.x.MainActivitynull"; the one-argument overloads produce exactly that key.
     */
    private String getCtxKey(Object context, String tag) {
        return KEY_CONTEXT_PREFIX + context.getClass().getName() + tag;
    }

    private String getEventKey(String eventName) {
        return KEY_EVENT_PREFIX + eventName;
    }

    private String getEventKey(String eventName, String tag) {
        return KEY_EVENT_PREFIX + eventName + KEY_EVENT_TAG_PREFIX + tag;
    }

    private String getPageKey(String page) {
        return KEY_PAGE_PREFIX + page;
    }

    public static DurationManager getInstance() {
        // Lazily creates the single instance; the second null check under the lock stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DurationManager();
                }
            }
        }
        return instance;
    }

    private synchronized void start(String key) {
        long t = new Date().getTime();
        map.put(key, t);
    }

    /**
     * Called only from endAll, which already holds the instance lock; unlike endAndRemove it never
     * removes the entry, leaving that to endAll.
     */
    private long getDruation(String key) {
        if (!map.containsKey(key)) {
            GalmeRaClientLog.e(GalmeRaLogConfig.TAG, String.format("end[%s] is call without start[%s]", key, key));
            return -1;
        }
        long t = map.get(key);
        long duration = new Date().getTime() - t;
        // A negative difference means the system clock moved back since the start was recorded.
        if (duration < 0) {
            GalmeRaClientLog.e(GalmeRaLogConfig.TAG, String.format("end[%s] is called before start[%s]", key, key));
            return -1;
        }
        return duration;
    }

    private synchronized long endAndRemove(String key) {
        if (!map.containsKey(key)) {
            GalmeRaClientLog.e(GalmeRaLogConfig.TAG, String.format("end[%s] is call without start[%s]", key, key));
            return -1;
        }
        long t = map.get(key);
        long curT = new Date().getTime();
        long duration = curT - t;
        // When the difference is negative, the entry stays in the map and -1 is returned.
        if (duration < 0) {
            GalmeRaClientLog.e(GalmeRaLogConfig.TAG, String.format("end[%s] is called before start[%s]", key, key));
            return -1;
        }

        map.remove(key);
        return duration;
    }

    public void startContext(Object context, String tag) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "startContext[" + context + "][" + tag + "]");
        // Only the class name is kept as the current controller, whatever the tag.
        currentController = context.getClass().getName();
        start(getCtxKey(context, tag));
    }

    public void startContext(Object context) {
        startContext(context, null);
    }

    public long endContext(Object context, String tag) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "endContext[" + context + "][" + tag + "]");
        return this.endAndRemove(getCtxKey(context, tag));
    }

    public long endContext(Object context) {
        return endContext(context, null);
    }

    public void startEvent(String eventName) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "startEvent: eventName[" + eventName + "]");
        this.start(getEventKey(eventName));
    }

    public void startEvent(String eventName, String tag) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "startEvent: eventName[" + eventName + "] tag[" + tag + "]");
        this.start(getEventKey(eventName, tag));
    }

    public long endEvent(String eventName) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "endEvent: eventName[" + eventName + "]");
        return this.endAndRemove(getEventKey(eventName));
    }

    public long endEvent(String eventName, String tag) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "endEvent: eventName[" + eventName + "] tag[" + tag + "]");
        return this.endAndRemove(getEventKey(eventName, tag));
    }

    public String getCurrentController() {
        return currentController;
    }

    public void startPage(String page) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "startPage[" + page + "]");
        // Set before timing starts; endPage does not clear it, so getCurrentPage keeps returning
        // the last started page.
        this.currentPage = page;
        this.start(getPageKey(page));
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public long endPage(String page) {
        GalmeRaClientLog.d(GalmeRaLogConfig.TAG, "endPage[" + page + "]");
        return this.endAndRemove(getPageKey(page));
    }

    public synchronized void endAll(RecordSaver saver) {
        String name;
        String name2;
        int type;
        long curT;
        ArrayList<String> removeList = new ArrayList<>();
        // Keys are collected here and removed only after the loop, because removing from the map
        // while iterating its entry set would throw ConcurrentModificationException.
        for (Map.Entry<String, Long> entry : this.map.entrySet()) {
            String key = entry.getKey();
            removeList.add(key);
            // A -1 from getDruation is not filtered out and is still passed to the saver below.
            long duration = getDruation(key);
            curT = new Date().getTime();
            // Context keys give name = class name plus tag text, name2 = "onPause", type 6; page
            // keys give name2 = the page, type 8; untagged event keys give name2 = the event name,
            // type 10.
            if (key.startsWith(KEY_CONTEXT_PREFIX)) {
                name = key.substring(KEY_CONTEXT_PREFIX.length());
                name2 = "onPause";
                type = 6;
            } else if (key.startsWith(KEY_PAGE_PREFIX)) {
                name2 = key.substring(KEY_PAGE_PREFIX.length());
                name = null;
                type = 8;
            } else if (key.startsWith(KEY_EVENT_PREFIX) && !key.contains(KEY_EVENT_TAG_PREFIX)) {
                if (key.contains(KEY_EVENT_TAG_PREFIX)) {
                    name2 = key.substring(KEY_EVENT_PREFIX.length(), key.indexOf(KEY_EVENT_TAG_PREFIX));
                    name = key.substring(key.indexOf(KEY_EVENT_TAG_PREFIX) + KEY_EVENT_TAG_PREFIX.length());
                    type = 10;
                } else {
                    name2 = key.substring(KEY_EVENT_PREFIX.length());
                    name = null;
                    type = 10;
                }
            } else {
                // tagged events and unknown keys are removed without being saved
                continue;
            }
            // Argument order is type, name2, current time, name, duration; curT is read per entry,
            // so entries can carry slightly different timestamps.
            saver.save(type, name2, curT, name, duration);

        }
        for (String key : removeList) {
            this.map.remove(key);
        }
    }
}
