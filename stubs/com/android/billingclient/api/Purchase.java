// Stand-in for Play Billing's Purchase: a paid purchase as the store reports it; its original JSON
// is signed by the store (PlayStore.publicKey() checks the signature), and every getter reads it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    /** The state of a purchase: paid, or waiting for a payment made outside the store. */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return parsedJson.optBoolean("acknowledged");
    }

    /** The store's JSON gives 4 for a pending purchase; any other state is a paid one. */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /** True for a subscription that renews by itself. */
    public boolean isAutoRenewing() {
        return parsedJson.optBoolean("autoRenewing");
    }

    /** The payload the app gave the purchase, or "" when it gave none. */
    public String getDeveloperPayload() {
        return parsedJson.optString("developerPayload");
    }

    /** The ids of the products bought. */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        // Only the single "productId" key is read here. Play Billing's Purchase takes the
        // "productIds" array when the JSON has one, so in this stub a purchase of several products
        // gives at most one id, and none when the JSON holds only the array.
        if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = parsedJson.optString("obfuscatedAccountId", null);
        return accountId == null ? null : new AccountIdentifiers(accountId);
    }

    String getPackageName() {
        return parsedJson.optString("packageName");
    }

    String getProductId() {
        return parsedJson.optString("productId");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
