/*
 * Callbacks a login dialog uses to report success or dismissal.
 */
package com.galmera.google.login.email;

import com.galmera.ghomecore.login.LoginResponse;

public interface IEmailDialog {
    void onSuccess(LoginResponse data);

    void onDialogDismiss(String userEmail);
}
