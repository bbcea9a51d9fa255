// Stand-in for the Google ID library's GoogleIdTokenCredential: the ID token of the Google account
// that the stand-in holds (standin.Accounts, provider "google"), carried in a CustomCredential.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

import standin.Accounts;

/**
 * Lacks the library's getters for given name, family name and phone number.
 */
public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    /** The credential of the held account, as the sign-in sheet gives it. */
    static GoogleIdTokenCredential ofHeldAccount() {
        String account = Accounts.account("google");
        Bundle data = new Bundle();
        data.putString("id_token", Accounts.token("google"));
        data.putString("id", account + "@example.com");
        data.putString("display_name", "Player " + account);
        return new GoogleIdTokenCredential(data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null || data.getString("id_token") == null) {
            throw new IllegalArgumentException("not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getIdToken() {
        return getData().getString("id_token");
    }

    public String getId() {
        return getData().getString("id");
    }

    public String getDisplayName() {
        return getData().getString("display_name");
    }

    /** The held accounts have no picture. */
    public Uri getProfilePictureUri() {
        return null;
    }
}
