package com.facebook.login;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.NewAccessToken;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /** One login callback for each callback manager, as the SDK keeps them. */
    private static Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<CallbackManager, FacebookCallback<LoginResult>>();

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    /** Answers every registered callback on the UI thread: with the signed-in account, or cancel when none is named. */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final JSONObject account = FacebookSdk.getSignedInAccount();
        // Answers every registered callback at once, with no login screen. The SDK answers only
        // through the callback manager that receives the activity result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<LoginResult> callback : new ArrayList<FacebookCallback<LoginResult>>(callbacks.values())) {
                    if (account == null) {
                        callback.onCancel();
                    } else {
                        callback.onSuccess(new LoginResult(new NewAccessToken(account.optString("token"), null,
                                account.optString("id"), permissions, null, null, null, null)));
                    }
                }
            }
        });
    }

    /**
     * Does nothing here, while the SDK clears the current token.
     */
    public void logOut() { }
}
