// Stand-in for Play Billing's BillingClient: connects to the stand-in store (PlayStore) at once,
// reads products from its catalogue, runs billing flows (unpaid, so cancelled by the person, unless
// a test's call set the next one to be paid), lists, acknowledges and consumes unconsumed
// purchases. Every answer comes on the main thread, as the library gives it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /**
     * Only the codes this stub answers with; Play Billing also has others, such as
     * SERVICE_UNAVAILABLE (2), BILLING_UNAVAILABLE (3), ITEM_UNAVAILABLE (4) and NETWORK_ERROR
     * (12).
     */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only two features are listed, and isFeatureSupported answers FEATURE_NOT_SUPPORTED for every
     * other one, whereas Play Billing supports more, such as in-app messaging, on a current Play
     * Store.
     */
    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets nothing here; Play Billing's build() refuses, with IllegalArgumentException, a
         * client on which pending purchases were not enabled, and it can deliver PENDING purchases
         * that this stub never makes.
         */
        public Builder enablePendingPurchases() {
            // the stand-in store has no pending (paid later) purchases
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("a billing client needs a context and a PurchasesUpdatedListener");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called; in Play
        // Billing setup can end with an error such as BILLING_UNAVAILABLE, and a lost service
        // connection calls onBillingServiceDisconnected.
        main.post(() -> {
            synchronized (this) {
                ready = true;
            }
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        return FeatureType.PRODUCT_DETAILS.equals(feature) || FeatureType.SUBSCRIPTIONS.equals(feature)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /** A result for a call made while not connected, or null when connected. */
    private BillingResult notConnected() {
        return isReady() ? null : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final BillingResult refused = notConnected();
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : refused == null ? params.getProductList()
                : Collections.<QueryProductDetailsParams.Product>emptyList()) {
            JSONObject product = PlayStore.product(wanted.productId, wanted.productType);
            if (product != null) {
                found.add(new ProductDetails(product));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(
                refused != null ? refused : new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult refused = notConnected();
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : refused == null ? params.skusList : Collections.<String>emptyList()) {
            JSONObject product = PlayStore.product(sku, params.skuType);
            if (product != null) {
                found.add(new SkuDetails(product));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(
                refused != null ? refused : new BillingResult(BillingResponseCode.OK, ""), refused != null ? null : found));
    }

    /**
     * Opens the store's purchase screen; how it ends reaches the PurchasesUpdatedListener. The
     * returned result only says whether the screen opened. A subscription bought in place of an
     * owned one (SubscriptionUpdateParams) replaces it at once, or, DEFERRED, only when the old one
     * runs out: then nothing is bought yet, and the listener hears OK with no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        BillingResult refused = notConnected();
        if (refused != null) {
            return refused;
        }
        final String productId = params.productId();
        if (activity == null || productId == null || PlayStore.product(productId, null) == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No activity or no known product to buy.");
        }
        final BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
        if (PlayStore.owns(productId)) {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null));
        } else if (update != null && (PlayStore.product(productId, SkuType.SUBS) == null
                || !PlayStore.ownsSubscription(update.oldPurchaseToken))) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.DEVELOPER_ERROR,
                    "Only a subscription can replace an owned subscription."), null));
        } else if (PlayStore.takePayment()) {
            boolean deferred = update != null && update.replaceProrationMode == BillingFlowParams.ProrationMode.DEFERRED;
            if (update != null && !deferred) {
                // the old subscription ends now
                PlayStore.consume(update.oldPurchaseToken);
            }
            final List<Purchase> bought = deferred ? null
                    : Collections.singletonList(PlayStore.buy(context.getPackageName(), productId, params.obfuscatedAccountId));
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought));
        } else {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The person left the purchase screen unpaid."), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        BillingResult refused = notConnected();
        final BillingResult result = refused != null ? refused
                : PlayStore.consume(params.purchaseToken) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase with this token.");
        final String token = params.purchaseToken;
        main.post(() -> responseListener.onConsumeResponse(result, token));
    }

    /** Marks the purchase acknowledged in the store; the purchases it lists from then on say so. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        BillingResult refused = notConnected();
        final BillingResult result = refused != null ? refused
                : PlayStore.acknowledge(params.purchaseToken) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase with this token.");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult refused = notConnected();
        final List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : refused == null ? PlayStore.unconsumed() : Collections.<Purchase>emptyList()) {
            JSONObject product = PlayStore.product(purchase.getProductId(), params.productType);
            if (product != null && context.getPackageName().equals(purchase.getPackageName())) {
                owned.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(
                refused != null ? refused : new BillingResult(BillingResponseCode.OK, ""), owned));
    }
}
