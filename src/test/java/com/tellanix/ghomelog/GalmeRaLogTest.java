/*
 * Checks under Robolectric that events and errors given to the log library reach a local HTTP
 * server acting as the log host, with the expected fields. Each test initialises the log against a
 * fresh server, sends records, then polls that server until the expected number of distinct
 * records has arrived. A static context ties the library's RecordSaver and UploadManager
 * singletons to one long-lived application for all tests. One test clears and later restores those
 * singletons by reflection.
 */
package com.tellanix.ghomelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalmeRaLogTest {
    /**
     * The log library keeps the application of the first context it is given, weakly, for the life
     * of the process. A test's own application dies with its test, so the first one is an
     * application held here, for every test that reads records.
     */
    private static Context context;
    private StubServer server;

    /**
     * Only the first call creates both singletons with the held application; later calls just
     * return it, so every test after the first sees the same instances.
     */
    public static Context keepLogContext() {
        if (context == null) {
            context = RuntimeEnvironment.getApplication();
            RecordSaver.getInstance(context);
            UploadManager.getInstance(context);
        }
        return context;
    }

    @Before
    public void setUp() throws Exception {
        // Must run before init, which is passed the static context.
        keepLogContext();
        // A new server per test, stopped in tearDown, so no test reads another test's records.
        server = new StubServer();
        // As GCoreGHome.toInitial sets it up (no stored gpop_guid, so no second upload).
        GalmeRaLogConfig.IS_GPOP_TEST = false;
        GalmeRaLogConfig.IS_CACHE = false;
        Map<String, Object> params = new HashMap<>();
        params.put("appId", 1001);
        params.put("gameId", 1001);
        params.put("sdkAppId", 1001);
        params.put("sdkVersion", "3.1.0");
        params.put("productId", "galmera_global");
        GalmeRaLog.init(context, server.url() + "/report/ge/app", params);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<JSONObject> awaitRecords(int count) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), stopping early once enough
        // distinct records are there; the equality check then also fails on extra records,
        // printing the list.
        for (int i = 0; i < 100 && distinct(server.logs.records()).size() < count; i++) {
            Thread.sleep(50);
        }
        List<JSONObject> records = distinct(server.logs.records());
        assertEquals(records.toString(), count, records.size());
        return records;
    }

    /** An answer later than the SDK's read timeout makes it send the record again, without local_timestamp. */
    private static List<JSONObject> distinct(List<JSONObject> records) throws JSONException {
        // Keyed on the record's text without local_timestamp. LinkedHashMap keeps arrival order
        // and putIfAbsent keeps the first copy, so an original carrying local_timestamp and its
        // resend without it collapse to one entry, the original.
        Map<String, JSONObject> byContent = new LinkedHashMap<>();
        for (JSONObject record : records) {
            // Reparsed as a copy so removing local_timestamp leaves the returned record unchanged.
            JSONObject content = new JSONObject(record.toString());
            content.remove("local_timestamp");
            byContent.putIfAbsent(content.toString(), record);
        }
        return new ArrayList<>(byContent.values());
    }

    @Test
    public void eventAndErrorReachTheLogHost() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("app_trace_id", "trace-1");
        GalmeRaLog.onEvent(context, "GHome.init", p);
        GalmeRaLog.reportError(context, "login page failed");

        // Records come back in sending order, so the event is first and the error second.
        List<JSONObject> records = awaitRecords(2);
        JSONObject event = records.get(0);
        assertEquals("GHome.init", event.getString("event_name"));
        assertEquals(1001, event.getInt("game_id"));
        assertEquals("trace-1", event.getString("app_trace_id"));
        // timestamp has a T between date and time; event_time has a space and no fraction.
        assertTrue(event.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d.*"));
        assertTrue(event.getString("event_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(event.has("local_timestamp"));
        JSONObject error = records.get(1);
        assertEquals("login page failed", error.getString("crashinfo"));
        assertTrue(error.has("timestamp"));
    }

    @Test
    public void recordFields() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "doLogin");
        // A null value is expected to arrive as an empty string, as asserted below.
        map.put("api_params", null);
        // GLogUtil's path for privacy events: no device ids.
        GalmeRaLog.onEvent(context, "GHomeInternationallifeCycle", map, false);
        GalmeRaLog.onEvent(context, "apiStatic", new HashMap<>(), true);
        GalmeRaLog.reportError(context, new IllegalStateException("boom"));

        List<JSONObject> records = awaitRecords(3);
        JSONObject quiet = records.get(0);
        assertEquals(1001, quiet.getInt("sdk_appid"));
        assertEquals("3.1.0", quiet.getString("sdk_version"));
        assertEquals(context.getPackageName(), quiet.getString("package_name"));
        assertEquals("galmera_global", quiet.getString("product_id"));
        assertEquals(1, quiet.getInt("platform"));
        assertEquals("doLogin", quiet.getString("method"));
        assertEquals("", quiet.getString("api_params"));
        assertFalse(quiet.has("device_id"));
        assertFalse(quiet.has("gpop_guid"));
        assertFalse(quiet.has("net_type"));

        JSONObject withIds = records.get(1);
        assertTrue(withIds.has("net_type"));
        assertTrue(withIds.getString("android_id").matches("[0-9a-f]{32}"));
        assertTrue(withIds.getString("device_id").matches("[0-9a-f]{32}"));

        JSONObject error = records.get(2);
        String crashInfo = error.getString("crashinfo");
        assertTrue(crashInfo.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(crashInfo.contains("at com.tellanix.ghomelog.GalmeRaLogTest.recordFields"));
        // crashmd5 must be the MD5 digest of the full crashinfo text, stack trace included.
        assertEquals(com.tellanix.ghomelog.util.MD5.digest(crashInfo), error.getString("crashmd5"));
        assertEquals("Android", error.getString("os_name"));
        assertFalse(error.has("game_id"));
    }

    @Test
    public void recordsOutliveTheScreenThatStartedTheLog() throws Exception {
        // The private static instance fields are saved and put back in finally so later tests keep
        // singletons built with the held application.
        Field saver = RecordSaver.class.getDeclaredField("instance");
        Field uploader = UploadManager.class.getDeclaredField("instance");
        saver.setAccessible(true);
        uploader.setAccessible(true);
        Object keptSaver = saver.get(null);
        Object keptUploader = uploader.get(null);
        try {
            // As in a new process whose log is started by a screen that is later closed.
            saver.set(null, null);
            uploader.set(null, null);
            // A short-lived wrapper context, like a screen's, is the first one the fresh
            // RecordSaver gets.
            Context screen = new ContextWrapper(context);
            RecordSaver.getInstance(screen);
            WeakReference<Context> closed = new WeakReference<>(screen);
            screen = null;
            // Drops the only strong reference and runs GC up to 100 times, 10 ms apart, until the
            // weak reference clears; the test goes on either way.
            for (int i = 0; i < 100 && closed.get() != null; i++) {
                System.gc();
                Thread.sleep(10);
            }
            // Returns the instance created for the wrapper; the record must still reach the server
            // after the wrapper is collected.
            RecordSaver.getInstance(context).saveError("after the screen closed", System.currentTimeMillis());

            assertEquals("after the screen closed", awaitRecords(1).get(0).getString("crashinfo"));
        } finally {
            saver.set(null, keptSaver);
            uploader.set(null, keptUploader);
        }
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        // The first request gets a 503, so exactly two requests are expected: the failed send and
        // its retry.
        server.logs.failNext(1, 503);
        Map<String, Object> map = new HashMap<>();
        map.put("method", "pay");
        GalmeRaLog.onEvent(context, "GHomeInternationalApiCall", map, true);

        JSONObject record = awaitRecords(1).get(0);
        assertEquals(2, server.logs.requests());
        assertEquals("pay", record.getString("method"));
        // The retry sends the record as it was built, without the send-time stamp.
        assertFalse(record.has("local_timestamp"));
    }
}
