/*
 * A mutable record that groups one order's data: the game's own pay info, the Play purchase and
 * its SKU details, plus the order number, price amount, currency and product id as strings. The
 * getters and setters only store and return values, with no validation or derivation, so each
 * field stays null until it is set.
 */
package com.welbetec.gaeagame.googlepay;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;

public class GoogleOrderInfo {
    /**
     * The fields are package-private, so code in this package can read or write them directly
     * without going through the setters.
     */
    GaeaGamePayInfo payInfo;
    Purchase purchase;
    SkuDetails skuDetails;
    String gaeaOrderNo;
    /**
     * Price amount and currency are kept as strings; nothing here parses them or checks them
     * against skuDetails.
     */
    String priceAmount;
    String priceCurrency;
    String productId;


    public GaeaGamePayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(GaeaGamePayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getGaeaOrderNo() {
        return gaeaOrderNo;
    }

    public void setGaeaOrderNo(String gaeaOrderNo) {
        this.gaeaOrderNo = gaeaOrderNo;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
