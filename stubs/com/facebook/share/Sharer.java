// Stand-in for the Facebook SDK's Sharer: the result of a share.
package com.facebook.share;

/**
 * No methods here, unlike the SDK's Sharer.
 */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the new post, or null when the share screen gave none. */
        public String getPostId() {
            return postId;
        }
    }
}
