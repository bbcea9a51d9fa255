/*
 * Holds the signed-in user's state in one shared instance, created lazily.
 */
package com.welbetec.gaeagame.base.android.model;

/**
 * The signed-in user.
 */
public class GaeaUser {
    public static GaeaUser gaeaUserInstance;

    /** The login token of the signed-in user; null or empty when no one is signed in. */
    public String loginToken;

    /**
     * Synchronized so that two threads calling it first cannot each create an instance.
     */
    public static synchronized GaeaUser getInstance() {
        if (gaeaUserInstance == null) {
            gaeaUserInstance = new GaeaUser();
        }
        return gaeaUserInstance;
    }
}
