/*
 * Adapts a ConversionDataListener to AppsFlyerConversionListener by passing install-conversion
 * success and failure straight to the wrapped listener, while attribution-failure and app-open
 * callbacks do nothing.
 */
package com.appsflyer;

import java.util.Map;

final class AppsFlyerLib$2 implements AppsFlyerConversionListener {
    private AppsFlyerLib appsFlyerLib;
    private ConversionDataListener listener;

    AppsFlyerLib$2(AppsFlyerLib appsFlyerLib, ConversionDataListener conversionDataListener) {
        this.appsFlyerLib = appsFlyerLib;
        this.listener = conversionDataListener;
    }

    @Override
    public final void onAttributionFailure(String str) {
    }

    @Override
    public final void onInstallConversionDataLoaded(Map<String, String> map) {
        // There is no null check, so the listener given to the constructor must be non-null.
        this.listener.onConversionDataLoaded(map);
    }

    @Override
    public final void onInstallConversionFailure(String str) {
        this.listener.onConversionFailure(str);
    }

    @Override
    public final void onAppOpenAttribution(Map<String, String> map) {
    }
}
