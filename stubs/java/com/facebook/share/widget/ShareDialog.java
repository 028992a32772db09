package com.facebook.share.widget;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
public class ShareDialog {
    public ShareDialog(Activity activity) { }
    public static boolean canShow(Class<ShareLinkContent> contentType) { return true; }
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) { }
    public void show(ShareLinkContent content) { }
}
