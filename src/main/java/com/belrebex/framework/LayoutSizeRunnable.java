/*
 * Resizes the activity's offscreen web view to width by height. It updates the layout params, the
 * view's own width and height fields, and its layout at the origin, and does nothing when there is
 * no offscreen view.
 */
package com.belrebex.framework;

import android.view.ViewGroup;

public final class LayoutSizeRunnable implements Runnable {
    public final HostActivity activity;
    public final int width;
    public final int height;

    public LayoutSizeRunnable(HostActivity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        OffscreenWebView offscreenWebView = activity.offscreenWebView;
        if (offscreenWebView != null) {
            ViewGroup.LayoutParams p = offscreenWebView.getLayoutParams();
            if (p != null) {
                p.width = width;
                p.height = height;
            } else {
                // A view without layout params yet gets new ones of the same size.
                p = new ViewGroup.LayoutParams(width, height);
            }

            offscreenWebView.setLayoutParams(p);
            offscreenWebView.width = width;
            offscreenWebView.height = height;
            offscreenWebView.layout(0, 0, width, height);
        }
    }
}
