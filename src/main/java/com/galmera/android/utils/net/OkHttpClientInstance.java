/*
 * Lazily creates the single shared OkHttpClient and hands it out on each call.
 */
package com.galmera.android.utils.net;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient that the GET requests share (one connection pool, okhttp's default 10 s
 * timeouts).
 */
public class OkHttpClientInstance {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built client to
     * every thread.
     */
    private static volatile OkHttpClient instance;

    public static OkHttpClient getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientInstance.class) {
                // This check is repeated under the lock, so two callers racing on the first call
                // still build only one client.
                if (instance == null) {
                    instance = new OkHttpClient();
                }
            }
        }
        return instance;
    }
}
