/*
 * Shows the text input UI for the activity. It first hides any existing text input dialog and uses
 * a default title when the given one is null or empty. It then builds an ActivityHelper from the
 * options and the activity's text input locales, links the helper's owner fragment back to the
 * activity, and shows that fragment under the tag text_input.
 */
package com.belrebex.framework;

import com.belrebex.billing.ActivityHelper;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.framework.fragments.TextInputDialogInterface;
import com.belrebex.framework.fragments.TextInputFragment;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.google.common.base.Strings;

public final class TextInputShowRunnable implements Runnable {
    public final HostActivity activity;
    public final String title;
    public final boolean inline;
    public final int inputKind;
    public final int inputFlags;
    public final boolean useLocaleFilter;
    public final String text;
    public final int maxLength;

    public TextInputShowRunnable(HostActivity activity, String title, boolean inline, int inputKind, int inputFlags, boolean useLocaleFilter, String text, int maxLength) {
        this.activity = activity;
        this.title = title;
        this.inline = inline;
        this.inputKind = inputKind;
        this.inputFlags = inputFlags;
        this.useLocaleFilter = useLocaleFilter;
        this.text = text;
        this.maxLength = maxLength;
    }

    @Override
    public final void run() {
        // Only one text input dialog is kept, so the old one is hidden before the field is
        // replaced.
        if (activity.textInputDialog != null)
            activity.hideTextInputDialog();

        String title = this.title;
        // A null title is treated like an empty one, and both get the string resource.
        if (Strings.isNullOrEmpty(title))
            title = activity.getString(R.string.default_text_input_title);
        activity.textInputDialog = new ActivityHelper(activity, inline, inputKind, inputFlags, useLocaleFilter, title, text, maxLength, activity.textInputLocales);
        // The owner is either a TextInputFragment or a TextInputDialogFragment. Each holds the
        // activity in a differently named field, so the branch sets the matching one, and any
        // other type fails the cast.
        TextInputDialogInterface fragment = (TextInputDialogInterface) activity.textInputDialog.owner;
        if (fragment instanceof TextInputFragment)
            ((TextInputFragment) fragment).activity = activity;
        else
            ((TextInputDialogFragment) fragment).host = activity;

        // The native overlay is marked as updated only for the visible dialog, not for inline input.
        if (!inline)
            FeralGameActivityInterface.nativeOverlayUpdated(true);

        ((TextInputDialogInterface) activity.textInputDialog.owner).show(activity.getFragmentManager(), "text_input");
    }
}
