// Stand-in for androidx.credentials' GetCredentialException: a sign-in that gave no credential.
package androidx.credentials.exceptions;

/**
 * Concrete and typeless here; the library's GetCredentialException is abstract and carries a type
 * string.
 */
public class GetCredentialException extends Exception {
    public GetCredentialException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
