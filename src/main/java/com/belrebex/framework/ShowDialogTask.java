package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;

/**
 * Shows the activity's progress dialog, creating it on first use or updating the existing one.
 */
public final class ShowDialogTask implements Runnable {

    public final HostActivity activity;

    public final int id;

    public final float amount;

    public final String title;

    public final String message;

    public final String explanation;

    public final String buttonText;

    public final int buttonCommand;

    public ShowDialogTask(HostActivity gameActivityBase, int id, float amount, String title, String message, String explanation, String buttonText, int buttonCommand) {
        this.activity = gameActivityBase;
        this.id = id;
        this.amount = amount;
        this.title = title;
        this.message = message;
        this.explanation = explanation;
        this.buttonText = buttonText;
        this.buttonCommand = buttonCommand;
    }

    @Override
    public final void run() {
        HostActivity gameActivityBase = this.activity;
        CommonDialogFragmentBase commonDialogFragment2 = gameActivityBase.progressDialog;
        float amount = this.amount;
        String title = this.title;
        String message = this.message;
        String explanation = this.explanation;
        int buttonCommand = this.buttonCommand;
        if (commonDialogFragment2 == null) {
            // The new dialog is stored on the activity, so later tasks update this one instead of
            // creating another.
            gameActivityBase.progressDialog = CommonDialogFragment.createProgress(this.id, gameActivityBase, gameActivityBase, amount, title, message, explanation, this.buttonText, buttonCommand);
            return;
        }
        // When the dialog is updated, a null title or message keeps the current text and a
        // buttonCommand of 0 keeps the current button. The explanation and progress amount are
        // always applied.
        if (title != null) {
            commonDialogFragment2.setTitle(title);
        }
        if (message != null) {
            gameActivityBase.progressDialog.setMessage(message);
        }
        if (buttonCommand != 0) {
            gameActivityBase.progressDialog.setButtonCommand(2, buttonCommand);
        }
        gameActivityBase.progressDialog.updateProgress(explanation, null, amount, 0);
    }
}
