// Stand-in for Play Billing's SkuDetails: a store product in the older SKU form, made from the
// catalogue's product JSON: the price of its one-time offer, or of the first phase of its first
// subscription offer for a subscription. Its original JSON is the SKU form's JSON of these values.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;
    private final String title;
    private final String description;

    SkuDetails(JSONObject product) {
        JSONObject offer = product.optJSONObject("oneTimePurchaseOfferDetails");
        offer = offer == null ? firstSubscriptionPhase(product) : offer;
        sku = product.optString("productId");
        type = product.optString("type");
        price = offer.optString("formattedPrice");
        priceCurrencyCode = offer.optString("priceCurrencyCode");
        priceAmountMicros = offer.optLong("priceAmountMicros");
        title = product.optString("title");
        description = product.optString("description");
    }

    /** The first pricing phase of the product's first subscription offer, or an empty object. */
    private static JSONObject firstSubscriptionPhase(JSONObject product) {
        JSONArray offers = product.optJSONArray("subscriptionOfferDetails");
        JSONObject offer = offers == null ? null : offers.optJSONObject(0);
        JSONArray phases = offer == null ? null : offer.optJSONArray("pricingPhases");
        JSONObject phase = phases == null ? null : phases.optJSONObject(0);
        return phase == null ? new JSONObject() : phase;
    }

    public String getSku() {
        return sku;
    }

    /** {@link BillingClient.SkuType#INAPP} or {@link BillingClient.SkuType#SUBS}. */
    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The price in millionths of the currency unit: 990000 for 0.99. */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getOriginalJson() {
        try {
            // This stub builds a new string from the seven stored values on every call, so no
            // other key of the catalogue's product appears in it. Play Billing's SkuDetails gives
            // back the very string it was made from.
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("title", title)
                    .put("description", description)
                    .put("price", price)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", priceCurrencyCode)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + price + ", priceAmountMicros=" + priceAmountMicros
                + ", title=" + title + ", description=" + description + "}";
    }
}
