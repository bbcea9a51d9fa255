// Stand-in for the SDK's account host, the part that keeps the accounts: sign-in by each provider
// (nationlogin for Google 502 and Facebook 503, twitterlogin 505, linelogin 506, appleidlogin 504;
// a user per sign-in identity: the provider's token, its user id, or the Apple user id), the guest
// of each device, binds of a guest to a provider or an e-mail address (588), the autokey of each
// user (loginauto), logout, the company ids a user has not bound, the birth date (needCollectInfo
// while a user has none; guests are not asked), account deletion (the delete page's web ticket,
// the delete-pending answer -4100613 and cancelAcctDeletion), pending supplement orders (-4100611
// and loginConfirm), the e-mail codes with their picture check, and plain HTML pages for the
// delete-account, Apple and picture-check pages. Requests are checked and decrypted with the
// session key of AccountEndpoints' handshake; each session token is tied to the user it signed in.
package standin;

import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.SignHelper;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInEndpoints {
    public static final int CODE_SUPPLEMENT_PENDING = -4100611;
    public static final int CODE_DELETE_PENDING = -4100613;
    /** The identity is already bound to another account (the SDK shows gl_has_bind_account). */
    public static final int CODE_ALREADY_BOUND = 601;
    public static final int CODE_NOT_SIGNED_IN = 1003;
    public static final int CODE_WRONG_CODE = 1004;
    private static final String[] COMPANY_IDS = {"502", "503", "504", "505", "506", "588"};

    /** An account of the game's host. */
    public static final class User {
        public final String id;
        final String autokey = UUID.randomUUID().toString().replace("-", "");
        /** Company id -> the identity bound under it; empty for a guest. */
        public final Map<String, String> bound = new ConcurrentHashMap<>();
        /** The company id of the last sign-in (1 for the device's guest). */
        volatile int loginType = 1;
        public volatile String birthday;
        public volatile boolean deletePending;
        public volatile boolean supplementPending;

        User(String id) {
            this.id = id;
        }
    }

    private final AccountEndpoints accounts;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** "companyId:identity" (or "device:id" for a guest) -> user id. */
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Web tickets for the delete page -> user id. */
    private final Map<String, String> webTickets = new ConcurrentHashMap<>();
    /** The last code mailed to each address. */
    private final Map<String, String> mailbox = new ConcurrentHashMap<>();
    /** Picture checks: challenge -> the text the picture shows. */
    private final Map<String, String> pictures = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public SignInEndpoints(StubServer server, AccountEndpoints accounts) {
        this.accounts = accounts;
        AccountEndpoints.route(server, "/nation/account/nationlogin", e -> {
            Map<String, String> form = accounts.open(e);
            if (form != null) {
                String company = form.getOrDefault("companyid", "");
                signIn(e, form, company, form.get("502".equals(company) ? "googletoken" : "facebooktoken"), false);
            }
        });
        provider(server, "/nation/account/nationgooglebind", "502", "googletoken", true);
        provider(server, "/nation/account/nationfacebookbind", "503", "facebooktoken", true);
        provider(server, "/nation/account/twitterlogin", "505", "thirduserid", false);
        provider(server, "/nation/account/twitterBind", "505", "thirduserid", true);
        provider(server, "/nation/account/linelogin", "506", "thirduserid", false);
        provider(server, "/nation/account/lineBind", "506", "thirduserid", true);
        provider(server, "/nation/account/appleidlogin", "504", "userId", false);
        provider(server, "/nation/account/appleIdBind", "504", "userId", true);
        AccountEndpoints.route(server, "/fh/account/loginauto", e -> byAutokey(e, false));
        AccountEndpoints.route(server, "/fh/account/logout", e -> byAutokey(e, true));
        AccountEndpoints.route(server, "/nation/account/queryUnbindCompanyIds", this::unbound);
        AccountEndpoints.route(server, "/nation/account/reportUserInfo", this::reportUserInfo);
        AccountEndpoints.route(server, "/nation/account/cancelAcctDeletion", e -> {
            Map<String, String> form = accounts.open(e);
            User user = form == null ? null : sessionUser(e, form);
            if (user != null) {
                user.deletePending = false;
                answer(e, form, user);
            }
        });
        AccountEndpoints.route(server, "/nation/account/loginConfirm", e -> {
            Map<String, String> form = accounts.open(e);
            User user = form == null ? null : sessionUser(e, form);
            if (user != null) {
                user.supplementPending = false;
                answer(e, form, user);
            }
        });
        AccountEndpoints.route(server, "/fh/open/getsdk2webticket", this::webTicket);
        AccountEndpoints.route(server, "/basic/email/init", this::emailInit);
        AccountEndpoints.route(server, "/basic/email/sendCode", e -> sendCode(e, false));
        AccountEndpoints.route(server, "/basic/email/picCheckSendCode", e -> sendCode(e, true));
        AccountEndpoints.route(server, "/nation/account/emailBind", e -> {
            Map<String, String> form = accounts.open(e);
            if (form == null) {
                return;
            }
            String email = form.getOrDefault("email", "");
            if (email.isEmpty() || !form.getOrDefault("code", "").equals(mailbox.get(email))) {
                AccountEndpoints.reply(e, CODE_WRONG_CODE, "wrong or stale code", null);
                return;
            }
            mailbox.remove(email);
            signIn(e, form, "588", email, true);
        });
        AccountEndpoints.route(server, "/revoke", e -> page(e, "Delete account",
                "<p>Your account and game data are deleted after 7 days; signing in before then cancels it.</p>"
                        + "<button onclick=\"logoffJsBridge.RevokeCallback('{&quot;code&quot;:0}')\">Delete</button>"
                        + "<button onclick=\"logoffJsBridge.RevokeCallback('{&quot;code&quot;:-2}')\">Cancel</button>"));
        AccountEndpoints.route(server, "/login/webview/apple", e -> page(e, "Sign in with Apple",
                "<p>Sign in with your Apple ID to continue.</p>"));
        AccountEndpoints.route(server, "/captcha", e -> {
            String challenge = AccountEndpoints.parseForm(String.valueOf(e.getRequestURI().getRawQuery())).get("captchaParams");
            String text = challenge == null ? null : pictures.get(challenge);
            page(e, "Picture check", "<p>Type the characters you see:</p><pre>" + (text == null ? "(expired)" : text) + "</pre>");
        });
    }

    private void provider(StubServer server, String path, String company, String identityKey, boolean bind) {
        AccountEndpoints.route(server, path, e -> {
            Map<String, String> form = accounts.open(e);
            if (form != null) {
                signIn(e, form, company, form.get(identityKey), bind);
            }
        });
    }

    /** The account of a device's guest login (LoginEndpoints), made on its first login. */
    User guest(String deviceId) {
        return users.computeIfAbsent(identities.computeIfAbsent("device:" + deviceId,
                d -> String.valueOf(700000001 + identities.size())), User::new);
    }

    /** The user signed in under this session token, or null. */
    public String userOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The account that signed in with this identity of the provider (company id), or null. */
    public User user(String companyId, String identity) {
        String id = identities.get(companyId + ":" + identity);
        return id == null ? null : users.get(id);
    }

    /** The host's staff mark an account as asked for deletion (as the delete page does). */
    public void deletePending(String userId) {
        users.get(userId).deletePending = true;
    }

    /** The account has paid orders that were never delivered (the supplement page lists them). */
    public void supplementPending(String userId) {
        users.get(userId).supplementPending = true;
    }

    /** The last code mailed to the address (what its owner reads), or null. */
    public String mail(String address) {
        return mailbox.get(address);
    }

    /** The text that the picture check's page shows for this challenge. */
    public String picture(String challenge) {
        return pictures.get(challenge);
    }

    private void signIn(HttpExchange exchange, Map<String, String> form, String company, String identity, boolean bind) throws Exception {
        if (identity == null || identity.isEmpty()) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_BAD_REQUEST, "no sign-in identity", null);
            return;
        }
        String key = company + ":" + identity;
        User user;
        if (bind) {
            user = sessionUser(exchange, form);
            if (user == null) {
                return;
            }
            if (identities.containsKey(key) || user.bound.containsKey(company)) {
                AccountEndpoints.reply(exchange, CODE_ALREADY_BOUND, "already bound to an account", null);
                return;
            }
            user.bound.put(company, identity);
            identities.put(key, user.id);
        } else {
            user = users.computeIfAbsent(identities.computeIfAbsent(key, k -> String.valueOf(800000001 + users.size())), User::new);
            user.bound.put(company, identity);
        }
        user.loginType = Integer.parseInt(company);
        answer(exchange, form, user);
    }

    private User sessionUser(HttpExchange exchange, Map<String, String> form) throws Exception {
        String id = userOf(exchange.getRequestHeaders().getFirst("X-TOKEN"));
        if (id == null) {
            AccountEndpoints.reply(exchange, CODE_NOT_SIGNED_IN, "not signed in", null);
            return null;
        }
        return users.get(id);
    }

    /** The login answer for the user under the request's session, or the account's pending state. */
    void answer(HttpExchange exchange, Map<String, String> form, User user) throws Exception {
        sessions.put(exchange.getRequestHeaders().getFirst("X-TOKEN"), user.id);
        if (user.deletePending) {
            AccountEndpoints.reply(exchange, CODE_DELETE_PENDING, "this account will be deleted in 7 days", null);
            return;
        }
        if (user.supplementPending) {
            AccountEndpoints.reply(exchange, CODE_SUPPLEMENT_PENDING, "orders wait for delivery", null);
            return;
        }
        boolean guest = user.bound.isEmpty();
        boolean ask = !guest && user.birthday == null;
        Map<String, Object> login = new HashMap<>();
        login.put("userid", user.id);
        login.put("guestId", guest ? user.id : "");
        login.put("ticket", UUID.randomUUID().toString().replace("-", ""));
        login.put("autokey", user.autokey);
        login.put("activation", 1);
        login.put("isBind", guest ? 0 : 1);
        login.put("loginType", user.loginType);
        login.put("needCollectInfo", ask ? 1 : 0);
        login.put("forceCollectInfo", ask ? 1 : 0);
        login.put("result", 0);
        login.put("message", "ok");
        AccountEndpoints.replySecure(exchange, form.get(""), login);
    }

    /** loginauto and logout: the user whose autokey the request holds, else the refusal. */
    private void byAutokey(HttpExchange exchange, boolean logout) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        if (form == null) {
            return;
        }
        User user = users.get(form.getOrDefault("user_id", ""));
        if (user == null || !user.autokey.equals(form.get("autokey"))) {
            AccountEndpoints.reply(exchange, CODE_NOT_SIGNED_IN, "autokey invalid", null);
        } else if (logout) {
            sessions.values().removeIf(user.id::equals);
            AccountEndpoints.replySecure(exchange, form.get(""), new HashMap<>());
        } else {
            answer(exchange, form, user);
        }
    }

    private void unbound(HttpExchange exchange) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        User user = form == null ? null : sessionUser(exchange, form);
        if (user == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String id : COMPANY_IDS) {
            if (!user.bound.containsKey(id)) {
                ids.add(id);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("unbindCompanyIds", ids);
        AccountEndpoints.replySecure(exchange, form.get(""), data);
    }

    private void reportUserInfo(HttpExchange exchange) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        User user = form == null ? null : sessionUser(exchange, form);
        if (user == null) {
            return;
        }
        String birthday = form.getOrDefault("birthday", "");
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_BAD_REQUEST, "birthday must be yyyy-MM-dd", null);
            return;
        }
        user.birthday = birthday;
        AccountEndpoints.replySecure(exchange, form.get(""), new HashMap<>());
    }

    /** GET like getticket: the cipher holds appid, deviceid, seq, simid and token; signQuery covers them. */
    private void webTicket(HttpExchange exchange) throws Exception {
        Map<String, String> query = AccountEndpoints.parseForm(exchange.getRequestURI().getRawQuery());
        String token = query.get("token");
        String key = accounts.keyOf(token);
        String userId = userOf(token);
        if (key == null || userId == null) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "verify token fail", null);
            return;
        }
        TreeMap<String, String> form = AccountEndpoints.parseForm(DES.des3Decrypt(query.get("cipher"), key));
        String unsigned = "appid=" + form.get("appid") + "&deviceid=" + form.get("deviceid") + "&seq=" + form.get("seq")
                + "&simid=" + form.getOrDefault("simid", "") + "&token=" + form.get("token");
        if (!token.equals(form.get("token")) || !SignHelper.signQuery(key, unsigned).equalsIgnoreCase(query.get("sign"))) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_TOKEN_INVALID, "signature mismatch", null);
            return;
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        webTickets.put(ticket, userId);
        String data = new JSONObject().put("data", new JSONObject().put("ticket", ticket)).toString();
        AccountEndpoints.reply(exchange, 0, "ok", DES.des3Encrypt(data, key));
    }

    /** PostNoSign: a first code to an address goes without a check, a repeat asks a picture check first. */
    private void emailInit(HttpExchange exchange) throws Exception {
        String email = AccountEndpoints.parseForm(StubServer.body(exchange)).getOrDefault("email", "");
        String challenge = "";
        if (mailbox.containsKey(email)) {
            challenge = UUID.randomUUID().toString().replace("-", "");
            pictures.put(challenge, String.valueOf(1000 + random.nextInt(9000)));
        }
        AccountEndpoints.reply(exchange, 0, "ok", new JSONObject().put("captchaParams", challenge));
    }

    private void sendCode(HttpExchange exchange, boolean checked) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        if (form == null) {
            return;
        }
        String email = form.getOrDefault("email", "");
        if (checked) {
            JSONObject answer = new JSONObject(form.getOrDefault("tyData", "{}"));
            String text = pictures.remove(answer.optString("ticket"));
            if (text == null || !text.equals(answer.optString("randStr"))) {
                AccountEndpoints.reply(exchange, CODE_WRONG_CODE, "picture check failed", null);
                return;
            }
        } else if (mailbox.containsKey(email)) {
            AccountEndpoints.reply(exchange, CODE_WRONG_CODE, "picture check needed", null);
            return;
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            AccountEndpoints.reply(exchange, AccountEndpoints.CODE_BAD_REQUEST, "not an e-mail address", null);
            return;
        }
        mailbox.put(email, String.valueOf(100000 + random.nextInt(900000)));
        AccountEndpoints.replySecure(exchange, form.get(""), new HashMap<>());
    }

    private static void page(HttpExchange exchange, String title, String body) throws Exception {
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}
