package com.galmera.ghomecore.login;

/**
 * Reply holder of /fh/account/logout. The logout result is read from the reply code alone, so no
 * field of the decrypted data is kept.
 */
public class LogoutResponse {
}
