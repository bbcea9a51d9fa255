// Stand-in for androidx.credentials' ClearCredentialException: a sign-out that failed.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String errorMessage) {
        super(errorMessage);
    }
}
