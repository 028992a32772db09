/*
 * Shows a full-screen web page over an owner activity, with a close button in the top-right
 * corner. One shared instance is reached through get, and setOwner must be called first, since
 * openURL and close do nothing without an owner. openURL builds the views on the UI thread,
 * keeping the frame layout and the button across opens but making a new web view each time. close
 * removes both views and destroys the web view, which lets the next openURL proceed.
 */
package com.quasavel.moemoegirlscbt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;

import com.quasavel.Girlstaptap.R;

public class XYDWebView{
	
	private static XYDWebView INSTANCE;
	private static Activity OWNER;
	private WebView webView;
	private ImageButton closeButton;
	private FrameLayout layout;
	
	public static void setOwner(Activity owner){
		OWNER = owner;
	}
	
	/**
	 * Returns Object, so callers cast the result to XYDWebView before calling openURL or close.
	 */
	public static Object get(){
		if (INSTANCE == null) {
			INSTANCE = new XYDWebView();
		}
		return INSTANCE;
	}
	
	private XYDWebView(){
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void openURL(final String url) {
		// While a web view is open this call does nothing, so the page can only be changed by
		// closing first.
		if (OWNER != null && webView == null) {
			OWNER.runOnUiThread(new Runnable(){
				public void run(){
					if (layout == null) {
						layout = new FrameLayout(OWNER);
						OWNER.addContentView(layout,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
					}
					
					// Checked again on the UI thread because two opens can pass the outer check
					// before either runnable runs. The second one then reuses the view and just
					// loads its URL.
					if(webView == null){
						webView = new WebView(OWNER);
						webView.getSettings().setJavaScriptEnabled(true);
						layout.addView(webView);
				
						// addView without params gave the view FrameLayout's default params, so
						// this cast holds.
						LayoutParams params = (FrameLayout.LayoutParams)webView.getLayoutParams();
						params.leftMargin = 0;
						params.topMargin = 0;
						params.width = LayoutParams.MATCH_PARENT;
						params.height = LayoutParams.MATCH_PARENT;
						webView.setLayoutParams(params);
						webView.setBackgroundColor(Color.WHITE);
						webView.getSettings().setSupportZoom(false);
						webView.getSettings().setBuiltInZoomControls(false);
						webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						webView.getSettings().setAppCacheEnabled(false);
						webView.setWebViewClient(new WebViewClient(){
							   // Keeps link navigation inside this view instead of passing it to
							   // another app.
							   public boolean shouldOverrideUrlLoading(WebView view, String url) {  
								   webView.loadUrl(url);
							        return true;  
							    }  
						});
					}
					
					if(closeButton == null){
						closeButton = new ImageButton(OWNER); 
					}
					
					// Added after the web view so the button draws on top. close removes it, so
					// each open adds it again; an open queued behind another finds it there.
					if (closeButton.getParent() == null) {
						layout.addView(closeButton);
					}
					// The button is in the layout by this point, so its params are FrameLayout
					// params as well.
					LayoutParams params = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
					params.topMargin = 10;
					params.rightMargin = 10;
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					params.gravity = Gravity.RIGHT|Gravity.TOP;
					closeButton.setLayoutParams(params);
					closeButton.setBackgroundColor(Color.TRANSPARENT);
					closeButton.setImageDrawable(OWNER.getResources().getDrawable(R.drawable.web_close));
					closeButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							close();
						}
					});
					
					webView.loadUrl(url);
					webView.requestFocus();		
				}
			});
		}
	}
	
	public void close(){
		if(OWNER != null){
			OWNER.runOnUiThread(new Runnable(){
				public void run(){
					layout.removeView(webView);
					layout.removeView(closeButton);
					webView.destroy();
					// Clearing the field is what lets the outer check in openURL pass again.
					webView = null;
				}
			});
		}
	}
}
