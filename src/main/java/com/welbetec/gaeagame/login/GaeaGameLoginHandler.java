/*
 * A Handler that takes a message carrying a Context and opens the login center on the looper it
 * was built with. Messages with any other what code are ignored.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Runs the login screens' work on its looper (the main one). Message what 1, with the Context in
 * obj: shows the login center for GaeaGameLogin's listener.
 */
public class GaeaGameLoginHandler extends Handler {
	private static final String TAG = "GaeaGameLoginHandler";
	public static final int SHOW_LOGIN_CENTER = 1;

	public GaeaGameLoginHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a Context, or the cast throws ClassCastException. The listener is read
		// from the GaeaGameLogin singleton when the message is handled, not when it is sent.
		if (msg.what == SHOW_LOGIN_CENTER) {
			GaeaLog.i(TAG, "showGaeaLoginCenter");
			// Without the back button: a device with accounts goes to the second login.
			GaeaGameLoginCenter.gaeaLoginCenter((Context) msg.obj,
					GaeaGameLogin.getInstance().iGaeaLoginCenterListener, false);
		}
	}
}
