// Stand-in for Play Billing's ProductDetails: a store product. It keeps the product's JSON (as the
// catalogue, stubs/billing-catalogue.json, holds it) in the private field zzb, with the one-time
// offer as the nested object "oneTimePurchaseOfferDetails"; the program reads that field through Gson.
package com.android.billingclient.api;

import org.json.JSONObject;

public class ProductDetails {
    private final JSONObject zzb;

    ProductDetails(JSONObject json) {
        zzb = json;
    }

    public String getProductId() {
        return zzb.optString("productId");
    }

    /** The one-time offer, or null for a product that has none. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = zzb.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + zzb + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }
    }
}
