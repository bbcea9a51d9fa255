// Stand-in for Twitter Kit's AccountService: verifyCredentials answers, on the main thread, with
// the profile of the session's user, or fails when there is no session.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * The three flags are ignored here; in Twitter Kit they become the include_entities,
     * skip_status and include_email query parameters of the request.
     */
    public UserCall verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new UserCall();
    }

    /** A call that answers later, through enqueue. */
    public class UserCall {
        public void enqueue(final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (session == null) {
                    callback.failure(new TwitterException("no signed-in session"));
                } else {
                    callback.success(new Result<>(new User(session.getUserId(), session.getUserName(), null)));
                }
            });
        }
    }
}
