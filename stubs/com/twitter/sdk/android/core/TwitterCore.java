// Stand-in for Twitter Kit's TwitterCore: holds the active session, set by a successful
// authorisation, and the API client that acts for it.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    private TwitterSession activeSession;

    /**
     * Works before Twitter.initialize, unlike Twitter Kit, whose getInstance throws
     * IllegalStateException until then.
     */
    public static TwitterCore getInstance() {
        return instance;
    }

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(getActiveSession());
    }

    public static class TwitterApiClient {
        private final TwitterSession session;

        TwitterApiClient(TwitterSession session) {
            this.session = session;
        }

        public AccountService getAccountService() {
            return new AccountService(session);
        }
    }
}
