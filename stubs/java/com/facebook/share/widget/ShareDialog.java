package com.facebook.share.widget;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
public class ShareDialog {
    /** How the user answers the dialog: "success", "error" or "cancel", as a test sets it. */
    public static String outcome = "cancel";
    /** Every content shown, in order. */
    public static List<ShareLinkContent> shown = new CopyOnWriteArrayList<ShareLinkContent>();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) { }

    public static boolean canShow(Class<ShareLinkContent> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManager.Factory.Made)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        shown.add(content);
        if (callback == null) {
            return;
        }
        if ("success".equals(outcome)) {
            // The post id is the number of contents shown so far, for example "2" on the second
            // show, while the SDK gives the id Facebook assigns.
            callback.onSuccess(new Sharer.Result(String.valueOf(shown.size())));
        } else if ("error".equals(outcome)) {
            callback.onError(new FacebookException("share failed"));
        } else {
            callback.onCancel();
        }
    }
}
