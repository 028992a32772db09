package com.facebook.applinks;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
import android.content.Context;
import android.net.Uri;
public class AppLinkData {
    public interface CompletionHandler { void onDeferredAppLinkDataFetched(AppLinkData appLinkData); }

    /** The link the install came from, as a test sets it; fetched once. */
    private static String deferredAppLink;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) { this.targetUri = targetUri; }

    public static void setDeferredAppLink(String url) { deferredAppLink = url; }

    /** Answers on a worker thread, with null when there is no link, or no app id to ask for one. */
    public static void fetchDeferredAppLinkData(Context context, final String applicationId, final CompletionHandler handler) {
        new Thread() {
            @Override
            public void run() {
                // No request is made here, while the SDK asks Facebook's servers; the link comes
                // only from setDeferredAppLink.
                String url = applicationId == null || applicationId.isEmpty() ? null : deferredAppLink;
                deferredAppLink = null;
                handler.onDeferredAppLinkDataFetched(url == null ? null : new AppLinkData(Uri.parse(url)));
            }
        }.start();
    }

    public Uri getTargetUri() { return targetUri; }
}
