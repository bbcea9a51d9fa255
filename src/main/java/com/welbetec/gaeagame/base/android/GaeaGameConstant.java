/*
 * Holds the code value that marks a successful server answer.
 */
package com.welbetec.gaeagame.base.android;

public class GaeaGameConstant {
    /**
     * The "code" of a server answer that succeeded.
     */
    public static final int HTTP_SUCCESS_CODE = 0;
}
