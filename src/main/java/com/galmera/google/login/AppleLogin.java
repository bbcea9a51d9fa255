/*
 * Plugs Apple sign-in into the GHCApi.ILogin contract with no work of its own. initial and logout
 * report success to a non-null handler, as code 0 with ErrorCode.getErrMsg(0) and an empty map.
 * getLoginType answers "apple", and the remaining callbacks have empty bodies.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;

import java.util.HashMap;

public class AppleLogin implements GHCApi.ILogin {

  private static final String TAG = "GHome-AppleLogin";

  @Override
  public void initial(Activity activity, GHCApi.ResultHandler handler) {
    Log.debug(TAG, "initial");
    if (handler != null) {
      handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
    }
  }

  @Override
  public void login(Activity activity, boolean isGuestUpgrade, GHCApi.ResultHandler handler,
                    ILoginProcess loginProcess) {
  }

  @Override
  public void logout(Activity activity, GHCApi.ResultHandler handler) {
    if (handler != null) {
      handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
    }
  }

  @Override
  public void destrory(Activity activity, GHCApi.ResultHandler handler) {

  }

  @Override
  public String getLoginType() {
    // The same "apple" key is written as LoginType to shared preferences by
    // AppleLoginDialog.loginSuccess.
    return "apple";
  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void setExtendParam(String key, String value) {

  }
}
