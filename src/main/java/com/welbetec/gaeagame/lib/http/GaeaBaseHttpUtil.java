/*
 * A lazily created singleton that forwards to GaeaHttpUtil.openUrl with an empty user agent. The
 * request therefore carries the system agent followed by this SDK's version tag.
 */
package com.welbetec.gaeagame.lib.http;

import android.os.Bundle;

import com.ralbelio.gameplus.upgradeutil.exception.HttpException;

import java.io.IOException;

/**
 * Blocking requests to outside services (a sign-in's token exchange), with the SDK's User-Agent.
 * Run them off the main thread.
 */
public class GaeaBaseHttpUtil {
    private static final String SDK_VERSION = "v2.6.3";
    private static GaeaBaseHttpUtil instance;

    public static synchronized GaeaBaseHttpUtil getInstance() {
        if (instance == null) {
            instance = new GaeaBaseHttpUtil();
        }
        return instance;
    }

    /**
     * The answer's text.
     *
     * @param method GaeaHttpUtil.HttpMethod.GET or POST
     * @throws HttpException when the server answers with a status outside 2xx
     */
    public String openUrl(String url, String method, Bundle params) throws IOException, HttpException {
        // Blocks the calling thread for at most GaeaHttpUtil's connect and read timeouts, and the
        // connection is closed before the method returns or throws.
        return GaeaHttpUtil.openUrl(url, method, params, "", SDK_VERSION);
    }
}
