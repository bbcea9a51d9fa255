// Stand-in for the Google ID library's GetSignInWithGoogleOption: the "Sign in with Google" flow,
// where the person signs in to the stand-in's held account.
package com.google.android.libraries.identity.googleid;

import android.text.TextUtils;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;

    /**
     * Ignores the domain filter and the nonce, which the library applies.
     */
    public GetSignInWithGoogleOption(String serverClientId, String hostedDomainFilter, String nonce) {
        this.serverClientId = serverClientId;
    }

    @Override
    public Credential signIn() {
        return TextUtils.isEmpty(serverClientId) ? null : GoogleIdTokenCredential.ofHeldAccount();
    }
}
