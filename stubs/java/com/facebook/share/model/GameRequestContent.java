package com.facebook.share.model;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
public class GameRequestContent {
    private final String message;
    private final String to;

    private GameRequestContent(String message, String to) {
        this.message = message;
        this.to = to;
    }

    public String getMessage() { return message; }
    public String getTo() { return to; }

    public static class Builder {
        private String message;
        private String to;
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setTo(String to) { this.to = to; return this; }
        public GameRequestContent build() { return new GameRequestContent(message, to); }
    }
}
