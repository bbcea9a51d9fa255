/*
 * Carries out the raw HTTP calls. get sends a GET through the shared OkHttpClientInstance client
 * and returns the body only for a 2xx status. post opens an HttpURLConnection, applies
 * CheckNetWork's proxy step, the caller's headers and an optional X-Signature, writes the body and
 * reads the reply as text for 2xx and 3xx statuses. Both return null for other statuses and let
 * I/O errors propagate to the caller.
 */
package com.galmera.android.utils.net;

import android.content.Context;
import android.text.TextUtils;

import com.galmera.android.utils.EnvUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class HttpConnecter {

    private static final String TAG = "HttpConnecter";

    /**
     * Milliseconds, used for both the connect and read timeouts in post.
     */
    public final static int httpTimeout = 10000;

    public static String get(String uri, Map<String, String> mapHeader)
            throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(uri);
        setGetHeader(builder, mapHeader);
        Request request = builder.build();

        Response response = OkHttpClientInstance.getInstance().newCall(request).execute();

        // isSuccessful covers 200 to 299; any other status returns null.
        if (response != null && response.isSuccessful()) {
            return response.body().string();
        } else {
            return null;
        }
    }

    /**
     * Send a POST request to server
     *
     * @param actionUrl the URL to send post request
     * @param data      the data to be post
     * @return the result of the response to the request
     * @throws Exception
     */
    public static String post(Context context, String actionUrl,
                              String data, String signature, Map<String, String> mapHeader) throws Exception {
        URL url = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        StringBuilder respWriter = new StringBuilder();
        BufferedOutputStream dos = null;
        String result = null;

        conn.setConnectTimeout(httpTimeout);
        conn.setReadTimeout(httpTimeout);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charsert", "UTF-8");

        try {
            // A failure in the proxy step is printed and ignored, and the request continues on
            // conn.
            CheckNetWork.setAgent(conn, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setHeader(conn, mapHeader);

        if (!TextUtils.isEmpty(signature)) {
            conn.setRequestProperty("X-Signature", signature);
        }

        // getOutputStream starts the request, so every header must be set before this line.
        dos = new BufferedOutputStream(conn.getOutputStream());
        Log.debug(TAG, "actionUrl:" + actionUrl);
        Log.debug(TAG, "HTTP signStr " + signature);
        byte[] postBytes = data.getBytes();
        String postStr = new String(postBytes, StandardCharsets.UTF_8);
        Log.debug(TAG, "HTTP postStr:" + postStr);
        dos.write(postStr.getBytes());
        dos.flush();
        dos.close();

        int responseCode = conn.getResponseCode();
        Log.debug(TAG, "HTTP responseCode:" + responseCode);
        // Statuses from 200 to 399 are read; 404 or 500, for example, skip the body and return
        // null.
        if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {

            InputStream is = conn.getInputStream();

            try {
                BufferedReader br;
                // System languages "it", "fr" and "de" decode the reply as ISO-8859-1; all others
                // use UTF-8.
                if (SystemInfo.getSysLang(context).equals("it") ||
                        SystemInfo.getSysLang(context).equals("fr") ||
                        SystemInfo.getSysLang(context).equals("de")) {
                    br = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
                } else {
                    br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                }
                String buffer;
                // readLine strips line breaks, so a multi-line body is joined into one line.
                while ((buffer = br.readLine()) != null) {
                    respWriter.append(buffer);
                }
                result = respWriter.toString();
                Log.debug(TAG, "Response string:" + result);
                return result;
            } finally {
                is.close();
            }
        }

        return null;
    }

    private static void setGetHeader(Request.Builder httpGet, Map<String, String> mapHeader) {
        // Each entry becomes a header; a null map throws here.
        for (Map.Entry<String, String> entry : mapHeader.entrySet()) {
            httpGet.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private static void setHeader(HttpURLConnection conn, Map<String, String> mapHeader) {
        EnvUtil.getApplicationContext();
        for (Map.Entry<String, String> entry : mapHeader.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // The final request properties are logged at debug level.
        Map<String, List<String>> map = conn.getRequestProperties();

        if (map != null) {
            Log.debug(TAG, map.toString());
        }

    }


}
