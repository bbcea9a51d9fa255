/*
 * Shared mutable request state; GLPostRequest regenerates RANDOM_KEY and clears TOKEN on code
 * "18".
 */
package com.galmera.android.utils.net;

public class HttpConfig {
    public static String TOKEN = "";
    public static String RANDOM_KEY = "";
}
