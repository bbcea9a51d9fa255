/*
 * Hosts the login center with itself as the Activity and reuses the listener GaeaGameLogin already
 * holds, so the result reaches whoever registered that listener.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen of its own for logging in again: it shows the login center for GaeaGameLogin's
 * listener; the back key there ends this screen and the app (GaeaGameLoginCenter).
 */
public class GaeaGameReloginAndBindsdkFinishActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaGameLogin.getInstance().showGaeaLoginCenter(this,
				GaeaGameLogin.getInstance().iGaeaLoginCenterListener);
	}
}
