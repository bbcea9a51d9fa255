package com.welbetec.sdg.shelter;

import androidx.multidex.MultiDex;

import com.velrizo.sdk.GHomeApplication;

public class GaeaSDK extends GHomeApplication {
    public GaeaSDK() {
        Debug.Log("Application Construct");
    }

    @Override
    public void onCreate() {
        Debug.Log("Application OnCreate!");
        // The superclass runs first, then MultiDex is installed.
        super.onCreate();
        MultiDex.install(this);
    }
}
