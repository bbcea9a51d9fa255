// Stand-in for the SDK's pay host and its supplement page: the product list of the billing
// catalogue (/fh/basic/getProductList, the file the Play Billing stand-in reads), orders
// (/pay/payprepare), the check of a store purchase against its order (/pay/googlePayVerify: the
// store's signature by PlayStore.publicKey(), the product, and the order named by the purchase's
// obfuscated account id), the orders to pay again (/pay/querySupplementOrderList) and the plain
// HTML page that lists them (/refund). An order whose payment the store refunded (a test's call,
// refund) stays on its account's list, and payprepare answers -10310522 with that list until it is
// paid again (orderType 2). The account is the device id that every request carries. Requests are
// checked and decrypted with the session key of AccountEndpoints' handshake.
package standin;

import com.android.billingclient.api.PlayStore;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PayEndpoints {
    /** payprepare's answer while the account has refunded orders to pay again. */
    public static final int CODE_SUPPLEMENT_FIRST = -10310522;
    /** googlePayVerify's answer for a purchase that its order already holds: delivered, consume it. */
    public static final int CODE_ALREADY_DELIVERED = -10310514;
    public static final int CODE_NO_PRODUCT = 1004;
    public static final int CODE_NO_ORDER = 1005;
    public static final int CODE_VERIFY_FAILED = 1006;

    private final AccountEndpoints accounts;
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1000000000L * 10);
    /** Each order by its number: payOrderNo, account, productId, productName, priceAmount, priceLocale,
     * areaId, gameOrderNo, state (prepared, paid, refunded), purchaseToken, payTime, refundTime. */
    public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each purchase check as "obfuscated account id:answer code", in arrival order. */
    public final List<String> verifies = new CopyOnWriteArrayList<>();

    public PayEndpoints(StubServer server, AccountEndpoints accounts) {
        this.accounts = accounts;
        AccountEndpoints.route(server, "/fh/basic/getProductList", this::productList);
        AccountEndpoints.route(server, "/pay/payprepare", this::prepare);
        AccountEndpoints.route(server, "/pay/googlePayVerify", this::verify);
        AccountEndpoints.route(server, "/pay/querySupplementOrderList", this::supplementList);
        AccountEndpoints.route(server, "/refund", this::supplementPage);
    }

    private static JSONObject product(String productId) {
        for (JSONObject product : PlayStore.catalogue()) {
            if (product.optString("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private static String price(JSONObject product) {
        long micros = product.optJSONObject("oneTimePurchaseOfferDetails").optLong("priceAmountMicros");
        return BigDecimal.valueOf(micros, 6).stripTrailingZeros().toPlainString();
    }

    /** Makes an order of the account for a catalogue product (also a test's call: an earlier run's order). */
    public String placeOrder(String account, String productId, String areaId, String gameOrderNo) {
        JSONObject product = product(productId);
        Map<String, String> order = new HashMap<>();
        order.put("payOrderNo", "GP" + sequence.incrementAndGet());
        order.put("account", account);
        order.put("productId", productId);
        order.put("productName", product.optString("name"));
        order.put("priceAmount", price(product));
        order.put("priceLocale", product.optJSONObject("oneTimePurchaseOfferDetails").optString("priceCurrencyCode"));
        order.put("areaId", areaId);
        order.put("gameOrderNo", gameOrderNo);
        order.put("state", "prepared");
        orders.put(order.get("payOrderNo"), order);
        return order.get("payOrderNo");
    }

    /** A test's call: the store refunded the order's payment, so its account owes it again. */
    public void refund(String payOrderNo) {
        Map<String, String> order = orders.get(payOrderNo);
        order.put("state", "refunded");
        order.put("refundTime", String.valueOf(System.currentTimeMillis()));
    }

    /** The account's refunded orders, as the SDK's PayPrepareInfo list. */
    private JSONArray owed(String account) throws Exception {
        JSONArray list = new JSONArray();
        List<Map<String, String>> all;
        synchronized (orders) {
            all = new ArrayList<>(orders.values());
        }
        for (Map<String, String> order : all) {
            if (order.get("account").equals(account) && "refunded".equals(order.get("state"))) {
                JSONObject info = new JSONObject(order).put("payChannelCode", "google");
                info.remove("account");
                info.remove("state");
                info.remove("purchaseToken");
                list.put(info);
            }
        }
        return list;
    }

    private void productList(HttpExchange exchange) throws Exception {
        if (accounts.open(exchange) == null) {
            return;
        }
        JSONArray list = new JSONArray();
        for (JSONObject product : PlayStore.catalogue()) {
            list.put(new JSONObject().put("productId", product.getString("productId")).put("productName", product.optString("name"))
                    .put("priceAmount", price(product))
                    .put("priceLocale", product.getJSONObject("oneTimePurchaseOfferDetails").getString("priceCurrencyCode")));
        }
        AccountEndpoints.reply(exchange, 0, "ok", list.toString());
    }

    private void prepare(HttpExchange exchange) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        if (form == null) {
            return;
        }
        String account = form.get("epdeviceid");
        if (product(form.get("productid")) == null) {
            AccountEndpoints.reply(exchange, CODE_NO_PRODUCT, "no such product", null);
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        JSONArray owed = owed(account);
        if ("2".equals(form.get("ordertype"))) {
            // paying a refunded order again: the order itself is paid
            Map<String, String> order = orders.get(form.get("traceno"));
            if (order == null || !"refunded".equals(order.get("state")) || !order.get("account").equals(account)
                    || !order.get("productId").equals(form.get("productid"))) {
                AccountEndpoints.reply(exchange, CODE_NO_ORDER, "no refunded order " + form.get("traceno") + " of this account", null);
                return;
            }
            answer.put("orderId", order.get("payOrderNo"));
        } else if (owed.length() > 0) {
            answer.put("resultCode", CODE_SUPPLEMENT_FIRST);
            answer.put("supplementOrderList", owed.toString());
        } else {
            answer.put("orderId", placeOrder(account, form.get("productid"), form.get("areaid"), form.get("traceno")));
        }
        answer.putIfAbsent("resultCode", 0);
        answer.put("paymentUrl", "");
        AccountEndpoints.replySecure(exchange, form.get(""), answer);
    }

    private void verify(HttpExchange exchange) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        if (form == null) {
            return;
        }
        String data = form.getOrDefault("inapppurchasedata", "");
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PlayStore.publicKey()))));
        check.update(data.getBytes(StandardCharsets.UTF_8));
        boolean signed;
        try {
            signed = check.verify(Base64.getDecoder().decode(form.getOrDefault("inappdatasignature", "")));
        } catch (IllegalArgumentException | SignatureException e) {
            signed = false;
        }
        JSONObject purchase = signed ? new JSONObject(data) : new JSONObject();
        Map<String, String> order = orders.get(purchase.optString("obfuscatedAccountId"));
        String token = purchase.optString("purchaseToken");
        String name = purchase.optString("obfuscatedAccountId") + ":";
        if (!signed || order == null || !order.get("productId").equals(purchase.optString("productId"))) {
            verifies.add(name + CODE_VERIFY_FAILED);
            AccountEndpoints.reply(exchange, CODE_VERIFY_FAILED, !signed ? "purchase not signed by the store"
                    : "the purchase matches no order of its product", null);
        } else if (token.equals(order.get("purchaseToken")) && "paid".equals(order.get("state"))) {
            verifies.add(name + CODE_ALREADY_DELIVERED);
            AccountEndpoints.reply(exchange, CODE_ALREADY_DELIVERED, "purchase already delivered", null);
        } else if ("paid".equals(order.get("state"))) {
            verifies.add(name + CODE_VERIFY_FAILED);
            AccountEndpoints.reply(exchange, CODE_VERIFY_FAILED, "order already paid by another purchase", null);
        } else {
            verifies.add(name + 0);
            order.put("state", "paid");
            order.put("purchaseToken", token);
            order.put("payTime", String.valueOf(purchase.optLong("purchaseTime")));
            order.remove("refundTime");
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", 0);
            answer.put("orderId", order.get("payOrderNo"));
            AccountEndpoints.replySecure(exchange, form.get(""), answer);
        }
    }

    private void supplementList(HttpExchange exchange) throws Exception {
        Map<String, String> form = accounts.open(exchange);
        if (form == null) {
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("resultCode", 0);
        answer.put("supplementOrderList", owed(form.get("epdeviceid")).toString());
        AccountEndpoints.replySecure(exchange, form.get(""), answer);
    }

    /** The supplement page: lists the orders to pay again through the dialog's JS bridge, a Pay button each. */
    private void supplementPage(HttpExchange exchange) throws Exception {
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Orders to pay again</title></head><body><h1>Orders to pay again</h1>"
                + "<p>The store refunded these purchases. Pay them again to go on buying.</p><ul id=\"orders\"></ul><script>\n"
                + "function onList(json) {\n"
                + "  var ul = document.getElementById('orders');\n"
                + "  ul.innerHTML = '';\n"
                + "  JSON.parse(json).forEach(function (o) {\n"
                + "    var li = document.createElement('li'), pay = document.createElement('button');\n"
                + "    li.textContent = o.productName + ' ' + o.priceLocale + ' ' + o.priceAmount + ' (' + o.payOrderNo + ') ';\n"
                + "    pay.textContent = 'Pay';\n"
                + "    pay.onclick = function () { supplementJsBridge.SupplementPay(JSON.stringify(o), 'onPaid'); };\n"
                + "    li.appendChild(pay);\n"
                + "    ul.appendChild(li);\n"
                + "  });\n"
                + "}\n"
                + "function onPaid(json) { onList(JSON.stringify(JSON.parse(json).supplementList)); }\n"
                + "supplementJsBridge.GetSupplementList('', 'onList');\n"
                + "</script></body></html>");
    }
}
