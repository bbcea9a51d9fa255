/*
 * Completion callback for a Google Play services task that returns no value; it holds the response
 * activity it was built with, but its onComplete does nothing with the finished task.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class GaeaGameGoogleAuthCompleteListener implements OnCompleteListener<Void> {
  final GaeaGameGoogleAuthReciveResponseActivity activity;

  GaeaGameGoogleAuthCompleteListener(
      GaeaGameGoogleAuthReciveResponseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(Task<Void> task) {
  }
}
