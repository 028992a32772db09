package com.facebook.share.model;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.net.Uri;
public class ShareLinkContent {
    private final Builder values;

    private ShareLinkContent(Builder values) { this.values = values; }

    public Uri getContentUrl() { return values.contentUrl; }
    public String getContentDescription() { return values.contentDescription; }
    public ShareHashtag getShareHashtag() { return values.hashtag; }
    public String getQuote() { return values.quote; }

    public static class Builder {
        private Uri contentUrl;
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;
        private ShareHashtag hashtag;
        private String quote;
        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }
        public Builder setContentTitle(String contentTitle) { this.contentTitle = contentTitle; return this; }
        public Builder setContentDescription(String contentDescription) { this.contentDescription = contentDescription; return this; }
        public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }
        public Builder setShareHashtag(ShareHashtag hashtag) { this.hashtag = hashtag; return this; }
        public Builder setQuote(String quote) { this.quote = quote; return this; }
        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
