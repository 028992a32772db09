package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import android.content.Intent;
public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) { }
    /**
     * Ignores the result here, while the SDK passes it on to the session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
