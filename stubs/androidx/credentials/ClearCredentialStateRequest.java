// Stand-in for androidx.credentials' ClearCredentialStateRequest: sign-out from the providers.
package androidx.credentials;

public class ClearCredentialStateRequest {
}
