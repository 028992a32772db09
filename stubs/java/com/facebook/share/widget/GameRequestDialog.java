package com.facebook.share.widget;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;
public class GameRequestDialog {
    public static class Result { }
    public GameRequestDialog(Activity activity) { }
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) { }
    public void show(GameRequestContent content) { }
}
