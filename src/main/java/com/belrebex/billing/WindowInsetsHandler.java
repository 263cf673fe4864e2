package com.belrebex.billing;

import android.os.Handler;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.belrebex.framework.HostActivity;
import com.belrebex.nativeframework.FeralGameActivityInterface;

import dispatch.HideSystemBarsRunnable;

/**
 * Reports whether the system bars are visible to native code each time the window insets are
 * applied, and two seconds later hides them again.
 */
public final class WindowInsetsHandler implements OnApplyWindowInsetsListener {
    public final Object activity;
    public final Handler handler;
    public final HideSystemBarsRunnable hideTask;
    public Object lastInsets;

    public WindowInsetsHandler(HostActivity hostActivity) {
        this.activity = hostActivity;
        this.handler = new Handler(hostActivity.getMainLooper());
        this.hideTask = new HideSystemBarsRunnable(this, 7);
        // The content view, as DisplayCutoutWatcher holds the decor view's insets listener.
        View contentView = hostActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, this);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Tell native code whether the inset types in mask 519 are visible, then schedule the follow-up task.
        int visible = insets.isVisible(519) ? 1 : 0;
        FeralGameActivityInterface.nativeSystemUiVisibilityChange(visible);
        // The latest insets are kept for the delayed task to read.
        this.lastInsets = insets;
        this.handler.postDelayed(this.hideTask, 2000L);
        return insets;
    }
}
