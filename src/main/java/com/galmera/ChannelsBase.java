/*
 * Static hooks for analytics setup, event reporting and device-id reporting; all three bodies are
 * empty, so calls through this class do nothing.
 */
package com.galmera;

import android.app.Activity;
import android.content.Context;

public class ChannelsBase {


    public static void initFirebase(Context _context){

    }

    /**
     * 上报firebase数据
     */
    public static void setAnalyticsData(Activity _activity, String key, String value){

    }

    /**
     * firebase上报device数据
     */
    public static void setFirebaseDevId(Context _context){

    }
}
