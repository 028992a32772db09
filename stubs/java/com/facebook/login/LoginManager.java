package com.facebook.login;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    public static LoginManager getInstance() { return INSTANCE; }
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) { }
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) { }
    public void logOut() { }
}
