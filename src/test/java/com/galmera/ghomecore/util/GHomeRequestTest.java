/*
 * Each test points Domain.HOST at a local StubServer, clears the token and session key, and drives
 * GHomeRequest calls. The handler captures each answer as an array of code, message, data and
 * whether the main thread delivered it. await idles the main looper through MainLoop until that
 * array is set. tearDown waits out a running SDK init before the server stops.
 */
package com.galmera.ghomecore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Looper;

import com.galmera.MainLoop;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.login.LoginResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountEndpoints;
import standin.StubServer;

/** The request rules every server call rests on: key exchange, encryption, signing, reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class GHomeRequestTest {
    private StubServer server;
    private Context context;
    private final AtomicReference<Object[]> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Every request, the key exchange included, goes to this server.
        Domain.HOST = server.url();
        // An empty token and key make the first secure call run the key exchange.
        HttpConfig.TOKEN = "";
        HttpConfig.RANDOM_KEY = "";
        context = RuntimeEnvironment.getApplication();
        // A signed, encrypted endpoint: echoes what it decrypted, encrypted again.
        server.route("/test/secure", exchange -> {
            Map<String, String> form = server.accounts.open(exchange);
            if (form != null) {
                // The entry removed here holds the key to encrypt the reply with, so the echo
                // carries only the request's fields.
                String key = form.remove("");
                Map<String, Object> reply = new HashMap<>(form);
                // Adds the fields that LoginResponse reads, so a test can check that the decrypted
                // reply fills it.
                reply.put("userid", form.get("user_id"));
                reply.put("loginType", 3);
                AccountEndpoints.replySecure(exchange, key, reply);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        MainLoop.endInit();
        server.stop();
    }

    private GHCApi.ResultHandler handler() {
        // Cleared on each call, so await waits for this request's answer and not an earlier one.
        answer.set(null);
        // The fourth slot records whether the handler ran on the main looper.
        return (code, msg, data) -> answer.set(new Object[]{code, msg, data, Looper.myLooper() == Looper.getMainLooper()});
    }

    @SuppressWarnings("unchecked")
    private Object[] await() throws InterruptedException {
        MainLoop.until(() -> answer.get() != null, "the request's answer");
        return answer.get();
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        // Mixed case in the key, and a space and '&' in the value, which form encoding must carry
        // through intact.
        params.put("User_Id", "u 1&2");
        params.put("empty", "");
        return params;
    }

    @Test
    public void postSecurityExchangesTheKeyThenEncryptsSignsAndDecrypts() throws Exception {
        LoginResponse response = new LoginResponse();
        GHomeRequest.PostSecurity(context, server.url() + "/test/secure", params(), response, handler(), true);
        Object[] result = await();

        assertEquals(0, result[0]);
        // After the exchange, the SDK's key must equal the one the server stored for the token it
        // issued.
        assertEquals(HttpConfig.RANDOM_KEY, server.accounts.keyOf(HttpConfig.TOKEN));
        // The endpoint's echo comes back as JSON text under "data".
        JSONObject echoed = new JSONObject(((Map<String, String>) result[2]).get("data"));
        // keys lower-cased, empty values dropped, common parameters added, value intact
        assertEquals("u 1&2", echoed.getString("user_id"));
        assertFalse(echoed.has("empty"));
        assertEquals("android", echoed.getString("epos"));
        // the decrypted reply fills the response object
        assertEquals("u 1&2", response.getUserid());
        assertEquals(3, response.getLoginType());
    }

    @Test
    public void code18ResetsTheKeyAndTheNextRequestHandsShakeAgain() throws Exception {
        // A token the server holds no key for makes it answer code 18.
        HttpConfig.TOKEN = "token-the-server-forgot";
        HttpConfig.RANDOM_KEY = "0123456789abcdef0123456789abcdef";
        GHomeRequest.PostSecurity(context, server.url() + "/test/secure", params(), null, handler(), true);
        Object[] result = await();

        assertEquals(18, result[0]);
        assertEquals("verify token fail", result[1]);
        // Code 18 clears the token and replaces the session key, so the next call starts a fresh
        // exchange.
        assertEquals("", HttpConfig.TOKEN);
        assertNotEquals("0123456789abcdef0123456789abcdef", HttpConfig.RANDOM_KEY);

        GHomeRequest.PostSecurity(context, server.url() + "/test/secure", params(), null, handler(), true);
        assertEquals(0, await()[0]);
        // The server holds a key for the new token, which shows the exchange ran again.
        assertNotNull(server.accounts.keyOf(HttpConfig.TOKEN));
    }

    @Test
    public void refusedHandshakeGivesTheHandshakeErrorAndSendsNothing() throws Exception {
        // With the exchange refused, the call fails before reaching the endpoint, and no token is
        // kept.
        server.accounts.refuseHandshake(true);
        GHomeRequest.PostSecurity(context, server.url() + "/test/secure", params(), null, handler(), true);
        Object[] result = await();

        assertEquals(-10869543, result[0]);
        assertEquals("", HttpConfig.TOKEN);

        // emailInit goes through the same exchange and fails with the same code.
        GHomeRequest.emailInit(context, server.url() + "/test/secure", params(), handler());
        assertEquals(-10869543, await()[0]);
    }

    @Test
    public void replyEnvelopeGivesCodeAndMessageFromEitherFieldPair() throws Exception {
        server.route("/test/envelope", exchange -> {
            // The route picks its reply from the form text, so each kind gets its own reply shape.
            String form = StubServer.body(exchange);
            String reply = form.contains("kind=result") ? "{\"resultCode\":-10310522,\"resultMsg\":\"pending orders\"}"
                    : form.contains("kind=message") ? "{\"code\":\"4003\",\"message\":\"no such area\"}"
                    : form.contains("kind=data") ? "{\"code\":0,\"msg\":\"ok\",\"data\":{\"n\":1}}"
                    : form.contains("kind=broken") ? "{busy}"
                    : "<html>busy</html>";
            StubServer.reply(exchange, 200, "application/json", reply);
        });
        String[] kinds = {"result", "message", "data", "html", "broken"};
        // resultCode/resultMsg and code/message both give code and message, and a string code
        // becomes a number; msg is not read as the message, so "data" expects "". HTML and broken
        // JSON share one code, and null means the message goes unchecked.
        Object[][] expected = {{-10310522, "pending orders"}, {4003, "no such area"}, {0, ""}, {-10869560, null}, {-10869560, null}};
        for (int i = 0; i < kinds.length; i++) {
            Map<String, String> params = new HashMap<>();
            params.put("kind", kinds[i]);
            GHomeRequest.PostNoSign(context, server.url() + "/test/envelope", params, handler(), true);
            Object[] result = await();
            assertEquals(kinds[i], expected[i][0], result[0]);
            // Every answer, even one whose parse failed, must arrive on the main thread.
            assertEquals(kinds[i] + " answered on the main thread", true, result[3]);
            if (expected[i][1] != null) {
                assertEquals(kinds[i], expected[i][1], result[1]);
            }
            // Only the "data" kind carries a data object.
            if (i == 2) {
                // data that is an object reaches the handler as its JSON text
                assertEquals(1, new JSONObject(((Map<String, String>) result[2]).get("data")).getInt("n"));
            }
        }
    }
}
