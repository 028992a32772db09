package com.facebook.share.widget;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
public class GameRequestDialog {
    public static class Result { }

    /** How the user answers the dialog: "success", "error" or "cancel", as a test sets it. */
    public static String outcome = "cancel";
    /** Every request shown, in order. */
    public static List<GameRequestContent> shown = new CopyOnWriteArrayList<GameRequestContent>();
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) { }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        if (!(callbackManager instanceof CallbackManager.Factory.Made)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        shown.add(content);
        if (callback == null) {
            return;
        }
        // Answers at once from outcome and shows no dialog. The SDK answers later, through the
        // callback manager's onActivityResult.
        if ("success".equals(outcome)) {
            callback.onSuccess(new Result());
        } else if ("error".equals(outcome)) {
            callback.onError(new FacebookException("request failed"));
        } else {
            callback.onCancel();
        }
    }
}
