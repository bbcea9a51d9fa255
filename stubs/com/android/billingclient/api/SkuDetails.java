// Stand-in for Play Billing's SkuDetails: a store product in the older SKU form, made from the
// catalogue's product JSON.
package com.android.billingclient.api;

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
        offer = offer == null ? new JSONObject() : offer;
        sku = product.optString("productId");
        type = product.optString("type");
        price = offer.optString("formattedPrice");
        priceCurrencyCode = offer.optString("priceCurrencyCode");
        priceAmountMicros = offer.optLong("priceAmountMicros");
        title = product.optString("title");
        description = product.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + price + ", priceAmountMicros=" + priceAmountMicros
                + ", title=" + title + ", description=" + description + "}";
    }
}
