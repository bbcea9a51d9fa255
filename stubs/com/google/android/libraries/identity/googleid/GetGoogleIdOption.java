// Stand-in for the Google ID library's GetGoogleIdOption: asks the sign-in sheet for the ID token
// of a Google account on the device (the stand-in's held account).
package com.google.android.libraries.identity.googleid;

import android.text.TextUtils;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private final String serverClientId;

    private GetGoogleIdOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    public Credential signIn() {
        return TextUtils.isEmpty(serverClientId) ? null : GoogleIdTokenCredential.ofHeldAccount();
    }

    public static class Builder {
        private String serverClientId;

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            // the held account counts as authorised
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelect) {
            // the held account is always picked at once
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setNonce(String nonce) {
            // the stand-in's tokens carry no nonce
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(serverClientId);
        }
    }
}
