package com.facebook.share.model;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
public class ShareHashtag {
    private final String hashtag;
    private ShareHashtag(String hashtag) { this.hashtag = hashtag; }
    public String getHashtag() { return hashtag; }
    public static class Builder {
        private String hashtag;
        public Builder setHashtag(String hashtag) { this.hashtag = hashtag; return this; }
        public ShareHashtag build() { return new ShareHashtag(hashtag); }
    }
}
