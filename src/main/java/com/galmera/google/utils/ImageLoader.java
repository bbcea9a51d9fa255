/*
 * Loads an image from a URL off the main thread and sets it on an ImageView. showImage hands off
 * to doSetBitmap, which runs the download on a single-thread pool and then posts the result to the
 * main looper for the view update. Plain images are decoded straight from the connection. Logo
 * images are first saved to a cache file named by Config.BRAND_FILE_NAME and decoded from that
 * file. A null result shows a placeholder for plain images; for logos it deletes the cached file
 * and clears the view.
 */
package com.galmera.google.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.config.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * One worker thread, so downloads run one after another in the order they were submitted.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static final String TAG = "ImageLoader";

    /**
     * Uses the plain-image path, with isLogo false.
     */
    public static void showImage(Context context, ImageView img, String url) {
        showImage(context, img, url, false);
    }

    public static void showImage(Context context, ImageView img, String url, boolean isLogo) {
        doSetBitmap(context, img, url, isLogo);
    }

    /**
     * Returns null for a URL that StringUtil.isNull accepts, on a connection or read error, or
     * when BitmapFactory cannot decode the bytes.
     */
    private static Bitmap getHttpBitmap(Context context, String url) {
        if (StringUtil.isNull(url)) {
            return null;
        }
        // If the URL is malformed, no image is loaded and null is returned.
        URL url2 = null;
        try {
            Log.debug("graphic url", url);
            url2 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url2
                    .openConnection();
            // The connect and read steps each time out after 10 seconds.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static void doSetBitmap(Context context, ImageView imageView, String url, boolean isLogo) {
        ImageLoader.executorService.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                if (isLogo) {
                    bitmap = getLogoBitmap(context, url);
                } else {
                    bitmap = getHttpBitmap(context, url);
                }
                final Bitmap result = bitmap;
                // Views may only be touched on the main thread, hence the post to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (null == result) {
                            if (isLogo) {
                                FileUtil.deleteFile(new File(
                                        context.getCacheDir() + File.separator + Config.BRAND_FILE_NAME));
                                imageView.setImageDrawable(null);
                            } else {
                                imageView.setImageDrawable(DrawableHelper.getDrawable(context, "gl_yanzhengma"));
                            }
                        } else {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads into the cache file, overwriting it, then decodes from that file whatever the
     * download outcome. After the URL check, a malformed URL or a network failure still decodes
     * any logo cached earlier. Null comes back only when no readable file exists or it cannot be
     * decoded.
     */
    private static Bitmap getLogoBitmap(Context context, String url) {
        if (StringUtil.isNull(url)) {
            return null;
        }
        URL url2 = null;
        try {
            Log.debug("graphic url", url);
            url2 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            if (url2 == null) {
                // Turns a null URL into an exception, so the download block is skipped while the
                // cache read below still runs.
                throw new MalformedURLException(url);
            }
            HttpURLConnection conn = (HttpURLConnection) url2
                    .openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            FileOutputStream fos;
            File file = new File(context.getCacheDir() + File.separator + Config.BRAND_FILE_NAME);
            if (!file.exists()) {
                // 文件不存在，则创建文件
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            int len = 0; // 每次读取到的数据的长度
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] bt = new byte[1024]; // 一次性获取的数据
            while ((len = bis.read(bt)) != -1) {
                fos.write(bt, 0, len); // 将获得的数据写进文件中
            }
            bis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            InputStream is2 = new FileInputStream(context.getCacheDir() + File.separator + Config.BRAND_FILE_NAME);
            bitmap = BitmapFactory.decodeStream(is2);
            is2.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return bitmap;
    }
}
