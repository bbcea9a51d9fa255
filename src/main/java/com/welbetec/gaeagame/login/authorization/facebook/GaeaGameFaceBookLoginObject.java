/*
 * Bridges a Facebook access token to the login center. getUserInfo runs the profile request to
 * fb_ME on a new thread and packs the token and the result into a Bundle. A main-looper handler
 * then turns that Bundle into a broadcast, so the broadcast is always sent from the main thread,
 * whatever thread the fetch ends on. Receivers tell this login apart by GaeaGameLoginType 1.
 * getUserInfo never sets SwitchAccount or data2, so they arrive as 0 and null.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.AccessToken;
import com.welbetec.gaeagame.base.android.GaeaException;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.lib.http.GaeaBaseHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * The end of a Facebook sign-in (through the SDK or the web dialog): fetches the profile of the
 * access token and announces the sign-in as a broadcast of action LOGIN_CENTER_INTENT.
 */
public class GaeaGameFaceBookLoginObject {
    private static final String TAG = "GaeaGameFaceBookLoginObject";
    /** The action of the broadcast that a sign-in ends with. */
    public static final String LOGIN_CENTER_INTENT = "com.welbetec.gaeagame.LOGIN_CENTER";
    /**
     * Created lazily by the synchronized getInstance, so there is one per process.
     */
    private static GaeaGameFaceBookLoginObject instance;

    /**
     * Message what 1 sends the broadcast from its data: the action in "LOGIN_CENTER_INTENT", the
     * profile JSON in "data" (a GaeaException there reads as null), the token in "access_token".
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 1) {
                Bundle b = msg.getData();
                Intent loginIntent = new Intent(b.getString("LOGIN_CENTER_INTENT"));
                loginIntent.putExtra("SwitchAccount", b.getInt("SwitchAccount"));
                loginIntent.putExtra("data", b.getString("data"));
                loginIntent.putExtra("data2", b.getString("data2"));
                loginIntent.putExtra("GaeaGameLoginType", 1);
                loginIntent.putExtra("access_token", b.getString("access_token"));
                // GaeaGame.CONTEXT must be set before a sign-in ends, since the broadcast is sent
                // through it.
                GaeaGame.CONTEXT.sendBroadcast(loginIntent);
            }
        }
    };

    public static synchronized GaeaGameFaceBookLoginObject getInstance() {
        if (instance == null) {
            instance = new GaeaGameFaceBookLoginObject();
        }
        return instance;
    }

    public void getUserInfo(AccessToken accessToken) {
        // Passes only the token string on; nothing else in the AccessToken is used.
        getUserInfo(accessToken.getToken());
    }

    /**
     * Fetches the token's profile (id and name) on a thread of its own and announces the sign-in
     * with it; a failed fetch is announced with a GaeaException as its data.
     */
    public void getUserInfo(final String accessToken) {
        // One thread per call, since the HTTP call blocks; two sign-ins in a row each fetch and
        // broadcast on their own.
        new Thread() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                // Asks only for id and name; the token goes along among the request's parameters.
                params.putString("fields", "id,name");
                params.putString("access_token", accessToken);
                Bundle b = new Bundle();
                b.putString("LOGIN_CENTER_INTENT", LOGIN_CENTER_INTENT);
                b.putString("access_token", accessToken);
                try {
                    String profile = GaeaBaseHttpUtil.getInstance().openUrl(GaeaGameHttpConstant.fb_ME,
                            GaeaHttpUtil.HttpMethod.GET, params);
                    GaeaLog.i(TAG, "facebook profile " + profile);
                    b.putString("data", profile);
                } catch (Exception e) {
                    GaeaLog.e(TAG, "facebook profile error " + e.getMessage());
                    GaeaException exception = new GaeaException();
                    exception.setErrorMessage(e.getMessage());
                    b.putSerializable("data", exception);
                }
                // obtainMessage ties the message to handler, so sendToTarget queues it on the main
                // looper.
                Message msg = handler.obtainMessage(1);
                msg.setData(b);
                msg.sendToTarget();
            }
        }.start();
    }
}
