/*
 * Moves the on-screen cursor to x, y when a mouse is connected and either a cursor icon or an
 * overlay exists. On first use it creates a CursorDialogFragment overlay and stores it on the
 * activity, and later calls reuse it.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CursorDialogFragment;
import com.belrebex.framework.fragments.FeralMouseCaptureView;

public final class MouseOverlayRunnable implements Runnable {
    public final float x;
    public final float y;
    public final HostActivity activity;

    public MouseOverlayRunnable(HostActivity activity, float x, float y) {
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        InputDeviceMonitor inputDeviceMonitor = activity.inputDeviceDetector;
        if (inputDeviceMonitor != null && inputDeviceMonitor.isMouseConnected()
                && (activity.cursorIcon != null || activity.overlayHost != null)) {

            // The overlay is only created once; activity.overlayHost holds it for later runs.
            if (activity.overlayHost == null) {
                CursorDialogFragment fragment = new CursorDialogFragment(0);
                fragment.styleRes = R.style.MouseCDF;
                fragment.show(activity.getFragmentManager(), "MouseOverlay");
                activity.overlayHost = fragment;
            }

            CursorDialogFragment fragment = activity.overlayHost;
            FeralMouseCaptureView view = fragment.captureView;
            // The capture view and cursor icon must both be set on the fragment; until they are,
            // the position update is skipped.
            if (view != null && fragment.cursorIcon != null) {
                view.updateCursorPosition(x, y);
                fragment.updatePointerIcon();
            }
        }
    }
}
