/*
 * Carries out one of two actions on a dialog found by id, chosen by the constructor that was used.
 * Action 0 dismisses the dialog and hands follow-up work to a background executor; action 1
 * enables or disables one of its buttons on the UI thread. Both actions do nothing when no dialog
 * has the id.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;

import executor.BackgroundExecutor;

public final class DialogActionRunnable implements Runnable {
    public final int action;
    public final HostActivity activity;
    public final int dialogId;
    public final int value;
    public final boolean enabled;

    public DialogActionRunnable(HostActivity activity, int dialogId, int type, boolean enabled) {
        action = 1;
        this.activity = activity;
        this.dialogId = dialogId;
        this.value = type;
        this.enabled = enabled;
    }

    /**
     * The two constructors differ only in the order of the int and boolean parameters, so argument
     * order alone selects dismissal or button enabling.
     */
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
                // The lookup and dismissal happen under dialogLock, so they do not interleave with
                // other code that synchronizes on the same lock.
                synchronized (HostActivity.dialogLock) {
                    CommonDialogFragment dialogFragment = (CommonDialogFragment) CommonDialogFragmentBase.getDialogByID(dialogId);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        // The dismissed fragment, along with enabled and value, is passed to a
                        // DialogDismissRunnable that runs through a new BackgroundExecutor instead
                        // of on this thread.
                        new BackgroundExecutor(null).runTask(new DialogDismissRunnable(activity, dialogFragment, enabled, value));
                    }
                }
                break;
            }
            default: {
                CommonDialogFragmentBase dialog = CommonDialogFragmentBase.getDialogByID(this.dialogId);
                if (dialog != null) {
                    // The button change is posted to the UI thread, so this action may run on any
                    // thread; value is the button type given to the constructor.
                    activity.runOnUiThread(() -> dialog.setButtonEnable(value, enabled));
                }
                break;
            }
        }
    }
}
