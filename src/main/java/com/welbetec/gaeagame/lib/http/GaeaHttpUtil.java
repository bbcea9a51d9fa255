/*
 * Synchronous HTTP client over HttpURLConnection. Bundle parameters become an insertion-ordered
 * map of strings, and encodeUrl turns that map into a form-encoded string. openUrl appends the
 * string to the URL for GET or writes it as the body for POST, then reads the whole answer as
 * UTF-8 text. Any status outside 2xx becomes an HttpException carrying the status and the error
 * body, or the status message when that body is empty. The connection is always disconnected
 * afterward.
 */
package com.welbetec.gaeagame.lib.http;

import android.os.Bundle;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HTTP requests with HttpURLConnection: GET puts the parameters in the query, POST sends
 * them as a form body.
 */
public class GaeaHttpUtil {
    private static final String TAG = "GaeaHttpUtil";
    /**
     * Applied separately to connecting and to each read, so a slow answer can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    public static final class HttpMethod {
        public static final String GET = "GET";
        public static final String POST = "POST";
    }

    /**
     * The parameters as "k1=v1&k2=v2", keys and values URL-encoded in UTF-8.
     */
    public static String encodeUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A null map encodes to an empty string, so openUrl adds no query and sends an empty POST
        // body.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // For example, {"a": "x y", "b": null} becomes "a=x+y&b=": URLEncoder turns a
                // space into +, and a null value is sent as empty.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform has UTF-8.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String encodeUrl(Bundle params) {
        return encodeUrl(toMap(params));
    }

    public static String openUrl(String url, String method, Bundle params, String userAgent, String sdkVersion)
            throws IOException, HttpException {
        return openUrl(url, method, toMap(params), userAgent, sdkVersion);
    }

    /**
     * Sends the request and returns the answer's text.
     *
     * @param userAgent  the User-Agent, or "" for the system's
     * @param sdkVersion put after it as "GaeaSDK/<version>"
     * @throws HttpException when the server answers with a status outside 2xx (its code and text)
     */
    public static String openUrl(String url, String method, Map<String, String> params, String userAgent, String sdkVersion)
            throws IOException, HttpException {
        String query = encodeUrl(params);
        // Any method other than POST, in any letter case, is sent as GET; "put", for example,
        // becomes a GET.
        boolean post = HttpMethod.POST.equalsIgnoreCase(method);
        if (!post && query.length() > 0) {
            // Uses & when the URL already has a query. For example, "p?x=1" with "a=2" gives
            // "p?x=1&a=2", while "p" gives "p?a=2".
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        GaeaLog.d(TAG, method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(post ? HttpMethod.POST : HttpMethod.GET);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // A null or empty agent falls back to the http.agent system property, or to nothing.
            // trim then drops the leading space, leaving just "GaeaSDK/<version>".
            String agent = userAgent == null || userAgent.length() == 0 ? System.getProperty("http.agent", "") : userAgent;
            conn.setRequestProperty("User-Agent", (agent + " GaeaSDK/" + sdkVersion).trim());
            if (post) {
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length mode sends a Content-Length header and streams the body without the
                // connection buffering it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it has not gone out yet, then blocks until the
            // status line arrives.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                // getErrorStream may return null when there is no error body; read then gives an
                // empty string, so the status message is used instead.
                String error = read(conn.getErrorStream());
                throw new HttpException(status, error.length() > 0 ? error : conn.getResponseMessage());
            }
            return read(conn.getInputStream());
        } finally {
            // Runs after success and after every exception, releasing the connection either way.
            conn.disconnect();
        }
    }

    private static Map<String, String> toMap(Bundle params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Each value becomes its toString, so an Integer 5 becomes "5". A null stays null
                // and is later encoded as an empty value.
                map.put(key, value == null ? null : value.toString());
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8 * 1024];
        int n;
        // Reads until end of stream and decodes all the bytes at once, so a multi-byte UTF-8
        // character split across two buffers is still decoded correctly.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
