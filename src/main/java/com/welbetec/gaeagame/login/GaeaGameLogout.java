/*
 * Clears the login state held in static SDK fields and in the user singleton, so later calls see
 * no logged-in user; LOGIN_AUTH_DATA is reset to an empty string, not null.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Ends the signed-in session: the SDK forgets the user's token and id, and a Facebook sign-in is
 * signed out. The accounts kept on the device stay for the next login.
 */
public class GaeaGameLogout {
	private static final String TAG = "GaeaGameLogout";

	public static void logout(Context context) {
		GaeaLog.i(TAG, "logout");
		GaeaUser.getInstance().loginToken = null;
		GaeaGame.LOGIN_AUTH_TOKEN = null;
		GaeaGame.LOGIN_AUTH_USERID = null;
		GaeaGame.LOGIN_AUTH_DATA = "";
		// Facebook's logout runs only when its SDK holds a current token.
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
	}
}
