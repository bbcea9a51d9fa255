package com.galmera.google;

import android.app.Application;

import com.galmera.android.utils.EnvUtil;

/**
 * Keeps the application context for the SDK's helpers (EnvUtil), then calls through to
 * Application.onCreate.
 */
public class GCoreApplication extends Application {
    @Override
    public void onCreate() {
        EnvUtil.setApplicationContext(this);
        super.onCreate();
    }
}
