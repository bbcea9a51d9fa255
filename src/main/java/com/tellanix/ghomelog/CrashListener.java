package com.tellanix.ghomelog;

/**
 * Callback for an uncaught crash; receives the throwable that ended the app.
 */
public interface CrashListener {
    /**
     * Listener invoked when the app crashes.
     *
     * @param throwable Throwable object that happened.
     */
    void onAppCrash(Throwable throwable);
}
