package com.zensara.sdk.c;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quasavel.Girlstaptap.R;

public final class CodaWebViewLayout extends RelativeLayout
{

    private WebView webView;

    public CodaWebViewLayout(Context context)
    {
        super(context);
        webView = new WebView(context);
        webView.setId(R.attr.login_text);
        webView.setScrollContainer(false);
        // -1 is MATCH_PARENT, so the web view fills this layout in both directions.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        // Rule 12 is ALIGN_PARENT_BOTTOM, which pins the web view to the bottom edge of this
        // layout.
        layoutparams.addRule(12);
        webView.setLayoutParams(layoutparams);
        addView(webView);
    }

    public final WebView getWebView()
    {
        return webView;
    }
}
