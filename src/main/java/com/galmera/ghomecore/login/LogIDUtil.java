/*
 * Derives the analytics device id by hashing the device id that IMEIUtil returns, so the same
 * device always gives the same id.
 */
package com.galmera.ghomecore.login;

import android.content.Context;

import com.galmera.ghomecore.util.MD5Util;
import com.tellanix.ghomelog.model.IMEIUtil;

/**
 * The id under which the analytics log knows this device: the MD5 of the same device id that
 * the log records send as device_id, so the server can join a guest account to its log records.
 */
public class LogIDUtil {

    public static String id(Context context) {
        return MD5Util.md5(IMEIUtil.getDeviceIdAndroidId(context, false));
    }
}
