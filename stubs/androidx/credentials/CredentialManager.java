// Stand-in for androidx.credentials' CredentialManager: the sign-in sheet. getCredentialAsync gives,
// through the caller's executor, the credential of the first option that has one for the account
// that the stand-in holds (standin.Accounts, provider "google"). A test's
// Accounts.cancelNext("google") makes the next sign-in cancel, failNext("google", message) fail,
// and failNext("google", NO_CREDENTIAL) find no saved account.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

import standin.Accounts;

public class CredentialManager {
    public static final String NO_CREDENTIAL = "no credential";
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public CredentialManager create(Context context) {
            return new CredentialManager();
        }
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final String next = Accounts.takeNext("google");
        executor.execute(() -> {
            // A null cancellationSignal, which the library accepts, throws NullPointerException
            // here, and the signal is read only once, inside the executor task.
            if (Accounts.CANCEL.equals(next) || cancellationSignal.isCanceled()) {
                callback.onError(new GetCredentialCancellationException("the person closed the sign-in sheet"));
                return;
            }
            if (NO_CREDENTIAL.equals(next)) {
                callback.onError(new NoCredentialException("no saved account"));
                return;
            }
            if (next != null) {
                callback.onError(new GetCredentialException(next));
                return;
            }
            // Each option answers through its own signIn(), a method the library's
            // CredentialOption does not have; no sheet is shown.
            for (CredentialOption option : request.getCredentialOptions()) {
                Credential credential = option.signIn();
                if (credential != null) {
                    callback.onResult(new GetCredentialResponse(credential));
                    return;
                }
            }
            callback.onError(new GetCredentialException("no option that the sheet can answer (no server client id?)"));
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor,
                                          final CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // the stand-in keeps no sign-in state between calls, so there is nothing to clear
        executor.execute(() -> callback.onResult(null));
    }
}
