/*
 * Runnable that login() posts to the UI thread once startup has finished. It closes the waiting
 * dialog if that dialog is still up, then opens the login view for the stored listener and
 * orientation.
 */
package com.bravalio.platform.android;

import android.app.Dialog;

import com.bravalio.platform.android.exception.XinydLoginException;

class DismissAndShowLoginRunnable implements Runnable {
    private final Dialog waitingDialog;
    private final Xinyd.XydLoginListener xydLoginListener;
    private final boolean isLandscape;

    DismissAndShowLoginRunnable(Dialog waitingDialog, Xinyd.XydLoginListener xydLoginListener, boolean isLandscape) {
        this.waitingDialog = waitingDialog;
        this.xydLoginListener = xydLoginListener;
        this.isLandscape = isLandscape;
    }

    @Override
    public void run() {
        // The dialog may be null, or already gone, by the time this runs. Dismissing happens only
        // while it still shows.
        if (waitingDialog != null && waitingDialog.isShowing()
                ) {
            waitingDialog.dismiss();
        }
        // A XinydLoginException goes to the listener.
        try {
            Xinyd.showLoginView(xydLoginListener, isLandscape);
        } catch (XinydLoginException e) {
            e.printStackTrace();
            if (xydLoginListener != null) {
                xydLoginListener.onException(e);
            }
        }
    }
}
