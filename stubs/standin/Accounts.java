// Stand-in for the people who sign in through the provider stand-ins (Facebook, Google ID, LINE,
// Twitter): the account each provider signs in as (a default one, or one a test sets), the outcome
// a test asks of the next sign-in or share (cancel or error), and the hand-back of a sign-in
// screen's result to the activity that asked for it, as Android does when that screen closes.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Accounts {
    /** What {@link #takeNext} gives when a test has asked for a cancel. */
    public static final String CANCEL = "cancel";
    public static final String DEFAULT_ACCOUNT = "100001";

    private static final Map<String, String> accounts = new HashMap<>();
    private static final Map<String, String> next = new HashMap<>();

    private Accounts() {
    }

    /** A test signs in as another account of the provider ("facebook", "google", "line", "twitter"). */
    public static synchronized void signInAs(String provider, String accountId) {
        accounts.put(provider, accountId);
    }

    /** The next sign-in (or share) through the provider is cancelled by the person. */
    public static synchronized void cancelNext(String provider) {
        next.put(provider, CANCEL);
    }

    /** The next sign-in (or share) through the provider fails with this message. */
    public static synchronized void failNext(String provider, String message) {
        next.put(provider, message);
    }

    /** Back to the default accounts, with nothing asked of the next call. */
    public static synchronized void reset() {
        accounts.clear();
        next.clear();
    }

    public static synchronized String account(String provider) {
        String id = accounts.get(provider);
        return id == null ? DEFAULT_ACCOUNT : id;
    }

    /** The token the provider gives for its current account; the same account gets the same token. */
    public static String token(String provider) {
        return provider + "-token-" + account(provider);
    }

    /** The outcome a test set for the next call, used up: null to go on, CANCEL, or an error message. */
    public static synchronized String takeNext(String provider) {
        return next.remove(provider);
    }

    /** Hands a result to activity.onActivityResult on the main thread, as the framework does. */
    public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, resultCode, data);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
