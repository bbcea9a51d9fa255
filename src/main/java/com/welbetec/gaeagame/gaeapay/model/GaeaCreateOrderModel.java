/*
 * Gson fills the public fields by name; a missing key leaves code at 0 or a string null.
 */
package com.welbetec.gaeagame.gaeapay.model;

/**
 * The pay server's answer to a create-order request, read by Gson: code 1 with the new order,
 * else the server's message.
 */
public class GaeaCreateOrderModel {
    public int code;
    public String message;
    public String orderId;
    public String payData;
}
