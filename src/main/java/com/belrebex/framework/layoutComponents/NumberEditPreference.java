/*
 * Text preference that holds a whole number. The summary is the summary text used as a format
 * string, filled with the stored text parsed as an int. A value entered in the dialog is clamped
 * at zero unless allowNegative is set, offered to the change listener as an Integer, and stored
 * back as decimal text.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.belrebex.framework.FileSizeFormatter;
import com.belrebex.framework.StyleableAttributes;

public class NumberEditPreference extends EditTextPreference {
    /**
     * Read from attribute index 0 of the styleable set; defaults to false.
     */
    public final boolean allowNegative;

    public NumberEditPreference(Context context) {
        this(context, null);
    }

    public NumberEditPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }

    public NumberEditPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.NUMBER_EDIT_PREFERENCE, defStyle, 0);
        try {
            this.allowNegative = a.getBoolean(0, false);
        } finally {
            a.close();
        }
    }

    public final CharSequence getSummary() {
        CharSequence originalSummary = super.getSummary();
        if (originalSummary == null) {
            return null;
        }
        // Missing or unparsable text leaves n at 0. Example: stored "-5" with allowNegative false
        // also shows as 0. The summary's placeholder must accept an Integer.
        int n = 0;
        try {
            n = Integer.parseInt(getText());
            if (!this.allowNegative && n < 0) {
                n = 0;
            }
        } catch (NumberFormatException ignored) {
        }
        return String.format(originalSummary.toString(), new Object[]{Integer.valueOf(n)});
    }

    public final void onDialogClosed(boolean positiveResult) {
        // EditTextPreference's own handling would hand the raw text to the listener: this class decides.
        super.onDialogClosed(false);
        if (positiveResult) {
            String text = getEditText().getText().toString();
            if (!text.isEmpty()) {
                int n;
                // Text the numeric pattern rejects is treated as 0 rather than parsed.
                if (FileSizeFormatter.NUMERIC_PATTERN.matcher(text).matches()) {
                    n = Integer.parseInt(text);
                    if (!this.allowNegative && n < 0) {
                        n = 0;
                    }
                } else {
                    n = 0;
                }
                if (callChangeListener(Integer.valueOf(n))) {
                    if (!this.allowNegative && n < 0) {
                        n = 0;
                    }
                    setText(Integer.toString(n));
                }
            } else if (callChangeListener(Integer.valueOf(0))) {
                setText("");
            }
        }
    }
}
