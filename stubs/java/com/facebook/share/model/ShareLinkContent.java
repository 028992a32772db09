package com.facebook.share.model;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.net.Uri;
public class ShareLinkContent {
    private final Builder values;

    private ShareLinkContent(Builder values) { this.values = values; }

    public Uri getContentUrl() { return values.contentUrl; }
    public ShareHashtag getShareHashtag() { return values.hashtag; }
    public String getQuote() { return values.quote; }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;
        private String quote;
        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }
        /**
         * Title, description and image URL are dropped in this stub, while the SDK's builder
         * stores them on the content it builds.
         */
        public Builder setContentTitle(String contentTitle) { return this; }
        public Builder setContentDescription(String contentDescription) { return this; }
        public Builder setImageUrl(Uri imageUrl) { return this; }
        public Builder setShareHashtag(ShareHashtag hashtag) { this.hashtag = hashtag; return this; }
        public Builder setQuote(String quote) { this.quote = quote; return this; }
        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
