/*
 * Forwards each share result unchanged to the listener given at construction, acting as a
 * pass-through GShareListener; when that listener is null, onResult does nothing.
 */
package com.velrizo.google.gshare.listener;

import com.velrizo.google.gshare.GShareChannel;
import com.velrizo.google.gshare.GShareResultCode;

public class GShareLogListener implements GShareListener {

    private static final String TAG = "GShareLogListener";
    private GShareListener gShareListener;

    public GShareLogListener(GShareListener l){
        this.gShareListener = l;
    }

    @Override
    public void onResult(GShareChannel gShareChannel, GShareResultCode resultCode, String message) {
        if (gShareListener != null){
            gShareListener.onResult(gShareChannel, resultCode, message);
        }
    }
}
