/*
 * getMessage returns only what setErrorMessage stored and is null until then; the Exception's own
 * message is never set.
 */
package com.welbetec.gaeagame.base.android;

/**
 * A failed sign-in, with the reason that the login screens put in its message. It travels in a
 * Bundle as a Serializable.
 */
public class GaeaException extends Exception {
    /**
     * A fixed value keeps a serialized instance readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private String errorMessage;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }
}
