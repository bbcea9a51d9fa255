/*
 * Reads the answer from the intent's data URI in onCreate and settles two consumers at once: the
 * TaskCompletionSource and the login center's listener. A missing URI and an empty code both take
 * the failure path. An absent error parameter then gives a null error message. Every branch ends
 * in finish, so the screen never stays on.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.welbetec.gaeagame.base.android.GaeaException;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameLogin;

/**
 * The screen that the Google sign-in page answers to: its address carries the sign-in's
 * authorization "code", or an "error". The code goes to the login center's listener, which gets
 * the game's session for it (as a Twitter sign-in's id does); an error is a failed login. The
 * answer is also the result of a Task, whose completion GaeaGameGoogleAuthCompleteListener hears
 * while this screen lives. The screen ends once the answer is handed on.
 */
public class GaeaGameGoogleAuthReciveResponseActivity extends Activity {
  private static final String TAG = "GaeaGameGoogleAuthReciveResponseActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TaskCompletionSource<Void> response = new TaskCompletionSource<Void>();
    // Tied to this activity, the listener is dropped once the activity stops.
    response.getTask().addOnCompleteListener(this, new GaeaGameGoogleAuthCompleteListener(this));

    Uri uri = getIntent().getData();
    String code = uri == null ? null : uri.getQueryParameter("code");
    IGaeaLoginCenterListener listener = GaeaGameLogin.getInstance().iGaeaLoginCenterListener;
    // An empty code counts as no code, so an answer of "code=" fails like an error.
    if (TextUtils.isEmpty(code)) {
      String error = uri == null ? "no answer" : uri.getQueryParameter("error");
      GaeaLog.e(TAG, "google login failed: " + error);
      GaeaException exception = new GaeaException();
      exception.setErrorMessage(error);
      response.setException(exception);
      // Without a listener, the failure is only logged and set on the task.
      if (listener != null) {
        listener.loginFailed(this, "google login failed, please try again");
      }
    } else {
      response.setResult(null);
      if (listener != null) {
        // The code is passed on as it came; trading it for a session is the listener's job.
        listener.callSerizeGetSession(code);
      }
    }
    finish();
  }
}
