/*
 * Application class that adds nothing of its own: onCreate just runs GCoreApplication's setup.
 */
package com.velrizo.sdk;

import com.galmera.google.GCoreApplication;

public class GHomeApplication extends GCoreApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
