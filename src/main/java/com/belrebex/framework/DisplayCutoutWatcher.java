/*
 * Registers itself as the decor view's insets listener. On each insets pass it reads the default
 * display's cutout, posts it to the view in an IndexedRunnable, and calls the activity's
 * findMachineType before handing the insets to the view's default handling.
 */
package com.belrebex.framework;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import callbacks.IndexedRunnable;

import com.belrebex.nativeframework.FeralDisplayCutoutWatcherInterface;

public final class DisplayCutoutWatcher extends FeralDisplayCutoutWatcherInterface implements View.OnApplyWindowInsetsListener {
    public final HostActivity activity;

    public DisplayCutoutWatcher(HostActivity activity) {
        super(0);
        this.activity = activity;
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
        // Asks for an insets pass at once, so the first cutout arrives without waiting for a
        // layout change.
        activity.getWindow().getDecorView().requestApplyInsets();
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        HostActivity hostActivity = this.activity;
        if (hostActivity.getWindowManager().getDefaultDisplay() != null) {
            DisplayCutout cutout = hostActivity.getWindowManager().getDefaultDisplay().getCutout();
            view.post(new IndexedRunnable(this, 11, cutout, false));
            hostActivity.findMachineType();
        }
        return view.onApplyWindowInsets(windowInsets);
    }
}
