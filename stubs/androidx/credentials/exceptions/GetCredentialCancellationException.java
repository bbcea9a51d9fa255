// Stand-in for androidx.credentials' GetCredentialCancellationException: the person cancelled.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String errorMessage) {
        super(errorMessage);
    }
}
