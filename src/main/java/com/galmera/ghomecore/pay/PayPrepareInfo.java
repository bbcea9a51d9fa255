/*
 * Plain holder for one prepared payment order's details, all kept as strings: order numbers and
 * ids, area and product, channel, app id, pay and refund times, product name and price. Each field
 * is public and also has a getter and setter. Nothing parses or checks the values.
 */
package com.galmera.ghomecore.pay;

public class PayPrepareInfo {
    public String payOrderNo;
    public String gameOrderNo;
    public String areaId;
    public String productId;
    public String payChannelCode;
    public String appMid;
    /**
     * Kept apart from gameOrderNo; setting one never changes the other.
     */
    public String gameOrderId;
    /**
     * Times stay strings as given; no date parsing or format is applied here.
     */
    public String payTime;
    public String refundTime;
    public String productName;
    /**
     * Amount and locale are separate strings with no numeric conversion, so a value such as "0.99"
     * is returned exactly as it was set.
     */
    public String priceAmount;
    public String priceLocale;

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPayChannelCode() {
        return payChannelCode;
    }

    public void setPayChannelCode(String payChannelCode) {
        this.payChannelCode = payChannelCode;
    }

    public String getAppMid() {
        return appMid;
    }

    public void setAppMid(String appMid) {
        this.appMid = appMid;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceLocale() {
        return priceLocale;
    }

    public void setPriceLocale(String priceLocale) {
        this.priceLocale = priceLocale;
    }
}
