/*
 * The helpers let a caller copy a bundled asset to disk, read back the version recorded for it and
 * compare that with another version to decide whether to replace it. None of them keeps state, and
 * IO failures reach the caller as IOException.
 */
package com.welbetec.sdg.shelter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the .so hot update (MainActivity.CheckLoadSoFiles). A version file holds one
 * line "local_version=&lt;dotted version&gt;", the form GUpdateSoInterface also reads.
 */
public class UtilTool {
    private static final String VERSION_KEY = "local_version=";

    /** Copies an asset of the APK to destPath, replacing the file there. */
    public static void CopyFiles(Context context, String assetName, String destPath) throws IOException {
        File dest = new File(destPath);
        // Missing parent folders are created first; FileOutputStream truncates a file that is
        // already there.
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            // The loop stops on -1 at the end of the stream, and also on 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    public static boolean IsFileExist(String path) {
        // isFile is false for a folder at that path, not only for a missing path.
        return new File(path).isFile();
    }

    /** The version from the file's first line, without the "local_version=" key; "" for an empty file. */
    public static String GetVersionDataInFile(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            if (line == null) {
                return "";
            }
            line = line.trim();
            // A first line without the key is returned trimmed as it is; " local_version= 1.2.3 "
            // gives "1.2.3".
            return line.startsWith(VERSION_KEY) ? line.substring(VERSION_KEY.length()).trim() : line;
        }
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers (a missing
     * part counts as 0): below 0 when a is older than b, 0 when equal, above 0 when newer.
     */
    public static int compareVersion(String a, String b) {
        // split drops trailing empty parts, so "1.2." splits like "1.2".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            // \d* also matches an empty part, and both "" and "0" strip to "", so "1..2" equals
            // "1.0.2".
            if (x.matches("\\d*") && y.matches("\\d*")) {
                x = x.replaceFirst("^0+", "");
                y = y.replaceFirst("^0+", "");
                // Once leading zeros are gone, the longer digit string is the bigger number, and
                // equal lengths compare as text, so no int overflow is possible; for "1.10"
                // against "1.9", the lengths 2 and 1 give 1.
                c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else {
                // Other parts compare as text, ignoring case: "1.0b" is newer than "1.0A", but
                // "1.10a" is older than "1.9a", since '1' is below '9'.
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
