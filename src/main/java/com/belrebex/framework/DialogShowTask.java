/*
 * Shows a common dialog for an id on the host activity. An open overlay is first animated closed.
 * The dialog is then either skipped and completed at once, or created under the shared dialog
 * lock, optionally with a timed follow-up.
 */
package com.belrebex.framework;

import android.os.Handler;

import executor.BackgroundExecutor;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.OverlayFragment;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

public final class DialogShowTask implements Runnable {
    public final HostActivity activity;
    public final String[] buttonLabels;
    public final int[] buttonIds;
    public final FeralCommonDialogInterface.Component[] components;
    public final float delaySeconds;
    public final int dialogId;
    public final String title;
    public final String message;
    public final String explanation;

    public DialogShowTask(HostActivity activity, float delaySeconds, int dialogId, String title, String message, String explanation, String[] buttonLabels, int[] buttonIds, FeralCommonDialogInterface.Component[] components) {
        this.activity = activity;
        this.delaySeconds = delaySeconds;
        this.dialogId = dialogId;
        this.title = title;
        this.message = message;
        this.explanation = explanation;
        this.buttonLabels = buttonLabels;
        this.buttonIds = buttonIds;
        this.components = components;
    }

    @Override
    public final void run() {
        OverlayFragment overlayFragment = activity.overlayManager;
        if (overlayFragment != null && overlayFragment.opened) {
            overlayFragment.animateOpen(false);
        }
        // A delay of exactly zero creates no dialog; instead a DialogCompleteRunnable for the id
        // is submitted to a new BackgroundExecutor.
        if (delaySeconds == 0.0f) {
            new BackgroundExecutor(null).submit(new DialogCompleteRunnable(dialogId));
            return;
        }
        synchronized (HostActivity.dialogLock) {
            CommonDialogFragment.create(dialogId, activity, activity, title, message, explanation, buttonLabels, buttonIds, components);
            // A negative delay sets no timer; a positive one schedules ActivityActionTask with
            // code 2, e.g. 1.5 seconds rounds to 1500 ms.
            if (delaySeconds > 0.0f) {
                // new Handler() binds to the current thread's Looper, so run must execute on a
                // looper thread.
                new Handler().postDelayed(new ActivityActionTask(activity, dialogId, 2), Math.round(delaySeconds * 1000.0f));
            }
        }
    }
}
