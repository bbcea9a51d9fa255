/*
 * Manages the on-disk report files and the SharedPreferences lists that say which of them may be
 * uploaded. Three directories live in "__glog" under the app's private files dir: record, error
 * and anr. Each is chosen by an integer type code (666, 1 and 2), which also selects the
 * preference key holding that directory's comma-joined file names. Records are appended one per
 * line with a leading comma by saveRecord or saveRecords. The upload lists are read back filtered
 * to files that still exist, and removeRecordFilesAndClearSp deletes a file and drops it from its
 * list. writeFileSD separately appends plain text to a file on external storage.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tellanix.ghomelog.util.SPUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    /**
     * Preference keys whose values are comma-separated file names, without paths, for the record,
     * error and anr directories.
     */
    public static final String CAN_REPORT_FILES = "CAN_REPORT_FILES";
    public static final String CAN_REPORT_ERROR_FILES = "CAN_REPORT_ERROR_FILES";
    public static final String CAN_REPORT_ANR_FILES = "CAN_REPORT_ANR_FILES";
    public final static String GAGENT_DIR = "__glog";
    public final static String RECORD_DIR = "record";
    public final static String ERROR_DIR = "error";
    public final static String ANR_DIR = "anr";

    /**
     * mkdirs also creates any missing parents; its boolean result is ignored and the File is
     * returned either way.
     */
    private static File getGAgentDir(Context context) {
        File logDir = new File(context.getFilesDir(), GAGENT_DIR);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * Each directory getter goes through getGAgentDir, so asking for a subdirectory also creates
     * the parent "__glog" directory.
     */
    public static File getRecordDir(Context context) {
        File recordDir = new File(FileHelper.getGAgentDir(context), RECORD_DIR);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return recordDir;
    }

    public static File getErrorRecordDir(Context context) {
        File recordDir = new File(FileHelper.getGAgentDir(context), ERROR_DIR);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return recordDir;
    }

    /**
     * Logs the lookup and its result under the "FileUtil" tag; a directory at that path also
     * counts as existing.
     */
    public static boolean isFileExist(String filename) {
        Log.d("FileUtil", "isFileExist, fileName: " + filename);
        File file = new File(filename);
        if (!file.exists()) {
            Log.d("FileUtil", "isFileExist, fileName: " + filename + ", false");
            return false;
        }
        Log.d("FileUtil", "isFileExist, fileName: " + filename + ", true");
        return true;
    }

    /**
     * Lines are joined with no separator, so a file ",a\n,b\n" reads back as ",a,b"; on a missing
     * file or a read error, whatever was read so far is returned, possibly the empty string.
     */
    public static String readFile(String filePath) {
        StringBuilder buffer = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader sReader = new InputStreamReader(fis);
            BufferedReader bReader = new BufferedReader(sReader);

            String line;
            while ((line = bReader.readLine()) != null) {
                buffer.append(line);
            }

            bReader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static void saveRecord(String record, File file) {
        BufferedWriter writer = null;
        try {
            // FileWriter in append mode keeps earlier records; each record becomes one line
            // starting with a comma.
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(',');
            writer.write(record);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }

        }
    }


    /**
     * Produces the same format as saveRecord in a single write; for ["a","b"] it appends
     * ",a\n,b\n". An empty list appends nothing, but the file is still opened and so created if
     * absent.
     */
    public static void saveRecords(List<String> records, File file) {
        Log.d("GalmeRaLog", "new save Records with memory cache records.length: " + records.size());
        StringBuilder sb = new StringBuilder();
        for (String r : records) {
            sb.append(",").append(r).append("\n");
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, true));
            bw.write(sb.toString());
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void removeFromSp(Context context, int type, String fileName) {
        // Starting from the existence-filtered list means names whose files are gone are also
        // dropped when the list is rewritten; e.g. stored "f1,f2,f3" with f2 missing, removing f1
        // stores "f3".
        List<String> sp = getCanUploadExistsFile(context, type);
        sp.remove(fileName);
        SharedPreferences.Editor editor = SPUtils.getGAgentSP(context).edit();
        StringBuilder sb = new StringBuilder("");
        String split = "";
        for (String n : sp) {
            sb.append(split).append(n);
            split = ",";
        }
        String spKey = null;
        String res = sb.toString();
        // Types other than 2, 1 and 666 leave spKey null, so nothing is stored, though apply still
        // runs on the empty edit.
        switch (type) {
            default:
                break;
            case 2:
                spKey = CAN_REPORT_ANR_FILES;
                break;
            case 1:
                spKey = CAN_REPORT_ERROR_FILES;
                break;
            case 666:
                spKey = CAN_REPORT_FILES;
                break;
        }
        if (spKey != null) {
            editor.putString(spKey, res);
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void removeRealFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void removeRecordFilesAndClearSp(Context context, int type, String fileName) {
        removeFromSp(context, type, fileName);

        File dir = null;
        switch (type) {
            default:
                break;
            case 2:
                dir = getAnrRecordDir(context);
                break;
            case 1:
                dir = getErrorRecordDir(context);

                break;
            case 666:
                dir = getRecordDir(context);

                break;
        }
        removeRealFile(dir, fileName);
    }

    public static List<String> getCanUploadFileFromSp(Context context, int type) {
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        // The error key is read first as the fallback, so any type other than 2 and 666 reads the
        // error list.
        String str = sp.getString(CAN_REPORT_ERROR_FILES, "");
        switch (type) {
            default:
                break;
            case 2:
                str = sp.getString(CAN_REPORT_ANR_FILES, "");
                break;
            case 1:
                str = sp.getString(CAN_REPORT_ERROR_FILES, "");
                break;
            case 666:
                str = sp.getString(CAN_REPORT_FILES, "");
                break;
        }

        List<String> res = new ArrayList<>();
        if (TextUtils.isEmpty(str))
            return res;
        else {
            // Empty pieces are skipped, so "a,,b" or a trailing comma yields [a, b].
            String[] tmp = str.split(",");
            for (String s : tmp) {
                if (TextUtils.isEmpty(s)) continue;
                res.add(s);
            }
        }

        return res;
    }

    public static List<String> getCanUploadExistsFile(Context context, int type) {
        List<String> sp = getCanUploadFileFromSp(context, type);
        return getExistsFileName(type, sp, context);
    }

    private static List<String> getExistsFileName(int type, List<String> sps, Context context) {
        List<String> res = new ArrayList<>();
        for (String s : sps) {
            // The record directory is the fallback for unknown types; only names whose file exists
            // in the chosen directory are returned, in stored order.
            File file = new File(getRecordDir(context), s);
            switch (type) {
                default:
                    break;
                case 2:
                    file = new File(getAnrRecordDir(context), s);
                    break;
                case 1:
                    file = new File(getErrorRecordDir(context), s);
                    break;
                case 666:
                    file = new File(getRecordDir(context), s);
                    break;
            }
            if (file.exists()) res.add(s);
        }
        return res;
    }

    public static File getAnrRecordDir(Context context) {
        File recordDir = new File(FileHelper.getGAgentDir(context), ANR_DIR);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return recordDir;
    }

    public static void writeFileSD(final Context context, final String fileNames, final String logText) {
        // Uses the first external files directory reported for the app, with a "GGHome" subfolder;
        // if that folder cannot be created, the text is dropped silently.
        String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + File.separator + "GGHome";
        // 默认根目录
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                return;
        }
        final File file = new File(path, fileNames);
        // The directory is made on the calling thread, but the append is handed to
        // ExecutorUtil.execute, so this method can return before the text is written.
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                BufferedWriter bwMkdirs = null;
                try {
                    bwMkdirs = new BufferedWriter(new FileWriter(file, true));
                    bwMkdirs.write(logText);
                    bwMkdirs.newLine();
                    bwMkdirs.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bwMkdirs != null) bwMkdirs.close();
                    } catch (IOException e) {

                    }
                }
            }
        });
    }
}
