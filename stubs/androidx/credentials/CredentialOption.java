// Stand-in for androidx.credentials' CredentialOption: one kind of credential a request asks for.
package androidx.credentials;

/**
 * signIn() is not a member of the library's CredentialOption; each option here yields its
 * credential itself.
 */
public abstract class CredentialOption {
    /** The credential this option gives for the account that the person picks, or null if it cannot ask. */
    public abstract Credential signIn();
}
