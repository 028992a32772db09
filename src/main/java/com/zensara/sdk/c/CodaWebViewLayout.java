/*
 * A RelativeLayout holding one WebView that fills it and is pinned to its bottom edge, with the id
 * R.attr.login_text. getWebView exposes the view so callers can configure it and load pages.
 */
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
        LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutparams.addRule(ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(layoutparams);
        addView(webView);
    }

    public final WebView getWebView()
    {
        return webView;
    }
}
