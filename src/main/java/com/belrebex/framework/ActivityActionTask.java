package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;

/**
 * Runnable that performs one of three activity actions chosen by mode, with value as the argument.
 */
public final class ActivityActionTask implements Runnable {

    public final int mode;

    public final HostActivity activity;

    public final int value;

    public ActivityActionTask(HostActivity gameActivityBase, int i, int i2) {
        this.mode = i2;
        this.activity = gameActivityBase;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = this.value;
                HostActivity gameActivityBase = this.activity;
                // A value of 1 shows a two-button dialog with its own result handler; any other
                // value shows a single-message dialog with no title.
                if (i == 1) {
                    CommonDialogFragment.createTwoButton(gameActivityBase, new DialogResultHandler(gameActivityBase, 4), gameActivityBase.getResources().getString(2131755984), gameActivityBase.getReplacedString(2131755985), gameActivityBase.getResources().getString(2131755842), gameActivityBase.getResources().getString(2131757259));
                    return;
                }
                CommonDialogFragment.createTwoButton(gameActivityBase, new DialogCallbacks.RetryPolicy(4), null, gameActivityBase.getReplacedString(2131755989), gameActivityBase.getResources().getString(2131755640), null);
                return;
            case 1:
                // Mode 1 captures the offscreen web view only once its current visual state has
                // been drawn; with no view it does nothing.
                OffscreenWebView webView = this.activity.offscreenWebView;
                if (webView != null) {
                    webView.postVisualStateCallback(0L, new OffscreenCaptureCallback(webView, this.value));
                    return;
                }
                return;
            default:
                this.activity.hideAlertDialog(this.value, 0, true);
                return;
        }
    }
}
