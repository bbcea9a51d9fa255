package com.welbetec.gaeagame.gaeapay;

/**
 * The pay module's settings.
 */
public class GaeaGamePayConstant {
    /**
     * The pay channels, a bit mask: 1 Google, 2 MyCard, 4 DGD, 8 ONE store, 16 BluePay. GaeaGamePay.init
     * takes it from GaeaConfig.PAY_CHANNEL; until then it holds GaeaConfig's default, Google.
     */
    public static int PAY_CHANNEL = 1;
}
