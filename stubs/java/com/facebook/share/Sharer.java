package com.facebook.share;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
public interface Sharer {
    class Result {
        private final String postId;
        public Result(String postId) { this.postId = postId; }
        public String getPostId() { return postId; }
    }
}
