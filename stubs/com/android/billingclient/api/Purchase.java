// Stand-in for Play Billing's Purchase: a paid purchase as the store reports it; its original JSON
// is signed by the store (PlayStore.publicKey() checks the signature).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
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
