package com.galmera.google;

import android.app.Application;

/**
 * Adds no behaviour of its own, only calling through to Application.onCreate.
 */
public class GCoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
