/*
 * Builds JSON log records for errors, app info and events from key-value lists of system, device
 * and app data. Depending on GalmeRaLogConfig.IS_CACHE, each record is either uploaded directly or
 * appended to a current record file. The singleton keeps that file's name, counted-record total
 * and first-record timestamp in fields, and mirrors them to shared preferences so a new process
 * resumes the same file. addRecord rotates the file once it holds MAX_REPORT_SIZE counted records
 * or its first counted record is five minutes old, adding the finished name to the comma-separated
 * CAN_REPORT_FILES list before asking UploadManager to upload. setAppInfo must run before
 * saveAppInfo, saveDeviceIdServer or any save overload, because they dereference appInfo without a
 * null check.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.ghomelog.model.AppInfo;
import com.tellanix.ghomelog.model.DeviceInfo;
import com.tellanix.ghomelog.model.MiscInfo;
import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.MD5;
import com.tellanix.ghomelog.util.NetworkChecker;
import com.tellanix.ghomelog.util.SPUtils;
import com.tellanix.ghomelog.util.TimeHelper;
import com.tellanix.ghomelog.util.ToString;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RecordSaver {

    private static RecordSaver instance;
    private static final Object lock = new Object();
    /**
     * Holds only the application context; every method that needs it returns early once the
     * reference has been cleared.
     */
    private final WeakReference<Context> context;
    private final DeviceInfo deviceInfo;

    private String curRecordFileName;
    /**
     * -1 means the current file has no counted record yet; addRecord stamps it when the count goes
     * from 0 to 1.
     */
    private long curRecordFileFirstRecordTimeStamp = -1;
    private int curRecordFileRecordCount = 0;
    private AppInfo appInfo;

    private static final String CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP = "CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP";
    private static final String CUR_RECORD_FILE_NAME = "CUR_RECORD_FILE_NAME_GLOG";
    private static final String CUR_RECORD_FILE_RECORD_COUNT = "CUR_RECORD_FILE_RECORD_COUNT";

    /**
     * Set to true by the timer thread while it sleeps, so later calls to startThreadToReport do
     * not start a second timer.
     */
    private boolean hasSchedule = false;
    /**
     * Captured once at construction and attached only to events named "apiStatic".
     */
    public String netType = "";

    private RecordSaver(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
        deviceInfo = new DeviceInfo(this.context.get());
        netType = NetworkChecker.getNetTypeName(this.context.get());
        SharedPreferences gAgentSP = SPUtils.getGAgentSP(this.context.get());
        // The presence of the stored file name decides whether to resume the previous file's state
        // or to start a fresh one.
        if (gAgentSP.contains(CUR_RECORD_FILE_NAME)) {
            curRecordFileFirstRecordTimeStamp = gAgentSP.getLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
            curRecordFileName = gAgentSP.getString(CUR_RECORD_FILE_NAME, "");
            curRecordFileRecordCount = gAgentSP.getInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        } else {
            SharedPreferences.Editor edit = gAgentSP.edit();
            // A fresh state gets a random UUID file name with timestamp -1 and count 0, written
            // asynchronously with apply.
            curRecordFileName = genNewFileName();
            edit.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
            edit.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
            edit.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
            edit.apply();
        }
    }

    /**
     * Double-checked creation; the first caller's application context is kept weakly, and later
     * callers' contexts are ignored.
     */
    public static RecordSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecordSaver(context);
                }
            }
        }
        return instance;
    }

    public void saveError(Throwable throwable, long timeStamp) {
        saveError(ToString.of(throwable), timeStamp);
    }

    public void saveError(String crashInfo, long timeStamp) {
        // Type 4 is the record type that addRecord maps to the error log type.
        List<Kv> systemKv = createSystemKv(4, "Error", timeStamp);
        systemKv.add(new Kv("crashinfo", crashInfo));
        // Identical crash text always yields the same digest, so equal crashes share a crashmd5
        // value.
        systemKv.add(new Kv("crashmd5", MD5.digest(crashInfo)));
        // Error records carry only the system fields and crash data, with empty device and app
        // lists.
        String jsonStr = ToString.of(systemKv, new ArrayList<>(0), new ArrayList<>(0));
        addRecordAsync(4, jsonStr);
    }

    public void saveAppInfo(long timeStamp, String phoneMd5, String phoneMd5Id, String deviceMd5) {
        List<Kv> systemKv = createSystemKv(2, "AppInfo", timeStamp);
        // Fails with a NullPointerException if setAppInfo has not been called yet.
        appInfo.setPhoneMd5(phoneMd5, phoneMd5Id, deviceMd5);
        String jsonStr = ToString.of(systemKv, deviceInfo.toKvList(), appInfo.toKvList());
        addRecordAsync(2, jsonStr);
    }

    public void saveDeviceIdServer(String deviceIdServer) {
        appInfo.setDeviceIdServer(deviceIdServer);
    }

    public void saveOaid(String oaid) {
        GalmeRaLogConfig.OAID_STR = oaid;
        deviceInfo.setOaidKey(oaid);
    }

    /**
     * With a cleared context the record is dropped silently, before anything is queued.
     */
    private void addRecordAsync(final int recordType, final String recordString) {
        if (context.get() == null) {
            return;
        }
        // When caching, the record goes through addRecord on the executor; otherwise it is
        // uploaded at once to UPLOAD_URL and never touches the record file.
        ExecutorUtil.execute(GalmeRaLogConfig.IS_CACHE ? new Runnable() {
            @Override
            public void run() {
                addRecord(recordType, recordString);
            }
        } : new Runnable() {
            @Override
            public void run() {
                UploadManager.getInstance(context.get()).doUpload(GalmeRaLogConfig.UPLOAD_URL, recordType, "", recordString);
            }
        });
        // Test mode additionally writes the record to GPOPGUIDLog.txt and uploads it to
        // GPOP_UPLOAD_URL, whatever IS_CACHE is.
        if (GalmeRaLogConfig.IS_GPOP_TEST) {
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    String FILE_NAME = "GPOPGUIDLog.txt";
                    FileHelper.writeFileSD(context.get(), FILE_NAME, recordString);
                    UploadManager.getInstance(context.get()).doUpload(GalmeRaLogConfig.GPOP_UPLOAD_URL, recordType, "", recordString);
                }
            });
        }
    }


    public void setAppInfo(Map<String, ?> params) {
        appInfo = new AppInfo(params);
    }

    private void addRecord(int recordType, String recordString) {
        final Context cxt = context.get();
        if (cxt == null) {
            return;
        }
        GalmeRaClientLog.d("GalmeRaLogConfig", "addRecord: " + recordString);
        // 1 marks an error record, 2 an ANR record, 666 any other record
        int logType = 666;
        switch (recordType) {
            case 4:
                logType = 1;
                break;
            case 14:
                logType = 2;
                break;
            default:
                break;
        }
        // The replacement string is the regex form of a literal backslash-x27, so each apostrophe
        // becomes the four characters \x27; for example, it's becomes it\x27s.
        recordString = recordString.replaceAll("'", "\\\\x27");
        // Every record type is written to the current file before the type-specific handling
        // below.
        File curRecordFile = new File(FileHelper.getRecordDir(cxt), curRecordFileName);
        FileHelper.saveRecord(recordString, curRecordFile);
        // Error and ANR records return here without being counted; passing null makes the finish
        // methods stop at their empty-name check, so no list changes.
        if (logType == 1) {
            finishErrorRecordFile(null);
            return;
        }
        if (logType == 2) {
            finishAnrRecordFile(null);
            return;
        }
        // These types are stored in the file but neither counted nor able to trigger rotation or
        // upload.
        if (recordType == 2 || recordType == 3 || recordType == 5 || recordType == 6) {
            return;
        }
        // The post-increment compares the old count, so only the first counted record (0 becomes
        // 1) sets the start time.
        if (curRecordFileRecordCount++ == 0) {
            curRecordFileFirstRecordTimeStamp = (new Date()).getTime();
        }
        // A full or aged file is rotated; otherwise the new count is persisted and the five-minute
        // timer is armed.
        if (curRecordFileCanReport()) {
            finishCurRecordFileAndCreateNewOne();
        } else {
            saveCurState();
            startThreadToReport();
        }
        // Upload checks run after every counted record, whether or not rotation happened.
        UploadManager uploadManager = UploadManager.getInstance(cxt);
        uploadManager.uploadRecordsIfNeeded();
        uploadManager.uploadErrorRecordsIfNeeded();
        uploadManager.uploadAnrRecordsIfNeeded();
    }

    private String genNewFileName() {
        return UUID.randomUUID().toString();
    }

    private boolean curRecordFileCanReport() {
        // For example, with a first record at time T, a call at T+300000 ms returns true even if
        // the count is still below MAX_REPORT_SIZE; a timestamp of -1 leaves only the count test.
        return this.curRecordFileRecordCount >= GalmeRaLogConfig.MAX_REPORT_SIZE || this.curRecordFileFirstRecordTimeStamp > 0 && (new Date()).getTime() - this.curRecordFileFirstRecordTimeStamp >= 300000L;
    }

    /**
     * Appends fileName to the comma-separated CAN_REPORT_ANR_FILES list; a stored "a" plus "b"
     * becomes "a,b". A null or empty name leaves the list unchanged.
     */
    private void finishAnrRecordFile(String fileName) {
        final Context cxt = context.get();
        if (cxt == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences gAgentSP = SPUtils.getGAgentSP(cxt);
        String crashFilestrs = gAgentSP.getString("CAN_REPORT_ANR_FILES", "");
        if (!TextUtils.isEmpty(crashFilestrs)) {
            crashFilestrs = crashFilestrs + ",";
        }
        crashFilestrs = crashFilestrs + fileName;
        SharedPreferences.Editor edit = gAgentSP.edit();
        edit.putString("CAN_REPORT_ANR_FILES", crashFilestrs);
        edit.apply();
    }

    /**
     * Same as finishAnrRecordFile, but the name goes to the CAN_REPORT_ERROR_FILES list.
     */
    private void finishErrorRecordFile(String fileName) {
        final Context cxt = context.get();
        if (cxt == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences gAgentSP = SPUtils.getGAgentSP(cxt);
        String crashFilestrs = gAgentSP.getString("CAN_REPORT_ERROR_FILES", "");
        if (!TextUtils.isEmpty(crashFilestrs)) {
            crashFilestrs = crashFilestrs + ",";
        }
        crashFilestrs = crashFilestrs + fileName;
        SharedPreferences.Editor edit = gAgentSP.edit();
        edit.putString("CAN_REPORT_ERROR_FILES", crashFilestrs);
        edit.apply();
    }

    /**
     * Queues the current file name in CAN_REPORT_FILES, then resets the count and timestamp and
     * switches to a new UUID name; all four preference values go out in one apply, so the stored
     * state matches the fields.
     */
    private void finishCurRecordFileAndCreateNewOne() {
        final Context cxt = context.get();
        if (cxt == null) {
            return;
        }
        SharedPreferences gAgentSP = SPUtils.getGAgentSP(cxt);
        String crashFilestrs = gAgentSP.getString("CAN_REPORT_FILES", "");
        if (!TextUtils.isEmpty(crashFilestrs)) {
            crashFilestrs = crashFilestrs + ",";
        }
        crashFilestrs = crashFilestrs + curRecordFileName;
        SharedPreferences.Editor edit = gAgentSP.edit();
        edit.putString("CAN_REPORT_FILES", crashFilestrs);
        curRecordFileRecordCount = 0;
        curRecordFileFirstRecordTimeStamp = -1;
        curRecordFileName = genNewFileName();
        edit.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
        edit.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
        edit.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
        edit.apply();
    }

    /**
     * Only the count and timestamp change between rotations, so the file name is not rewritten;
     * commit writes synchronously on the calling thread.
     */
    private void saveCurState() {
        final Context cxt = context.get();
        if (cxt == null) {
            return;
        }
        SharedPreferences.Editor edit = SPUtils.getEditor(cxt);
        edit.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, curRecordFileFirstRecordTimeStamp);
        edit.putInt(CUR_RECORD_FILE_RECORD_COUNT, curRecordFileRecordCount);
        edit.commit();
    }

    /**
     * Starts a thread that, after five minutes, rotates the current file and runs the upload
     * checks on the executor.
     */
    private void startThreadToReport() {
        final Context cxt = context.get();
        if (cxt == null) {
            return;
        }
        if (!hasSchedule) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        hasSchedule = true;
                        // 300000 ms is five minutes, the same limit curRecordFileCanReport uses
                        // for file age.
                        Thread.sleep(300000L);
                        ExecutorUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("GalmeRaLog", "timer DO UPLOAD!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                // Rotation here does not check the count or age of the current
                                // file.
                                finishCurRecordFileAndCreateNewOne();
                                UploadManager uploadManager = UploadManager.getInstance(cxt);
                                uploadManager.uploadRecordsIfNeeded();
                                uploadManager.uploadErrorRecordsIfNeeded();
                                uploadManager.uploadAnrRecordsIfNeeded();
                            }
                        });
                        // Cleared as soon as the task is queued, not when it finishes running.
                        hasSchedule = false;
                    } catch (Exception e) {
                        Log.e("pv exception", e.toString());
                    }

                }
            }.start();
        }
    }

    /**
     * The system fields are timestamp, event_time, os_name, os_version and, while the context is
     * alive, os_country and os_timezone.
     */
    private List<Kv> createSystemKv(int logType, String logName, long createTime) {
        return createDeviceInfoKv(logType, logName, createTime, null, -1);
    }

    private List<Kv> createDeviceInfoKv(int logType, String logName, long createTime, String crashInfo, long duration) {
        ArrayList<Kv> deviceInfoKv = new ArrayList<Kv>();
        deviceInfoKv.add(new Kv("timestamp", TimeHelper.getISO8601Timestamp(createTime)));
        deviceInfoKv.add(new Kv("event_time", TimeHelper.longToTimeString(createTime)));
        deviceInfoKv.add(new Kv("os_name", "Android"));
        deviceInfoKv.add(new Kv("os_version", Build.VERSION.RELEASE));
        final Context cxt = context.get();
        // With a cleared context the list stops at the first four entries.
        if (cxt == null) {
            return deviceInfoKv;
        }
        // Only the first element of the country-and-language array is sent.
        deviceInfoKv.add(new Kv("os_country", MiscInfo.getCountryAndLanguage(cxt)[0]));
        deviceInfoKv.add(new Kv("os_timezone", MiscInfo.getTimeZone(cxt)));
        return deviceInfoKv;
    }

    /**
     * Every save overload ends in the seven-argument form; overloads without an event pass null,
     * and those without canGetDeviceId pass true.
     */
    public void save(int logType, String identifier, long createTime, String eventName) {
        save(logType, identifier, createTime, eventName, -1L, null);
    }

    public void save(int logType, String identifier, long createTime, String eventName, long value) {
        save(logType, identifier, createTime, eventName, value, null);
    }

    public void save(int logType, String identifier, long createTime, String eventName, Map<String, Object> event) {
        save(logType, identifier, createTime, eventName, -1L, event);
    }

    public void save(int logType, String identifier, long createTime, String eventName, long value, Map<String, Object> event) {
        save(logType, identifier, createTime, eventName, -1L, event, true);
    }

    public void save(int logType, String eventType, long createTime, String eventName, Map<String, Object> event, boolean canGetDeviceId) {
        save(logType, eventType, createTime, eventName, -1L, event, canGetDeviceId);
    }

    /**
     * The second argument is written as event_name; device fields depend on canGetDeviceId, which
     * is passed to deviceInfo.toKvList.
     */
    public void save(int logType, final String eventName, long createTime, final String identifier, long value, Map<String, Object> event, boolean canGetDeviceId) {
        Log.d("RecordSaver", "eventName: " + eventName + ", canGetDeviceIdInfo: " + canGetDeviceId);
        List<Kv> appInfoKv = this.appInfo.toKvList();
        List<Kv> deviceInfoKv = this.deviceInfo.toKvList(canGetDeviceId);
        ArrayList<Kv> eventKv = new ArrayList<Kv>();
        eventKv.add(new Kv("event_name", eventName));
        if ("apiStatic".equals(eventName)) {
            eventKv.add(new Kv("net_type", this.netType));
        }
        if (event != null) {
            // Entries follow event_name, and net_type when present, in the map's iteration order;
            // a null value is sent as an empty string.
            for (Map.Entry<String, Object> entry : event.entrySet()) {
                eventKv.add(new Kv(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        // The JSON is built from the app, device and event lists, in that order.
        String jsonStr = ToString.of(appInfoKv, deviceInfoKv, eventKv);
        addRecordAsync(logType, jsonStr);
    }

}
