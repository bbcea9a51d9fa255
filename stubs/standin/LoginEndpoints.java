// Stand-in for the SDK's account host, the part the game's session uses: guest login
// (/nation/account/nationguestlogin: one guest account per device id, kept by SignInEndpoints), game tickets
// (/fh/open/getticket: a new ticket for the user signed in under the request's token, kept with its
// game and area) and area login (/fh/basic/loginarea: the area each user entered). Requests are
// checked and decrypted with the session key of AccountEndpoints' handshake.
package standin;

import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.SignHelper;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginEndpoints {
    private final AccountEndpoints accounts;
    private final SignInEndpoints signIns;
    /** Each ticket issued, with "userid", "appid" and "areaid". */
    public final Map<String, Map<String, String>> tickets = new ConcurrentHashMap<>();
    /** Each area login as "userid:area", in arrival order. */
    public final List<String> areaLogins = new CopyOnWriteArrayList<>();

    public LoginEndpoints(StubServer server, AccountEndpoints accounts, SignInEndpoints signIns) {
        this.accounts = accounts;
        this.signIns = signIns;
        AccountEndpoints.route(server, "/nation/account/nationguestlogin", this::guestLogin);
        AccountEndpoints.route(server, "/fh/open/getticket", this::ticket);
        AccountEndpoints.route(server, "/fh/basic/loginarea", this::loginArea);
    }

    private void guestLogin(HttpExchange exchange) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        if (form == null) {
            return;
        }
        String device = form.get("deviceid");
        if (device == null || device.isEmpty()) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_BAD_REQUEST, "deviceid missing", null);
            return;
        }
        signIns.answer(exchange, form, signIns.guest(device));
    }

    private void ticket(HttpExchange exchange) throws Exception {
        Map<String, String> query = AccountEndpoints.parseForm(exchange.getRequestURI().getRawQuery());
        String token = query.get("token");
        String key = accounts.keyOf(token);
        String userId = signIns.userOf(token);
        if (key == null || userId == null) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "verify token fail", null);
            return;
        }
        // The cipher holds the URL-encoded form; the sign covers the same fields unencoded.
        TreeMap<String, String> form = AccountEndpoints.parseForm(DES.des3Decrypt(query.get("cipher"), key));
        String unsigned = "appid=" + form.get("appid") + "&areaid=" + form.get("areaid") + "&deviceid=" + form.get("deviceid")
                + "&seq=" + form.get("seq") + "&simid=" + form.getOrDefault("simid", "") + "&token=" + form.get("token");
        if (!token.equals(form.get("token")) || !SignHelper.signQuery(key, unsigned).equalsIgnoreCase(query.get("sign"))) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "signature mismatch", null);
            return;
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> issued = new HashMap<>();
        issued.put("userid", userId);
        issued.put("appid", form.get("appid"));
        issued.put("areaid", form.get("areaid"));
        tickets.put(ticket, issued);
        String data = new JSONObject().put("data", new JSONObject().put("ticket", ticket)).toString();
        AccountEndpoints.reply(exchange, 0, "ok", DES.des3Encrypt(data, key));
    }

    /** A Post request: the body encrypted with the session key, X-Signature the signPost of the form. */
    private void loginArea(HttpExchange exchange) throws Exception {
        String body = StubServer.body(exchange);
        String key = accounts.keyOf(exchange.getRequestHeaders().getFirst("X-TOKEN"));
        if (key == null) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "verify token fail", null);
            return;
        }
        TreeMap<String, String> form = AccountEndpoints.parseForm(DES.des3Decrypt(body, key));
        if (!SignHelper.signPost(key, form).equalsIgnoreCase(String.valueOf(exchange.getRequestHeaders().getFirst("X-Signature")))) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "signature mismatch", null);
            return;
        }
        String userId = form.get("userid");
        if (userId == null || userId.isEmpty() || form.get("area") == null) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_BAD_REQUEST, "no user or no area", null);
            return;
        }
        areaLogins.add(userId + ":" + form.get("area"));
        AccountEndpoints.reply(exchange, 0, "ok", new JSONObject().put("userid", userId).put("area", form.get("area")).toString());
    }
}
