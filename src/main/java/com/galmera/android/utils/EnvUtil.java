/*
 * Keeps one Context in a static field for global access; getApplicationContext returns null until
 * setApplicationContext has run.
 */
package com.galmera.android.utils;

import android.content.Context;

/**
 * 保存全局的Application Context
 */
public class EnvUtil {

    private static Context mContext;

    public static void setApplicationContext(Context _context) {
        mContext = _context;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

}
