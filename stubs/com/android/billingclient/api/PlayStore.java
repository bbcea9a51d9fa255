// Stand-in for the Play Store app behind Play Billing: the products of the catalogue file
// (stubs/billing-catalogue.json, or the file the system property standin.billing.catalogue names;
// the server stand-in reads the same list; a product of type "subs" is a subscription), the
// purchases that are paid and not yet consumed (acknowledged or not), and the store's signing key.
// It answers unpaid: a billing flow ends cancelled by the person unless a test's own call
// (payNextPurchase) has set the next one to be paid; a test may also leave an unconsumed purchase,
// as from an earlier run (leaveUnconsumed).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    private static final Map<String, Purchase> unconsumed = new LinkedHashMap<>();
    private static boolean payNext;
    private static KeyPair keys;

    private PlayStore() {
    }

    /** The catalogue's products, each as its JSON. */
    public static List<JSONObject> catalogue() {
        String path = System.getProperty("standin.billing.catalogue", "stubs/billing-catalogue.json");
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                list.add(products.getJSONObject(i));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the billing catalogue " + path, e);
        }
    }

    /** The catalogue product with this id and type, or null. */
    static JSONObject product(String productId, String productType) {
        for (JSONObject product : catalogue()) {
            if (product.optString("productId").equals(productId)
                    && (productType == null || product.optString("type").equals(productType))) {
                return product;
            }
        }
        return null;
    }

    /** A test's call: the next billing flow is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Takes the test's permission to pay, if it gave one. */
    static synchronized boolean takePayment() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    /** A test's call: a paid purchase that was never consumed, as an earlier run would leave it. */
    public static Purchase leaveUnconsumed(String packageName, String productId, String obfuscatedAccountId) {
        return buy(packageName, productId, obfuscatedAccountId);
    }

    /**
     * Makes a paid purchase of the product and keeps it until it is consumed; a subscription's
     * purchase renews by itself.
     */
    static synchronized Purchase buy(String packageName, String productId, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString().replace("-", ""))
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            // A subscription bought here renews forever and never lapses; a real subscription ends
            // when it is cancelled or when payment fails.
            if (product(productId, BillingClient.SkuType.SUBS) != null) {
                json.put("autoRenewing", true);
            }
            Purchase purchase = signed(json);
            unconsumed.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase with this JSON, signed by the store. */
    private static Purchase signed(JSONObject json) {
        try {
            String originalJson = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(originalJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(originalJson, Base64.getEncoder().encodeToString(signer.sign()));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchases paid and not yet consumed. */
    public static synchronized List<Purchase> unconsumed() {
        return new ArrayList<>(unconsumed.values());
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : unconsumed.values()) {
            if (purchase.getProductId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** True when an owned purchase with this token is of a subscription of the catalogue. */
    static synchronized boolean ownsSubscription(String purchaseToken) {
        Purchase purchase = unconsumed.get(purchaseToken);
        return purchase != null && product(purchase.getProductId(), BillingClient.SkuType.SUBS) != null;
    }

    static synchronized boolean consume(String purchaseToken) {
        return unconsumed.remove(purchaseToken) != null;
    }

    /** Marks the owned purchase with this token acknowledged (signed anew); false when none has it. */
    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = unconsumed.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        try {
            unconsumed.put(purchaseToken, signed(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true)));
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key (Base64 X.509) that checks a purchase's signature, as an app's licence key does. */
    public static synchronized String publicKey() {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    /**
     * The key pair is made anew in each process, unlike an app's fixed licence key, so a key saved
     * from one run cannot check purchases signed in another.
     */
    private static synchronized KeyPair keys() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    /** Back to no purchases and nothing to pay. */
    public static synchronized void reset() {
        unconsumed.clear();
        payNext = false;
    }
}
