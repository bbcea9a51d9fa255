// Stand-in for Twitter Kit's User model: the Twitter user's profile.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String screenName;
    public final String profileImageUrl;

    public User(long id, String screenName, String profileImageUrl) {
        this.id = id;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", screenName=" + screenName + "}";
    }
}
