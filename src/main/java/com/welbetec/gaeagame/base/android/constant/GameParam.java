/*
 * Text constant used to check a passport answer's code.
 */
package com.welbetec.gaeagame.base.android.constant;

public class GameParam {
    /**
     * The "code" of a passport answer that succeeded, as text.
     */
    public static final String SUCCESS_FLAG = "0";
}
