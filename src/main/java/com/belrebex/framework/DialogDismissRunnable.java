/*
 * Forwards a dialog dismissal to the host activity's result handler when run.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;

public final class DialogDismissRunnable implements Runnable {
    public final HostActivity activity;
    public final CommonDialogFragment dialog;
    public final boolean success;
    public final int which;

    public DialogDismissRunnable(HostActivity hostActivity, CommonDialogFragment commonDialogFragment, boolean success, int which) {
        this.activity = hostActivity;
        this.dialog = commonDialogFragment;
        this.success = success;
        this.which = which;
    }

    @Override
    public final void run() {
        // The boolean is inverted: success maps to action 0 and failure to action 1. The button
        // index passes through unchanged and no extras are sent.
        this.activity.onDialogResult(this.dialog, !this.success ? 1 : 0, this.which, null);
    }
}
