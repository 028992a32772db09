package com.facebook.share.model;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.net.Uri;
public class ShareLinkContent {
    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) { return this; }
        public Builder setContentTitle(String contentTitle) { return this; }
        public Builder setContentDescription(String contentDescription) { return this; }
        public Builder setImageUrl(Uri imageUrl) { return this; }
        public Builder setShareHashtag(ShareHashtag hashtag) { return this; }
        public Builder setQuote(String quote) { return this; }
        public ShareLinkContent build() { return new ShareLinkContent(); }
    }
}
