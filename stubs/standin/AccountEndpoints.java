// Stand-in for the SDK's account host, the part that SDK init uses: the public key and the key
// exchange (/fh/basic/publickey, /fh/basic/handshake), the client config (/fh/basic/getClientConfig)
// and the agreement links with their plain HTML pages (/agreement/user, /agreement/page/*). It makes
// its own RSA key pair, keeps token -> random key from each handshake, and gives other endpoint
// classes open()/replySecure() to check and decrypt signed, encrypted requests with the project's
// own DES and SignHelper.
package standin;

import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.SignHelper;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class AccountEndpoints {
    /** The SDK resets its key and token on this code. */
    public static final int CODE_TOKEN_INVALID = 18;
    public static final int CODE_BAD_REQUEST = 1001;
    public static final int CODE_HANDSHAKE_REFUSED = 1002;

    /** One key pair for the process: making one takes a while, and every server has the same role. */
    private static KeyPair keyPair;
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Map<String, String> serverDeviceIds = new ConcurrentHashMap<>();
    private volatile boolean refuseHandshake;
    /** The server's login_type switch string (see GCoreGHome.setInitChannel); all five providers on. */
    public volatile String loginType = "1100111";

    public AccountEndpoints(StubServer server) {
        synchronized (AccountEndpoints.class) {
            if (keyPair == null) {
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    keyPair = generator.generateKeyPair();
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        route(server, "/fh/basic/publickey", this::publicKey);
        route(server, "/fh/basic/handshake", this::handshake);
        route(server, "/fh/basic/getClientConfig", this::clientConfig);
        route(server, "/agreement/user", this::agreement);
        route(server, "/agreement/page/", this::agreementPage);
    }

    /** An endpoint whose JSON building may throw (org.json's exceptions are checked on Android). */
    public interface Endpoint {
        void handle(HttpExchange exchange) throws Exception;
    }

    public static void route(StubServer server, String path, Endpoint endpoint) {
        server.route(path, exchange -> {
            try {
                endpoint.handle(exchange);
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
    }

    /** While set, every handshake is refused. */
    public void refuseHandshake(boolean refuse) {
        refuseHandshake = refuse;
    }

    /** The random key agreed under this token, or null. */
    public String keyOf(String token) {
        return token == null ? null : keys.get(token);
    }

    private void publicKey(HttpExchange exchange) throws Exception {
        StubServer.body(exchange);
        String key = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        reply(exchange, 0, "ok", new JSONObject().put("key", key));
    }

    private void handshake(HttpExchange exchange) throws Exception {
        String body = StubServer.body(exchange);
        if (refuseHandshake) {
            reply(exchange, CODE_HANDSHAKE_REFUSED, "handshake refused", null);
            return;
        }
        Map<String, String> form;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            form = parseForm(new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, CODE_BAD_REQUEST, "handshake not readable: " + e.getMessage(), null);
            return;
        }
        String randKey = form.get("randkey");
        if (randKey == null || randKey.length() < 24) {
            reply(exchange, CODE_BAD_REQUEST, "randkey missing or short", null);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        keys.put(token, randKey);
        reply(exchange, 0, "ok", encrypt(new JSONObject().put("token", token).toString(), randKey));
    }

    private void clientConfig(HttpExchange exchange) throws Exception {
        Map<String, String> form = parseForm(StubServer.body(exchange));
        // A device that already holds a server id keeps it; a new one is known by the first id it
        // sends (a fresh install has no server id yet, so epDeviceId is still empty then).
        String serverId = form.get("deviceidserv");
        if (serverId == null) {
            String known = null;
            for (String key : new String[]{"epdeviceid", "androidid", "advertisingid", "imei", "mac"}) {
                known = known != null ? known : form.get(key);
            }
            String seed = known != null ? known : UUID.randomUUID().toString();
            serverId = serverDeviceIds.computeIfAbsent(seed, d -> "S" + UUID.nameUUIDFromBytes(d.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        }
        JSONObject config = new JSONObject().put("login_type", loginType).put("is_default_guest_login", 0)
                .put("is_show_guest_remark", 0).put("brand_logo", "");
        reply(exchange, 0, "ok", new JSONObject().put("deviceIdServ", serverId).put("config", config.toString()));
    }

    private void agreement(HttpExchange exchange) throws Exception {
        StubServer.body(exchange);
        String lang = exchange.getRequestHeaders().getFirst("X-LANGUAGE");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/agreement/page/";
        String query = "?lang=" + (lang == null ? "en" : lang);
        reply(exchange, 0, "ok", new JSONObject().put("privacyAgreementUrl", base + "privacy" + query)
                .put("userServiceAgreementUrl", base + "service" + query));
    }

    private void agreementPage(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/agreement/page/".length());
        String title = "privacy".equals(name) ? "Privacy policy" : "service".equals(name) ? "Terms of service" : null;
        if (title == null) {
            StubServer.reply(exchange, 404, "text/plain", "no such page");
            return;
        }
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>The terms of this game and its accounts.</p></body></html>");
    }

    /**
     * Reads a signed, encrypted request (GHomeRequest Post/PostSecurity): the X-TOKEN header names
     * the random key, the body is decrypted with it and X-Signature must match the sorted form.
     * Returns the key and the form (key under ""), or null after answering the refusal itself.
     */
    public Map<String, String> open(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        String key = keyOf(exchange.getRequestHeaders().getFirst("X-TOKEN"));
        if (key == null) {
            reply(exchange, CODE_TOKEN_INVALID, "verify token fail", null);
            return null;
        }
        TreeMap<String, String> form;
        try {
            form = parseForm(DES.des3Decrypt(body, key));
        } catch (Exception e) {
            reply(exchange, CODE_BAD_REQUEST, "body not readable with the session key", null);
            return null;
        }
        if (!SignHelper.signSecurePost(key, form).equalsIgnoreCase(String.valueOf(exchange.getRequestHeaders().getFirst("X-Signature")))) {
            reply(exchange, CODE_TOKEN_INVALID, "signature mismatch", null);
            return null;
        }
        form.put("", key);
        return form;
    }

    /** Answers code 0 with data encrypted under the session key, as PostSecurity reads it. */
    public static void replySecure(HttpExchange exchange, String key, Map<String, ?> data) throws IOException {
        reply(exchange, 0, "ok", encrypt(new JSONObject(data).toString(), key));
    }

    private static String encrypt(String json, String key) throws IOException {
        try {
            return DES.des3Encrypt(json, key);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The reply envelope: numeric code, msg, and data (a JSONObject, or text) when given. */
    public static void reply(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        String json = "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg)
                + (data == null ? "" : ",\"data\":" + (data instanceof JSONObject ? data : JSONObject.quote(data.toString()))) + "}";
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** "k=v&k2=v2" with URL-encoded values, decoded and sorted. */
    public static TreeMap<String, String> parseForm(String form) {
        TreeMap<String, String> map = new TreeMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
