/*
 * Holds the serializable data for one purchase, which the purchase activity receives as an intent
 * extra and passes to the chosen payment class. The constructor sets payChannelId from PAY_CHANNEL
 * and derives the payChannel name from it. setPayChannelId may later override that name, and
 * setPayChannel can replace it directly, so the last call made decides the value. setCurrency and
 * setPrice store into the same fields as setProductCurrency and setProductPrice.
 */
package com.welbetec.gaeagame.gaeapay.model;

import com.welbetec.gaeagame.gaeapay.GaeaGamePayConstant;

import java.io.Serializable;

public class GaeaGamePayInfo implements Serializable {
    private String productId;
    private String productName;
    private String payExt;
    private String serverId;
    private String roleId;
    private String roleLevel;
    private String gameOrderNo;
    /**
     * The price is kept as a string, and the activity displays it as is.
     */
    private String productPrice;
    /**
     * A currency code such as "HKD", "CNY" or "TWD", which the activity maps to a display symbol.
     */
    private String productCurrency;
    /**
     * This starts as PAY_CHANNEL and can be replaced through setPayChannelId.
     */
    private int payChannelId;
    private String payChannel;
    private String curProductId;

    /**
     * Only single-bit values get a specific name: PAY_CHANNEL 2 gives "mycard". A combined value
     * such as 3, or 0, falls to the default branch.
     */
    public GaeaGamePayInfo() {
        payChannelId = GaeaGamePayConstant.PAY_CHANNEL;
        switch (payChannelId) {
            case 1:
                payChannel = "google";
                break;
            case 2:
                payChannel = "mycard";
                break;
            case 4:
                payChannel = "dgd";
                break;
            case 8:
                payChannel = "onestore";
                break;
            case 16:
                payChannel = "bluepay";
                break;
            default:
                payChannel = "mulpay";
                break;
        }

    }

    /**
     * Nothing here links curProductId to productId; each is set on its own.
     */
    public String getCurProductId() {
        return curProductId;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    public String getPayExt() {
        return payExt;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setCurProductId(String curProductId) {
        this.curProductId = curProductId;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    /**
     * This overwrites any name derived from the channel id. A later setPayChannelId with 11 to 14
     * will overwrite it again.
     */
    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Only ids 11 to 14 rewrite payChannel. Any other id keeps the current name. For example,
     * setPayChannelId(1) after construction with PAY_CHANNEL 3 leaves payChannel as "mulpay" while
     * payChannelId becomes 1.
     */
    public void setPayChannelId(int payChannelId) {
        this.payChannelId = payChannelId;
        switch (payChannelId) {
            case 11:
                payChannel = "bluepay_thailand";
                break;
            case 12:
                payChannel = "bluepay_vietnam";
                break;
            case 13:
                payChannel = "bluepay_indonesia";
                break;
            case 14:
                payChannel = "bluepay_china";
                break;
        }
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    /**
     * The good's currency as the pay server's good info gives it; kept as productCurrency.
     */
    public void setCurrency(String currency) {
        setProductCurrency(currency);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }


    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * The good's price as the pay server's good info gives it; kept as productPrice.
     */
    public void setPrice(String price) {
        setProductPrice(price);
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * The output lists every field except curProductId.
     */
    @Override
    public String toString() {
        return "GaeaGamePayInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", payExt='" + payExt + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", gameOrderNo='" + gameOrderNo + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productCurrency='" + productCurrency + '\'' +
                ", payChannelId=" + payChannelId +
                ", payChannel='" + payChannel + '\'' +
                '}';
    }
}
