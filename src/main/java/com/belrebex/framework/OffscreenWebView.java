package com.belrebex.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.belrebex.nativeframework.FeralOffscreenWebViewInterface;

/**
 * Web view laid out at a fixed size without being attached, so it can be rendered offscreen.
 */
public final class OffscreenWebView extends FeralOffscreenWebViewInterface {
    public static final int TRANSPARENT = 0;
    public int width;
    public int height;

    public OffscreenWebView(Context context) {
        super(context, 0);

        WebSettings webSettings = getSettings();
        webSettings.setAllowContentAccess(false);
        // File access stays on for local pages while network loads are blocked and nothing is
        // cached.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkLoads(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSafeBrowsingEnabled(false);

        // Setup the initial size of the webview / offscreen image
        int defaultWidth = 100;
        int defaultHeight = 100;
        // Initial scale is a percentage, so 100 renders at one-to-one.
        setInitialScale(defaultWidth);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The view may not yet have layout params, so they are created when absent.
        if (layoutParams != null) {
            layoutParams.width = defaultWidth;
            layoutParams.height = defaultHeight;
        } else {
            layoutParams = new ViewGroup.LayoutParams(defaultWidth, defaultHeight);
        }
        setLayoutParams(layoutParams);
        this.width = defaultWidth;
        this.height = defaultHeight;
        // Laid out explicitly because an unattached view receives no layout pass.
        layout(0, 0, this.width, this.height);

        // Create a javascript interface and expose it to pages as "feral"
        FeralOffscreenWebView$WebViewInterface wvi = new FeralOffscreenWebView$WebViewInterface();
        setWebViewClient(wvi);
        // Pages reach this interface through the JavaScript name "feral".
        addJavascriptInterface(wvi, "feral");

        // Use a transparent background
        setBackgroundColor(TRANSPARENT);
    }
}
