/*
 * WebView that renders pages off screen. The constructor configures it, fixes a 100 by 100 size,
 * lays it out and exposes a JavaScript object whose property calls go to native code.
 * OffscreenCaptureCallback reads the width and height fields to size its capture bitmap, so they
 * must match the laid-out size.
 */
package com.belrebex.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import com.belrebex.nativeframework.FeralOffscreenWebViewInterface;

public final class OffscreenWebView extends FeralOffscreenWebViewInterface {
    public static final int TRANSPARENT = 0;
    public int width;
    public int height;

    public OffscreenWebView(Context context) {
        super(context, 0);

        // Pages can run JavaScript and read files, including from file URLs. Network loads are
        // blocked, and the cache, zoom, database storage and Safe Browsing are turned off.
        WebSettings webSettings = getSettings();
        webSettings.setAllowContentAccess(false);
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
        // setInitialScale takes a percentage, so 100 renders pages at 1:1 in the 100-pixel view.
        setInitialScale(defaultWidth);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = defaultWidth;
            layoutParams.height = defaultHeight;
        } else {
            layoutParams = new ViewGroup.LayoutParams(defaultWidth, defaultHeight);
        }
        setLayoutParams(layoutParams);
        this.width = defaultWidth;
        this.height = defaultHeight;
        // Calling layout directly gives the view its bounds without a parent measuring it; drawing
        // into the capture canvas depends on these bounds.
        layout(0, 0, this.width, this.height);

        // Create a javascript interface and expose it to pages as "feral"
        WebViewInterface wvi = new WebViewInterface();
        // One object serves as both WebViewClient and JavaScript interface. Pages can call only
        // its methods marked @JavascriptInterface, and @Keep stops code shrinking from removing
        // them.
        setWebViewClient(wvi);
        addJavascriptInterface(wvi, "feral");

        // Use a transparent background
        setBackgroundColor(TRANSPARENT);
    }

    /**
     * The page's "feral" object: the property calls go to the native property bridge and report
     * "success", or null when the bridge was not updated.
     */
    public static final class WebViewInterface extends WebViewClient {
        @JavascriptInterface
        @Keep
        public String getPropertyValue(String group, String key) {
            // Returns the native value as is, null included, while the other property calls map a
            // boolean to "success".
            return nativeGetPropertyValue(group, key);
        }

        @JavascriptInterface
        @Keep
        public String setPropertyValue(String group, String key, String value) {
            return nativeSetPropertyValue(group, key, value) ? "success" : null;
        }

        @JavascriptInterface
        @Keep
        public String registerProperty(String group, String key, String value) {
            return nativeRegisterProperty(group, key, value) ? "success" : null;
        }

        @JavascriptInterface
        @Keep
        public String log(String message) {
            // The message is ignored and the call always reports "success".
            return "success";
        }

        @JavascriptInterface
        @Keep
        public String resetPropertyList() {
            return nativeResetPropertyList() ? "success" : null;
        }
    }
}
