// Stand-in for the APK update servers (com.ralbelio.gameplus.upgrade, V2): the version-control
// JSON, the APK file with Range support, and the event submit host, which keeps what arrives. The
// release on offer is set with release(); the JSON's size, MD5 and URLs are computed from the APK
// that is served. limitRate() makes the APK arrive as slowly as over a slow network.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateEndpoints {
    public static final String VERSION_PATH = "/update/verctrl";
    public static final String APK_PATH = "/update/apk/";
    public static final String EVENT_PATH = "/update/event";
    private static final String APK = "application/vnd.android.package-archive";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Range headers of the APK requests, in order ("" when a request had none). */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /** Event records (JSON text) posted to the submit URL, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private final StubServer server;
    private volatile String channelId, areaId, version;
    private volatile byte[] apk;
    private volatile int bytesPerSecond;

    UpdateEndpoints(StubServer server) {
        this.server = server;
        server.route(VERSION_PATH, this::versions);
        server.route(APK_PATH, this::apkFile);
        server.route(EVENT_PATH, exchange -> {
            events.add(StubServer.body(exchange));
            StubServer.reply(exchange, 200, "application/json", "{\"result\":0}");
        });
    }

    /** Offers apk as version for the channel and area. */
    public void release(String channelId, String areaId, String version, byte[] apk) {
        this.channelId = channelId;
        this.areaId = areaId;
        this.version = version;
        this.apk = apk;
    }

    /** Serves the APK at this many bytes a second; 0 for as fast as it goes. */
    public void limitRate(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    private String apkName() {
        return "shelter_" + version + ".apk";
    }

    private void versions(HttpExchange exchange) throws IOException {
        JSONObject json = new JSONObject();
        try {
            JSONArray versions = new JSONArray();
            JSONArray packages = new JSONArray();
            if (apk != null) {
                String base = server.url() + APK_PATH;
                JSONObject area = new JSONObject().put("ids", new JSONArray().put(areaId))
                        .put("open_version", version).put("test_version", version);
                versions.put(new JSONObject().put("channel_id", channelId).put("base_url", base)
                        .put("backup_base_url", base).put("areas", new JSONArray().put(area)));
                JSONObject info = new JSONObject().put("version_name", version)
                        .put("install_package_url", apkName()).put("install_package_size", apk.length)
                        .put("install_package_md5", md5(apk));
                packages.put(new JSONObject().put("channel_id", channelId)
                        .put("pack_info", new JSONArray().put(info)));
            }
            json.put("versions", versions).put("packages", packages);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, "application/json", json.toString().getBytes("UTF-8"), 0, -1);
    }

    private void apkFile(HttpExchange exchange) throws IOException {
        byte[] data = apk;
        if (data == null || !exchange.getRequestURI().getPath().equals(APK_PATH + apkName())) {
            reply(exchange, 404, APK, new byte[0], 0, 0);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            reply(exchange, 200, APK, data, 0, data.length);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            reply(exchange, 416, APK, new byte[0], 0, 0);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        reply(exchange, 206, APK, data, (int) start, (int) (end + 1));
    }

    /** Sends data[from, to) (to -1: all of it); a HEAD request gets the headers alone. */
    private void reply(HttpExchange exchange, int status, String type, byte[] data, int from, int to) throws IOException {
        int end = to < 0 ? data.length : to;
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD") || end == from) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, end - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int pos = from; pos < end; pos += 16384) {
                int n = Math.min(16384, end - pos);
                out.write(data, pos, n);
                out.flush();
                int rate = bytesPerSecond;
                if (rate > 0) {
                    Thread.sleep(n * 1000L / rate);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away, e.g. a stopped download
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
