package com.belrebex.framework;

import android.app.FragmentManager;

import com.belrebex.billing.ActivityHelper;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.framework.fragments.TextInputDialogInterface;
import com.belrebex.framework.fragments.TextInputFragment;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.google.common.base.Strings;

/**
 * Replaces any open text input dialog with a new one built from these settings.
 */
public final class TextInputShowRunnable implements Runnable {
    public final HostActivity activity;
    public final String text;
    public final boolean multiline;
    public final int inputType;
    public final int maxLength;
    public final boolean singleLine;
    public final String hint;
    public final int imeOptions;

    public TextInputShowRunnable(HostActivity activity, String text, boolean multiline, int inputType, int maxLength, boolean singleLine, String hint, int imeOptions) {
        this.activity = activity;
        this.text = text;
        this.multiline = multiline;
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.singleLine = singleLine;
        this.hint = hint;
        this.imeOptions = imeOptions;
    }

    @Override
    public final void run() {
        HostActivity a = activity;
        // Only one text input dialog is kept, so an existing one is hidden first.
        if (a.textInputDialog != null)
            a.hideTextInputDialog();

        String text1 = text;
        // A null or empty title is replaced by the default title resource.
        if (Strings.isNullOrEmpty(text1))
            text1 = a.getString(R.string.default_text_input_title);
        a.textInputDialog = new ActivityHelper(a, multiline, inputType, maxLength, singleLine, text1, hint, imeOptions, a.textInputLocales);
        TextInputDialogInterface fragment = (TextInputDialogInterface) a.textInputDialog.owner;
        // The helper may create either of two fragment types, and each takes the activity through
        // a different field.
        if (fragment instanceof TextInputFragment)
            ((TextInputFragment) fragment).activity = a;
        else
            ((TextInputDialogFragment) fragment).host = a;

        // The native overlay is marked as updated only for single-line input.
        if (!multiline)
            FeralGameActivityInterface.nativeOverlayUpdated(true);

        ActivityHelper dialogHelper = a.textInputDialog;
        FragmentManager fragmentManager = a.getFragmentManager();
        ((TextInputDialogInterface) dialogHelper.owner).show(fragmentManager, "text_input");
    }
}
