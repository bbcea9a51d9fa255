/*
 * Stores and reads images as files in one cache directory, keyed by name. saveImageToLocal streams
 * bytes into the file, and getBitmapFromLocal decodes the file back. The net cache calls save,
 * then get.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Images as files in GaeaGameImageUtil.IMAGE_CACHE_DIR, by name.
 */
public class GaeaGameImageLocalCacheUtil {

    /**
     * The image file of that name decoded, or null when there is none.
     */
    public static Bitmap getBitmapFromLocal(String name) {
        File file = new File(GaeaGameImageUtil.IMAGE_CACHE_DIR, name);
        // A missing name or a directory gives null; a file that BitmapFactory cannot decode also
        // gives null.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Writes the image's bytes to the file of that name; a partly written file is removed.
     */
    public static void saveImageToLocal(String name, InputStream in) throws IOException {
        File file = new File(GaeaGameImageUtil.IMAGE_CACHE_DIR, name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.close();
            // Deleting after close leaves no partial file that getBitmapFromLocal would later try
            // to decode.
            file.delete();
            throw e;
        }
        out.close();
    }
}
