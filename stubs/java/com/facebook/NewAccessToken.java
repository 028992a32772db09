package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import java.util.Collection;
import java.util.Date;
public class NewAccessToken {
    private final String token;
    private final String userId;
    public NewAccessToken(String token, String applicationId, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, Object source, Date expirationTime, Date lastRefreshTime) {
        this.token = token;
        this.userId = userId;
    }
    /**
     * Stores nothing here, while the SDK makes the given token current.
     */
    public static void setCurrentAccessToken(NewAccessToken accessToken) { }
    public static void refreshCurrentAccessTokenAsync() { }
    public String getUserId() { return userId; }
    public String getToken() { return token; }
}
