package com.belrebex.framework;

import com.belrebex.framework.fragments.FadeAnimation;
import com.belrebex.framework.fragments.FragmentTransition;
import com.belrebex.framework.fragments.OverlayFragment;

/**
 * Opens or closes the overlay on the UI thread; OverlayFragment.animateOpen posts it with action 2.
 */
public final class OverlayOpenRunnable implements Runnable {
    public final OverlayFragment overlay;
    public final int action;
    public final boolean open;

    public OverlayOpenRunnable(OverlayFragment overlay, int action, boolean open) {
        this.overlay = overlay;
        this.action = action;
        this.open = open;
    }

    @Override
    public void run() {
        // Before onStart there is no view to move; onStart replays an open through showTab.
        if (overlay.started) {
            if (open) {
                // Slides the content fully in and fades the backdrop up to its own alpha.
                overlay.showDialog();
                // The fade runs from fully transparent up to the overlay's own maxAlpha.
                new FadeAnimation(overlay, 0.0f, overlay.maxAlpha);
            } else {
                // Slides the content out; the dialog is hidden when the slide ends.
                new FragmentTransition(overlay);
            }
        }
        // Recorded even when nothing was animated, so the flag always holds the last request and
        // onStart can act on it.
        overlay.opened = open;
    }
}
