/*
 * Updates the progress text, subtext, value and progress index of the dialog found by dialogId,
 * and does nothing when no dialog has that id.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;

public final class DialogTextRunnable implements Runnable {
    public final int dialogId;
    public final String text;
    public final String subtext;
    public final float value;
    public final int progressIndex;

    public DialogTextRunnable(int dialogId, String text, String subtext, float value, int progressIndex) {
        this.dialogId = dialogId;
        this.text = text;
        this.subtext = subtext;
        this.value = value;
        this.progressIndex = progressIndex;
    }

    @Override
    public final void run() {
        // The lookup result is cast to CommonDialogFragment, so the id must belong to a dialog of
        // that kind.
        final CommonDialogFragment dialog = (CommonDialogFragment) CommonDialogFragmentBase.getDialogByID(dialogId);
        if (dialog != null)
            dialog.updateProgress(text, subtext, value, progressIndex);
    }
}
