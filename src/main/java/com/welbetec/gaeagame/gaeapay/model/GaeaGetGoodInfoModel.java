/*
 * Gson fills these by JSON key name; price stays a String and is not parsed here.
 */
package com.welbetec.gaeagame.gaeapay.model;

/**
 * The pay server's answer to a good-info request, read by Gson: code 1 with the good's order,
 * price and currency.
 */
public class GaeaGetGoodInfoModel {
    public int code;
    public String orderId;
    public String goodId;
    public String price;
    public String currency;
}
