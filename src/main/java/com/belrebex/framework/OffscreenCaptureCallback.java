package com.belrebex.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.belrebex.nativeframework.FeralOffscreenWebViewInterface;

/**
 * Captures the web view once its visual state is ready and passes the bitmap to native code.
 */
public final class OffscreenCaptureCallback extends WebView.VisualStateCallback {
    public final OffscreenWebView webView;
    public final int requestId;

    public OffscreenCaptureCallback(OffscreenWebView webView, int requestId) {
        this.webView = webView;
        this.requestId = requestId;
    }

    @Override
    public final void onComplete(long requestId) {
        // Generate a screenshot of the current WebView state
        int width = (int)(this.webView.width + 0.5);
        int height = (int)(this.webView.height + 0.5);
        // ARGB_8888 keeps the alpha channel, so the transparent background survives the capture.
        Bitmap captureBitmap = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);

        // Draw this WebView into the capture bitmap
        Canvas canvas = new Canvas(captureBitmap);
        this.webView.draw(canvas);

        // Hand the bitmap over to native code
        FeralOffscreenWebViewInterface.nativeCaptureDraw(captureBitmap, this.requestId);
    }
}
