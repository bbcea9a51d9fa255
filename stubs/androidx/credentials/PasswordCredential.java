// Stand-in for androidx.credentials' PasswordCredential: a saved user name and password.
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {
    private final String id;
    private final String password;

    public PasswordCredential(String id, String password) {
        // getData() here is an empty Bundle; in the library the Bundle of a PasswordCredential
        // carries the id and the password.
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
