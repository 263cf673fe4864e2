package com.belrebex.framework;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

/**
 * Action 0 dismisses a dialog and then runs follow-up work, and action 1 toggles one button's
 * enabled state.
 */
public final class DialogActionRunnable implements Runnable {
    public final int action;
    public final HostActivity activity;
    public final int dialogId;
    public final int value;
    public final boolean enabled;

    /**
     * Both constructors take the same types, and only the order of the boolean and int parameters
     * decides which action is chosen.
     */
    public DialogActionRunnable(HostActivity activity, int dialogId, int type, boolean enabled) {
        action = 1;
        this.activity = activity;
        this.dialogId = dialogId;
        this.value = type;
        this.enabled = enabled;
    }

    public DialogActionRunnable(HostActivity activity, int dialogId, boolean enabled, int value) {
        action = 0;
        this.activity = activity;
        this.dialogId = dialogId;
        this.enabled = enabled;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                HostActivity activity = this.activity;
                int dialogId = this.dialogId;
                boolean enabled = this.enabled;
                int value = this.value;
                // Looking up and dismissing the dialog under dialogLock keeps another thread from
                // acting on the same dialog in between.
                synchronized (HostActivity.dialogLock) {
                    com.belrebex.framework.fragments.CommonDialogFragment dialogFragment = (com.belrebex.framework.fragments.CommonDialogFragment) com.belrebex.framework.fragments.CommonDialogFragmentBase.getDialogByID(dialogId);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        new executor.DriveFilesClient((ExecutorService) null).runTask(new DialogDismissRunnable(activity, dialogFragment, enabled, value));
                    }
                }
                break;
            }
            default: {
                Activity activity2 = this.activity;
                com.belrebex.framework.fragments.CommonDialogFragmentBase baseDialogFragment2 = com.belrebex.framework.fragments.CommonDialogFragmentBase.getDialogByID(this.dialogId);
                if (baseDialogFragment2 != null) {
                    int value = this.value;
                    boolean enabled = this.enabled;
                    // The button change is posted to the UI thread because this runnable may run
                    // on another thread.
                    activity2.runOnUiThread(() -> baseDialogFragment2.setButtonEnable(value, enabled));
                }
                break;
            }
        }
    }
}
