/*
 * Signs a user in with a Google ID token through the Android Credential Manager, then hands the
 * token to the shared Login flow. initial reads the server client ID from manifest meta-data and
 * builds one reusable credential request, and login depends on that request. login stores the
 * handler, activity and start time, then asks Credential Manager for a credential asynchronously.
 * A Google ID token goes through handleSignIn to Login.login. Cancellation, unexpected credential
 * types and other errors are reported to a result handler with an error code. The success, cancel
 * and failure paths end by calling onLoginProcessEnd on the ILoginProcess given to login.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.ILoginProcess;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.util.GLogUtil;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusLogin implements GHCApi.ILogin {
    private static final String TAG = "GHome-GooglePlusLogin";
    /**
     * Set on each login call and subtracted from the current time to give api_cosuming in
     * milliseconds; for example, a start at 1000 and a callback at 3500 post "2500".
     */
    private Long startTime;
    /**
     * A soft reference, so the handler can be reclaimed under memory pressure; every use of it
     * checks get() for null before calling it.
     */
    public SoftReference<GHCApi.ResultHandler> mHandler;
    public ILoginProcess iLoginProcess;

    private CredentialManager credentialManager;
    private SoftReference<Activity> context;
    /**
     * Static, so it is shared by all instances; initial sets it and the retry option built in
     * login reuses it.
     */
    private static String serverClientId;
    /**
     * Built once in initial with a single random nonce, so every login until the next initial
     * sends that same nonce.
     */
    private GetGoogleIdOption googleIdOption;

    /**
     * The request the next login sends. It normally wraps googleIdOption and is swapped to the
     * Sign in with Google option only while a retry is being started.
     */
    private GetCredentialRequest request;

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "initial");

        serverClientId = ManifestUtil.getMetaData(activity, "com.google.android.gms.games.APP_ID");
        // Filtering off lets the picker offer any Google account on the device, not only ones
        // already authorized for this app; auto-select lets a single match return without a tap.
        googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(true)
                .setServerClientId(serverClientId)
                .setNonce(String.valueOf(UUID.randomUUID()))
                .build();
        request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Success, code 0 with an empty map, is reported whatever the meta-data lookup returned.
        if (resultHandler != null) {
            Map<String, String> params = new HashMap<>();
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), params);
        }
    }

    @Override
    public void login(Activity activity, boolean isUpgrade, GHCApi.ResultHandler resultHandler, ILoginProcess iLoginProcess) {
        this.iLoginProcess = iLoginProcess;
        mHandler = new SoftReference<>(resultHandler);
        context = new SoftReference<>(activity);
        startTime = System.currentTimeMillis();
        Map<String, String> actionMap = new HashMap<>();
        credentialManager = CredentialManager.Companion.create(activity);
        // Captures the request this call sends, so onError checks the option that was actually
        // used and not whatever request holds when the error arrives.
        final GetCredentialRequest currentRequest = request;
        // A new single-thread executor is created for each call, and the callbacks below run on
        // that background thread rather than the UI thread.
        credentialManager.getCredentialAsync(activity, request, new CancellationSignal(),
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        handleSignIn(getCredentialResponse, isUpgrade);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // The user dismissed the picker. The cancel goes to the resultHandler
                        // passed to this call rather than through mHandler, and the process ends.
                        if (e instanceof GetCredentialCancellationException) {
                            long consumeTime = System.currentTimeMillis() - startTime;
                            actionMap.put("api_cosuming", String.valueOf(consumeTime));
                            actionMap.put("api_return_msg", "google login cancel");
                            GLogUtil.gLogPost(activity, "GHomeInternationalApiCall",
                                    "login_GoogleLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                            if (resultHandler != null) {
                                resultHandler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), actionMap);
                            }
                            iLoginProcess.onLoginProcessEnd();
                        } else if (e instanceof NoCredentialException
                                && currentRequest.getCredentialOptions().get(0) instanceof GetGoogleIdOption) {
                            // No saved account: retry once with the "Sign in with Google" option, then restore the default request
                            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption(serverClientId, null, String.valueOf(UUID.randomUUID()));
                            // The recursive login() only reads request while it builds the call,
                            // so restoring the Google ID request right after it affects the next
                            // login only. If this retry also finds no credential, it is reported
                            // through handleFailure.
                            request = new GetCredentialRequest.Builder()
                                    .addCredentialOption(signInWithGoogleOption)
                                    .build();
                            // The nested call resets startTime, mHandler, context and
                            // credentialManager, so the timing later posted covers only the retry.
                            login(activity, isUpgrade, resultHandler, iLoginProcess);
                            request = new GetCredentialRequest.Builder()
                                    .addCredentialOption(googleIdOption)
                                    .build();
                        } else {
                            // Every other error goes to handleFailure, including
                            // NoCredentialException when the first option is not a
                            // GetGoogleIdOption.
                            handleFailure(e);
                        }
                    }
                });
    }

    /**
     * Dispatches on the credential's runtime type. Only a CustomCredential of the Google ID token
     * type leads to Login.login; unrecognized types are reported as failures, each with its own
     * message suffix.
     */
    public void handleSignIn(GetCredentialResponse result, boolean isUpgrade) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();

        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                try {
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.getData());
                    String idToken = googleIdTokenCredential.getIdToken();
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("id", googleIdTokenCredential.getId());
                    userInfo.put("name", googleIdTokenCredential.getDisplayName());
                    userInfo.put("photo", googleIdTokenCredential.getProfilePictureUri());
                    userInfo.put("token", idToken);

                    Map<String, String> actionMap = new HashMap<>();
                    actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                    actionMap.put("api_return_msg", "google login success");
                    // context.get() returns null if the activity has been reclaimed, and gLogPost
                    // is given that value as it is.
                    GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                            "login_GoogleLogin", GLogUtil.getJsonParams(actionMap, "{}"));

                    Log.debug(TAG, "google login success");
                    // If the shared Login activity reference has been cleared, the token is
                    // dropped and the process still ends with no handler result.
                    if (Login.activitySoftReference.get() != null) {
                        // isUpgrade: this login upgrades a guest account
                        Login.login(Login.activitySoftReference.get(), Config.loginInst.getLoginType(), idToken, isUpgrade, null, null);
                    }
                    iLoginProcess.onLoginProcessEnd();
                } catch (JSONException e) {
                    Map<String, String> actionMap = new HashMap<>();
                    actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                    actionMap.put("api_return_msg", "google login fail: " + e.getMessage());
                    GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                            "login_GoogleLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                    // The catch is needed because JSONObject.put declares JSONException; the
                    // failure reaches the handler only if the soft reference still holds it.
                    if (mHandler.get() != null) {
                        mHandler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000001)", actionMap);
                    }
                    iLoginProcess.onLoginProcessEnd();
                }
            } else {
                // Catch any unrecognized custom credential type here.
                Log.error(TAG, "Unexpected type of credential");
                Map<String, String> actionMap = new HashMap<>();
                actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                actionMap.put("api_return_msg", "google login fail: " + "Unexpected type of credential");
                GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                        "login_GoogleLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                if (mHandler.get() != null) {
                    mHandler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000002)", actionMap);
                }
                iLoginProcess.onLoginProcessEnd();
            }
        } else {
            // Catch any unrecognized credential type here.
            Log.error(TAG, "Unexpected type of credential");
            Map<String, String> actionMap = new HashMap<>();
            actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
            actionMap.put("api_return_msg", "google login fail: " + "Unexpected type of credential");
            GLogUtil.gLogPost(context.get(), "GHomeInternationalApiCall",
                    "login_GoogleLogin", GLogUtil.getJsonParams(actionMap, "{}"));
            if (mHandler.get() != null) {
                mHandler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000003)", actionMap);
            }
            iLoginProcess.onLoginProcessEnd();
        }
    }

    /**
     * Reports any credential error not handled as a cancel or a first no-credential retry. Unlike
     * the other failure paths, it writes only a local log and posts no gLogPost event.
     */
    private void handleFailure(GetCredentialException e) {
        Map<String, String> actionMap = new HashMap<>();
        actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));

        Log.error(TAG, "Google Login error, signInResult: failed code=" + e.getErrorMessage());
        actionMap.put("api_return_msg", "google login fail: " + e.getMessage());

        if (mHandler.get() != null) {
            mHandler.get().handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000004)", actionMap);
        }
        iLoginProcess.onLoginProcessEnd();
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler resultHandler) {
        Log.debug(TAG, "sign out");
        // Overwrites mHandler, so a login still waiting on its callback will send any later
        // failure to this logout's handler.
        mHandler = new SoftReference<>(resultHandler);
        credentialManager = CredentialManager.Companion.create(activity);
        // Clears the stored sign-in state so that auto-select does not silently reuse the same
        // account next time; the outcome is only logged.
        credentialManager.clearCredentialStateAsync(new ClearCredentialStateRequest(), new CancellationSignal(),
                Executors.newSingleThreadExecutor(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void unused) {
                        Log.debug(TAG, "google注销登录成功");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        Log.error(TAG, "注销出错" + e);
                    }
                });
        // Success is reported at once, before the asynchronous clear finishes and whatever its
        // result turns out to be.
        if (mHandler.get() != null) {
            mHandler.get().handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }

    }

    public void revokeAccess(Activity activity) {
        Log.debug(TAG, "revokeAccess");
        logout(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int i, String s, Map<String, String> map) {
            }
        });
    }

    /**
     * Drops the Credential Manager, activity and ILoginProcess references. login sets all three
     * again, so the instance can sign in again without a new initial.
     */
    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler resultHandler) {
        if (credentialManager != null) {
            credentialManager = null;
        }
        if (context != null) {
            context.clear();
            context = null;
        }
        if (iLoginProcess != null) {
            iLoginProcess = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getLoginType() {
        return "google";
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setExtendParam(String key, String value) {

    }
}
