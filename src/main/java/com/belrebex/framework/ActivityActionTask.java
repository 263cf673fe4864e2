/*
 * Runnable that performs one of three activity actions chosen by mode. Mode 0 shows a
 * storage-permission dialog, mode 1 asks the offscreen web view for a visual-state callback, and
 * any other mode hides an alert dialog. The value field is read differently in each mode: as a
 * flag in mode 0, as the value handed to OffscreenCaptureCallback in mode 1, and as the first
 * argument to hideAlertDialog otherwise.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;

public final class ActivityActionTask implements Runnable {

    public final int mode;

    public final HostActivity activity;

    public final int value;

    public ActivityActionTask(HostActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // A value of 1 shows a dialog with allow and quit buttons answered through
                // DialogResultHandler. Any other value shows only a denial notice with a single OK
                // button.
                if (value == 1) {
                    CommonDialogFragment.createTwoButton(activity, new DialogResultHandler(activity, 4), activity.getResources().getString(R.string.storage_permission_title), activity.getReplacedString(R.string.storage_permission_message), activity.getResources().getString(R.string.storage_permission_allow), activity.getResources().getString(R.string.storage_permission_quit));
                    return;
                }
                CommonDialogFragment.createTwoButton(activity, new DialogCallbacks.NoticeListener(4), null, activity.getReplacedString(R.string.storage_permission_denied), activity.getResources().getString(R.string.dialog_ok), null);
                return;
            case 1:
                OffscreenWebView webView = this.activity.offscreenWebView;
                if (webView != null) {
                    // Nothing happens when no offscreen web view exists. 0 is the request id given
                    // to postVisualStateCallback, and the callback runs once the web view reports
                    // that state.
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
