// Stand-in for the Facebook SDK's FacebookSdk: the stand-in needs no set-up, so it is always
// initialised; it sends no app events.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import standin.Accounts;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        // the stand-in sends no app events either way
    }

    public static boolean isInitialized() {
        return true;
    }

    /**
     * The Facebook screen that a login or share opens: it answers the request at once, as the
     * person would, and its result goes back to the activity. A test's Accounts.cancelNext or
     * failNext("facebook", ...) decides the next answer; otherwise the screen gives {@code ok}.
     */
    public static void answer(Activity activity, int requestCode, Intent ok) {
        String next = Accounts.takeNext("facebook");
        if (Accounts.CANCEL.equals(next)) {
            Accounts.deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
        } else if (next != null) {
            Accounts.deliver(activity, requestCode, Activity.RESULT_OK, new Intent().putExtra("error", next));
        } else {
            Accounts.deliver(activity, requestCode, Activity.RESULT_OK, ok);
        }
    }

    /** Reads a screen's result into the callback; true when it was a success. */
    public static boolean dispatch(int resultCode, Intent data, FacebookCallback<?> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return false;
        }
        if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return false;
        }
        return true;
    }
}
