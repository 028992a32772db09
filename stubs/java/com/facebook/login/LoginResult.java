package com.facebook.login;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import com.facebook.NewAccessToken;
public class LoginResult {
    private final NewAccessToken accessToken;
    public LoginResult(NewAccessToken accessToken) { this.accessToken = accessToken; }
    public NewAccessToken getAccessToken() { return accessToken; }
}
