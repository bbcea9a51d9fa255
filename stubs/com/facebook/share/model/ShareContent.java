// Stand-in for the Facebook SDK's ShareContent: what a share dialog shows.
package com.facebook.share.model;

/**
 * problem() is this stub's own and has no SDK counterpart.
 */
public abstract class ShareContent {
    /** Why the content cannot be shared, or null when it can. */
    public abstract String problem();
}
