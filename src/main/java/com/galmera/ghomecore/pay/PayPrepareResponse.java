/*
 * A plain bean holding the pay-prepare reply. Its setters receive the reply's fields and its
 * getters hand them on.
 */
package com.galmera.ghomecore.pay;

/**
 * Reply of /pay/payprepare and /pay/querySupplementOrderList, filled field by field by
 * Converter.jsonToObject. supplementOrderList is kept as received (a JSON string, or an array) and
 * handed on as text.
 */
public class PayPrepareResponse {
    /**
     * Stays 0 when the reply sets no resultCode.
     */
    private int resultCode;
    private String orderId;
    private String paymentUrl;
    /**
     * Typed as Object so that either a string or a parsed array can be stored.
     */
    private Object supplementOrderList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public String getSupplementOrderList() {
        // toString gives the stored text either way. null stays null rather than becoming "null".
        return supplementOrderList == null ? null : supplementOrderList.toString();
    }

    public void setSupplementOrderList(Object supplementOrderList) {
        this.supplementOrderList = supplementOrderList;
    }
}
