package com.welbetec.gaeagame.base.android.http;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaUIConfig;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

/**
 * The checks of the login and register screen's fields, and the server address those requests go
 * to. A check gives "" for a good value, else the text to show.
 */
public class GaeaGameRequestBody {
    /** Shown when a registration was sent; its outcome is the login center listener's. */
    public static final String REGIST_SUCCESS = "Registration sent";

    /** The server address of the account requests: the live one unless test mode switched it. */
    public static String serverURL = GaeaUIConfig.ENVIRONMENT_ONLINE;

    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 20;

    /**
     * The user name (an account name or an e-mail address) must not be empty or hold spaces.
     */
    public static String checkUserName(Context context, String userName) {
        String name = userName == null ? "" : userName.trim();
        if (name.length() == 0) {
            return GaeaGameStringUtil.resIdtoString(context, "username_empty");
        }
        if (name.contains(" ")) {
            return GaeaGameStringUtil.resIdtoString(context, "username_error");
        }
        return "";
    }

    /**
     * The password must not be empty and must hold 6 to 20 characters.
     */
    public static String checkUserPwd(Context context, String pwd) {
        String password = pwd == null ? "" : pwd.trim();
        if (password.length() == 0) {
            return GaeaGameStringUtil.resIdtoString(context, "password_empty");
        }
        if (password.length() < PWD_MIN_LENGTH || password.length() > PWD_MAX_LENGTH) {
            return GaeaGameStringUtil.resIdtoString(context, "password_length_error");
        }
        return "";
    }
}
