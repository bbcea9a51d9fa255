// Stand-in for the Facebook SDK's LoginBehavior: how the login screen is reached (the stand-in has
// one screen for all).
package com.facebook.login;

/**
 * One value here, where the SDK's enum has several.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
