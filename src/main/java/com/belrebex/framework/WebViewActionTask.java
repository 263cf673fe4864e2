/*
 * Runnable acting on the activity's offscreen web view, with text read according to mode. Mode 0
 * clears the view's cache, including disk files, and loads text as a URL. Any other mode posts
 * text to the page as a web message. Both do nothing when no offscreen web view exists.
 */
package com.belrebex.framework;

import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebView;

public final class WebViewActionTask implements Runnable {

    public final int mode;

    public final HostActivity activity;

    public final String text;

    public WebViewActionTask(HostActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WebView webView = this.activity.offscreenWebView;
                if (webView != null) {
                    // Clearing the cache first means the URL's resources are fetched again instead
                    // of being served from the cache.
                    webView.clearCache(true);
                    this.activity.offscreenWebView.loadUrl(this.text);
                    return;
                }
                return;
            default:
                WebView webView2 = this.activity.offscreenWebView;
                if (webView2 != null) {
                    webView2.postWebMessage(new WebMessage(this.text), Uri.EMPTY);
                    return;
                }
                return;
        }
    }
}
