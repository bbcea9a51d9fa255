// Stand-in for the SDK's QR-login host: the PC page's login code (GET /web/qrcode/new issues a new
// key, the text its QR code shows) and the phone's steps on it (/web/qrcode/scan, /web/qrcode/confirm,
// /web/qrcode/cancel, plain forms with codeKey and scene). Each key moves new -> scanned ->
// confirmed or cancelled; a confirm is made by the user signed in under the request's token.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QrEndpoints {
    public static final int CODE_KEY_INVALID = 1101;
    public static final String SCENE = "sdkQrCodeLogin";

    private final SignInEndpoints signIns;
    /** Each key issued, with its state: "new", "scanned", "confirmed" or "cancelled". */
    public final Map<String, String> states = new ConcurrentHashMap<>();
    /** The user who confirmed each confirmed key. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();

    public QrEndpoints(StubServer server, SignInEndpoints signIns) {
        this.signIns = signIns;
        AccountEndpoints.route(server, "/web/qrcode/new", this::issue);
        AccountEndpoints.route(server, "/web/qrcode/scan", exchange -> step(exchange, "new", "scanned"));
        AccountEndpoints.route(server, "/web/qrcode/confirm", exchange -> step(exchange, "scanned", "confirmed"));
        AccountEndpoints.route(server, "/web/qrcode/cancel", exchange -> step(exchange, "scanned", "cancelled"));
    }

    /** The PC page asks for a login code; the prompt names the address it asked from. */
    private void issue(HttpExchange exchange) throws Exception {
        String key = "QR" + UUID.randomUUID().toString().replace("-", "");
        pages.put(key, exchange.getRemoteAddress().getAddress().getHostAddress());
        states.put(key, "new");
        AccountEndpoints.reply(exchange, 0, "ok", new JSONObject().put("codeKey", key));
    }

    /** Moves a key of the login scene from one state to the next; a confirm needs a signed-in user. */
    private void step(HttpExchange exchange, String from, String to) throws Exception {
        Map<String, String> form = AccountEndpoints.parseForm(StubServer.body(exchange));
        String key = String.valueOf(form.get("codeKey"));
        String user = signIns.userOf(exchange.getRequestHeaders().getFirst("X-TOKEN"));
        if (to.equals("confirmed") && user == null) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "verify token fail", null);
        } else if (!SCENE.equals(form.get("scene")) || !states.replace(key, from, to)) {
            AccountEndpoints.reply(exchange, CODE_KEY_INVALID, "QR code invalid or used", null);
        } else if (to.equals("confirmed")) {
            users.put(key, user);
            AccountEndpoints.reply(exchange, 0, "ok", new JSONObject().put("userid", user));
        } else {
            AccountEndpoints.reply(exchange, 0, "ok", to.equals("scanned") ? new JSONObject().put("prompt", "Log in on the PC at " + pages.get(key) + "?") : null);
        }
    }
}
