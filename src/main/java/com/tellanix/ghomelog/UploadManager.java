/*
 * Sends locally stored log records to HTTP endpoints as JSON arrays by POST. The three public
 * IfNeeded methods pass a record type (1 error, 2 ANR, 666 general) to upload, which lists
 * uploadable files through FileHelper and sends each one through doUpload. Each file is read into
 * a bracketed array, every object gets a local_timestamp, and on HTTP 200 the record files are
 * removed. The public four-argument doUpload instead posts caller-supplied content to a given URL,
 * and on a non-200 reply or IOException hands that content to a timer that retries up to six
 * times. One shared instance holds the context weakly, and its isUploading flag gates upload.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.util.Log;

import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.NetworkChecker;
import com.tellanix.ghomelog.util.TimeHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UploadManager {

    /**
     * Used as the connect timeout, not a write timeout: the connection gets 10,000 ms to open.
     */
    private static final int UPLOAD_WRITE_TIMEOUT = 10 * 1000;
    /**
     * Read timeout of 1,000 ms for the response; a slower server makes getResponseCode throw an
     * IOException.
     */
    private static final int UPLOAD_READ_TIMEOUT = 1 * 1000;

    /**
     * Created once by getInstance and shared by all callers.
     */
    private static UploadManager instance;
    private final static Object lock = new Object();
    /**
     * Held weakly so the long-lived singleton does not keep the Context alive; each use rechecks
     * get() for null.
     */
    private final WeakReference<Context> context;
    /**
     * Set by upload before it loops over files and cleared in the finally of every upload attempt;
     * while it is set, upload returns at once.
     */
    private boolean isUploading;

    private UploadManager(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Posts one stored record file. The body is the file read by getReportContent with a
     * local_timestamp added to each object, or an empty string if writeLocalTime cannot parse it.
     * Only HTTP 200 deletes the record files and clears the stored state for that file; any other
     * code is just logged, and an IOException is printed, so the file remains for a later upload
     * call.
     */
    private void doUpload(int recordType, String fileName) {
        HttpURLConnection connection = null;
        try {
            // 1 = error records, 2 = ANR records, anything else uses the general upload url
            final URL url = recordType == 1 ?
                    new URL(GalmeRaLogConfig.UPLOAD_ERROR_URL_PREFIX) :
                    (recordType == 2 ?
                            new URL(GalmeRaLogConfig.UPLOAD_URL_ANR) :
                            (recordType == 666 ?
                                    new URL(GalmeRaLogConfig.UPLOAD_URL) : new URL(GalmeRaLogConfig.UPLOAD_URL)));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The file is read and transformed before anything is sent; an IOException from
            // reading jumps to the catch, and finally still disconnects.
            final String reportContent = writeLocalTime(getReportContent(recordType, fileName));
            GalmeRaClientLog.d("GalmeRaLogConfig", "reportContent: " + reportContent);
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter ow = new OutputStreamWriter(os);
            ow.write(reportContent);
            ow.flush();
            ow.close();
            // getResponseCode completes the request and waits up to the read timeout; later calls
            // return the same cached code.
            GalmeRaClientLog.d("GalmeRaLog", "upload returned:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GalmeRaClientLog.d("GalmeRaLog", "upload success");
                if (context.get() != null) {
                    FileHelper.removeRecordFilesAndClearSp(context.get(), recordType, fileName);
                }
            } else {
                GalmeRaClientLog.w("GalmeRaLog", "upload fail code :" + connection.getResponseCode() + "response message: " + connection.getResponseMessage());
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            isUploading = false;
        }
    }

    /**
     * Posts reportContent wrapped in brackets, without the local_timestamp step, and returns true
     * only for HTTP 200. An IOException is printed and yields false; this path never deletes
     * record files.
     */
    private boolean doUploadForRetry(String reportUrl,String reportContent) {
        HttpURLConnection connection = null;
        boolean success = false;
        try {
            final URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            String content = "[" + reportContent + "]";
            GalmeRaClientLog.d("GalmeRaLogConfig", "uploadRecord: " + content);
            bos.write(content.getBytes());
            bos.flush();
            bos.close();
            GalmeRaClientLog.d("GalmeRaLog", "upload returned:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GalmeRaClientLog.d("GalmeRaLog", "upload success 200");
                success = true;
            } else {
                GalmeRaClientLog.w("GalmeRaLog", "upload fail:" + connection.getResponseCode());
                success = false;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            isUploading = false;
        }
        return success;
    }

    /**
     * Runs at once and then every 10 seconds. Attempts stop after count reaches 6, which gives six
     * tries; the timer is cancelled on success or after the sixth failed attempt.
     */
    private void doUploadRetry(String reportUrl, String reportContent) {
        Timer timer;
        // A one-element array lets the anonymous TimerTask change the counter; only the Timer's
        // thread touches it.
        final int[] count = {0};
        // Each call creates its own Timer with its own background thread, so separate retry
        // sequences run independently.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (count[0] < 6) {
                    Log.d("GalmeRaLog", "doUploadRetry start111: " + count[0]);
                    boolean success = doUploadForRetry(reportUrl,reportContent);
                    if (success) {
                        Log.d("GalmeRaLog", "doUploadRetry start222");
                        timer.cancel();
                        return;
                    }
                }
                // Trace: failures at 0, 10, 20, 30, 40 and 50 seconds raise count from 1 to 6, and
                // at 6 the timer is cancelled.
                count[0]++;
                if (count[0] >= 6) {
                    timer.cancel();
                }
            }
        }, 0, 1000 * 10);
    }

    /**
     * Uses double-checked locking on lock. The first caller's context is the one kept, and context
     * arguments from later calls are ignored.
     */
    public static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Resolves fileName in the record directory that matches type (1 error, 2 ANR, 666 general)
     * and returns its content as a JSON array string. No file is chosen when the context has been
     * collected or the type is any other value.
     */
    private String getReportContent(int type, String fileName) throws IOException {
        Context ctx;
        File file = null;
        if ((ctx = context.get()) != null) {
            if (type == 1) {
                file = new File(FileHelper.getErrorRecordDir(ctx), fileName);
            } else if (type == 2) {
                file = new File(FileHelper.getAnrRecordDir(ctx), fileName);
            } else if (type == 666) {
                file = new File(FileHelper.getRecordDir(ctx), fileName);
            }
        }
        return writeWithoutFirstLineFistChar(file);
    }

    /**
     * Returns without doing anything when an upload is flagged, the device is offline, the context
     * is gone, or FileHelper reports no uploadable files for type. Otherwise files are sent one
     * after another on the calling thread, so this call blocks on network I/O.
     */
    private void upload(final int type) {
        if (isUploading || NetworkChecker.isOffline(context.get())) {
            Log.e("GalmeRaLog", "UploadManager->upload isUploading|offline return");
            return;
        }

        Context ctx = context.get();
        if (ctx == null) {
            return;
        }

        List<String> files = FileHelper.getCanUploadExistsFile(ctx, type);
        if (files.size() == 0) {
            return;
        }
        // Set only after the early returns, so an empty file list never leaves the flag set.
        isUploading = true;

        for (String fileName : files) {
            doUpload(type, fileName);
        }
    }

    /**
     * Appends every line of file to ow with the line terminators removed; the caller must flush
     * and close ow.
     */
    private void write(OutputStreamWriter ow, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        String line;
        while ((line = reader.readLine()) != null) {
            ow.write(line);
        }
        reader.close();
        fis.close();
    }

    /**
     * Parses string as a JSON array and returns a new array in which each element, re-read as a
     * JSONObject, gains local_timestamp set to the current time in ISO 8601 form. Example:
     * [{"a":1}] becomes [{"a":1,"local_timestamp":...}]. An empty array returns []. An element
     * that is not an object, or text that is not an array, makes the whole result an empty string.
     */
    private String writeLocalTime(final String string) {
        JSONArray jsonResult = new JSONArray();
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = new JSONObject(jsonArray.get(i).toString());
                // The time is taken once per element, so objects in one array can get slightly
                // different stamps.
                jsonObj.put("local_timestamp", TimeHelper.getISO8601Timestamp(new Date().getTime()));
                jsonResult.put(jsonObj);
            }

            return jsonResult.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads file line by line, drops the first character of the first line only, joins all lines
     * with no separator and wraps the result in brackets. Example: the lines ,{"a":1} and ,{"b":2}
     * give [{"a":1},{"b":2}], which writeLocalTime can then parse.
     */
    private String writeWithoutFirstLineFistChar(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        while ((line = reader.readLine()) != null) {
            if (isFirst) {
                isFirst = false;
                line = line.substring(1);
            }
            stringBuilder.append(line);
        }
        GalmeRaClientLog.d("GalmeRaLogConfig", "-------------------------111");
        GalmeRaClientLog.d("GalmeRaLogConfig", stringBuilder.toString());
        GalmeRaClientLog.d("GalmeRaLogConfig", "-------------------------222");
        reader.close();
        fis.close();
        return "[" + stringBuilder.toString() + "]";
    }

    /**
     * Posts caller-supplied reportContent to reportUrl after wrapping it in brackets and adding
     * local_timestamp. On HTTP 200 the record files for recordType and fileName are removed. On
     * any other code or an IOException it starts doUploadRetry with the unwrapped, unstamped
     * content, which doUploadForRetry wraps again but does not stamp. It runs on the calling
     * thread and ignores isUploading, but still clears it.
     */
    public void doUpload(String reportUrl, int recordType, String fileName, String reportContent) {
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            String content = writeLocalTime("[" + reportContent + "]");
            GalmeRaClientLog.d("GalmeRaLogConfig", "uploadRecord: " + content);
            bos.write(content.getBytes());
            bos.flush();
            bos.close();
            GalmeRaClientLog.d("GalmeRaLog", "url: " + url + ", upload returned:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GalmeRaClientLog.d("GalmeRaLog", "upload success 200");
                if (context.get() != null) {
                    FileHelper.removeRecordFilesAndClearSp(context.get(), recordType, fileName);
                }
            } else {
                GalmeRaClientLog.d("GalmeRaLog", "upload fail:" + connection.getResponseCode());
                doUploadRetry(reportUrl, reportContent);
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // getMessage can be null, so Log.e is given a fallback text in that case.
            Log.e("GalmeRaLog", e.getMessage() != null ? e.getMessage() : "exception message null");
            doUploadRetry(reportUrl,reportContent);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            isUploading = false;
        }
    }

    public void uploadAnrRecordsIfNeeded() {
        upload(2);
    }

    public void uploadErrorRecordsIfNeeded() {
        upload(1);
    }

    /**
     * Type 666 selects the general record directory and the general upload URL.
     */
    public void uploadRecordsIfNeeded() {
        upload(666);
    }


}
