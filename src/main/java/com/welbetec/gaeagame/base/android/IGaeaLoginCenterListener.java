/*
 * Callbacks through which the login screens pass each user action, with what was typed, on to the
 * game.
 */
package com.welbetec.gaeagame.base.android;

import android.content.Context;

/**
 * What the login screens hand to the game.
 */
public interface IGaeaLoginCenterListener {
    /** A user name and password to log in with. */
    void onEnterGame(String userName, String password);

    /** A new account's user name and password to register. */
    void onRegistGaea(String userName, String password);

    /** The "forgot password" link, with the user name typed so far. */
    void onForget(String userName);

    /** A password reset asked for the given account. */
    void onFgpsw(String userName);

    /**
     * The user asked to sign in with a different account than the current one.
     */
    void onLoginAnotherAccount();

    /** A third-party sign-in that gave this id; the game gets its session for it. */
    void callSerizeGetSession(String id);

    /**
     * A login attempt failed; it gives the reason and a context to show it in.
     */
    void loginFailed(Context context, String message);
}
