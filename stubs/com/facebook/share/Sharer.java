// Stand-in for the Facebook SDK's Sharer.Result (com.facebook.share.Sharer.Result, facebook-share).
package com.facebook.share;

/** Holds the share result type. */
public class Sharer {
    /** The result of a share. */
    public static class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
