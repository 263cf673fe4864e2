/*
 * Runnable that creates the activity's progress dialog on its first run and updates the same
 * dialog on later runs. When no dialog exists yet, every field goes to createProgress and the
 * result is stored on the activity. After that, only a non-null title or message and a non-zero
 * button command are applied, and explanation and amount are always pushed through updateProgress.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;

public final class ShowDialogTask implements Runnable {

    public final HostActivity activity;

    public final int id;

    public final float amount;

    public final String title;

    public final String message;

    public final String explanation;

    public final String buttonText;

    public final int buttonCommand;

    public ShowDialogTask(HostActivity activity, int id, float amount, String title, String message, String explanation, String buttonText, int buttonCommand) {
        this.activity = activity;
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
        CommonDialogFragmentBase progressDialog = activity.progressDialog;
        // id is used only here, when the dialog is first created, and an existing dialog keeps its
        // original id.
        if (progressDialog == null) {
            activity.progressDialog = CommonDialogFragment.createProgress(id, activity, activity, amount, title, message, explanation, buttonText, buttonCommand);
            return;
        }
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            activity.progressDialog.setMessage(message);
        }
        // A value of 0 leaves the button's command as it was. Any other value is set on button 2.
        if (buttonCommand != 0) {
            activity.progressDialog.setButtonCommand(2, buttonCommand);
        }
        // explanation is passed even when null, so this call decides how a null explanation is
        // shown.
        activity.progressDialog.updateProgress(explanation, null, amount, 0);
    }
}
