/*
 * Static helpers for local files: deleting a file together with its emptied folder, renaming,
 * reading a whole file into a string, and writing text to app-internal or app-specific external
 * storage. The methods share no state. Only writeFileSD does its I/O on a background executor; the
 * rest run on the calling thread.
 */
package com.galmera.google.utils;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tellanix.ghomelog.util.ExecutorUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Deletes the file, then also removes its parent folder when that leaves the folder empty. A
     * missing file is a no-op, and the delete results are not checked.
     */
    public static void deleteFile(File file) {

        if (!file.exists()) {
            return;
        } else {
            file.delete();// 删除文件
            File parent = file.getParentFile();// 删除文件所在的目录
            if (isDirectoryEmpty(parent))// 如果目录为空,删除
            {
                parent.delete();
            }
        }
    }

    /**
     * A null source, or a target equal to the source, leaves everything untouched. renameTo's
     * boolean result is dropped, so a failed rename is silent.
     */
    public static void renameFile(File file, File pref) {
        if (file == null) return;
        if (file.equals(pref)) return;
        file.renameTo(pref);
    }

    /**
     * list() returns null for a non-directory or on an I/O error, so those cases count as not
     * empty.
     */
    public static boolean isDirectoryEmpty(File directory) {
        return directory.exists() && (directory.list() != null && directory.list().length == 0);
    }

    public static String readFileAsString(String filePath, String charsetName) throws IOException {

        String fileContent = "";

        InputStream inputStream = new FileInputStream(filePath);
        try {
            int available = inputStream.available();
            // The buffer starts at the larger of available() and 4096 bytes, and before each read
            // it doubles when fewer than 4096 bytes are free. For a 10000-byte file: the buffer
            // starts at 10000 and the first read fills it. With 0 bytes free it doubles to 20000,
            // the next read returns -1, and the loop ends with offset 10000.
            byte[] buffer = new byte[available < 4096 ? 4096 : available];
            int offset = 0;
            while (true) {
                if (buffer.length - offset < 4096) {
                    byte[] temp = new byte[buffer.length << 1];
                    System.arraycopy(buffer, 0, temp, 0, offset);
                    buffer = temp;
                }
                int read = inputStream.read(buffer, offset, buffer.length - offset);
                // read returns -1 at end of stream, so an empty file gives an empty string.
                if (read <= 0) {
                    break;
                }
                offset += read;
            }
            // A null charset falls back to the platform default.
            if (charsetName != null)
                fileContent = new String(buffer, 0, offset, charsetName);
            else
                fileContent = new String(buffer, 0, offset);
        } finally {
            inputStream.close();
        }

        return fileContent;
    }

    public static boolean isFileExist(String fileName) {
        Log.i("FileUtil", "isFileExist, fileName: " + fileName);
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Writes content under the app's internal files directory and replaces any previous contents.
     * fileName may contain subfolders, which mkdirs creates. The bytes use the platform default
     * charset, and an IOException is only printed.
     */
    public static void writeFile(Context context, String fileName, String content) {
        Log.i("FileUtil", "writeFile, fileName: " + fileName + ", content: " + content);
        String path = context.getFilesDir().getAbsolutePath() + File.separator;
        path += fileName;
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // 获取FileOutputStream对象
            FileOutputStream fos = new FileOutputStream(path);
            // 往文件所在的缓冲输出流中写byte数据
            fos.write(content.getBytes());
            // 关闭缓冲输出流
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFileSD(Context context, String fileName, String logContent) {
        // Uses the first of the app's external files directories, with a GGHome subfolder that is
        // created on the calling thread.
        String filePath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + File.separator + "GGHome";
        File file1 = new File(filePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        File file = new File(filePath, fileName);
        // Appends the text plus a newline on the ExecutorUtil thread. The method returns before
        // the write completes, and errors are only printed.
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                BufferedWriter writer = null;
                try {
                    // 打开文件，并创建FileWriter对象和BufferedWriter对象
                    writer = new BufferedWriter(new FileWriter(file, true));
                    // 写入数据
                    writer.write(logContent);
                    // 换行
                    writer.newLine();
                    writer.flush(); // 确保数据被立即写入文件
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writer != null) {
                            // 关闭BufferedWriter
                            writer.close();
                        }
                    } catch (IOException ignored) {
                    }
                }

            }
        });


    }

}
