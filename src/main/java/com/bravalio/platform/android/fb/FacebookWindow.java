/*
 * Opens a full-screen translucent dialog over the activity, holding a web view that fills it and a
 * close button pinned to the top right. The page starts loading before the dialog shows, and
 * dismissing the dialog by any path destroys the web view.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bravalio.platform.android.Constant;

/**
 * A window over the activity with the Facebook event page in a web view and a close button.
 */
public class FacebookWindow {
	public FacebookWindow(Activity activity, String facebookEventUrl, String pageId) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		FrameLayout layout = new FrameLayout(activity);
		final WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this web view instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setBackgroundColor(Color.WHITE);
		layout.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ImageButton closeButton = new ImageButton(activity);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// The icon is looked up by name in the package Constant.resPackageName names, so a
		// drawable called web_close must exist there.
		closeButton.setImageResource(activity.getResources().getIdentifier("web_close", "drawable", Constant.resPackageName));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(closeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP));

		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs on a back press as well as on the close button, so the web view is
				// destroyed however the window goes.
				webView.destroy();
			}
		});
		webView.loadUrl(facebookEventUrl);
		dialog.show();
	}
}
