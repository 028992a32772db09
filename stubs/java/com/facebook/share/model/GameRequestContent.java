package com.facebook.share.model;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
public class GameRequestContent {
    public static class Builder {
        public Builder setMessage(String message) { return this; }
        public Builder setTo(String to) { return this; }
        public GameRequestContent build() { return new GameRequestContent(); }
    }
}
