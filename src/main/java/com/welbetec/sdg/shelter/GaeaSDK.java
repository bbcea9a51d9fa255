/*
 * An Application subclass of GHomeApplication that logs when it is built and started, and installs
 * MultiDex as soon as the base context is attached.
 */
package com.welbetec.sdg.shelter;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.velrizo.sdk.GHomeApplication;

public class GaeaSDK extends GHomeApplication {
    public GaeaSDK() {
        Debug.Log("Application Construct");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs after super so that the base context exists, and before onCreate so that
        // classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Debug.Log("Application OnCreate!");
        // MultiDex is installed in attachBaseContext before the superclass runs.
        super.onCreate();
    }
}
