/*
 * Opens the same private preferences file by name for every caller.
 */
package com.tellanix.ghomelog.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The log library's private preferences file (record file names and counters).
 */
public class SPUtils {
    private static final String SP_NAME = "galmera_glog_agent";

    public static SharedPreferences getGAgentSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor; nothing is saved until apply or commit is called on it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getGAgentSP(context).edit();
    }
}
