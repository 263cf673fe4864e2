package com.belrebex.framework;

/**
 * Updates the text, subtext and value of a progress dialog, if a dialog with that id still exists.
 */
public final class DialogTextRunnable implements Runnable {
    public final int dialogId;
    public final String text;
    public final String subtext;
    public final float value;
    public final int flags;

    public DialogTextRunnable(int dialogId, String text, String subtext, float value, int flags) {
        this.dialogId = dialogId;
        this.text = text;
        this.subtext = subtext;
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final void run() {
        final com.belrebex.framework.fragments.CommonDialogFragment baseDialogFragment = (com.belrebex.framework.fragments.CommonDialogFragment) com.belrebex.framework.fragments.CommonDialogFragmentBase.getDialogByID(dialogId);
        if (baseDialogFragment != null)
            baseDialogFragment.updateProgress(text, subtext, value, flags);
    }
}
