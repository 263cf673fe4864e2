/*
 * Dialog preference that edits a number between minValue and maxValue with a seek bar, either in
 * whole numbers or in steps of 0.01. Bar progress is an offset from minValue.
 * onPrepareDialogBuilder builds the dialog and positions the bar from the current value, and
 * onProgressChanged shows the matching value as the bar moves. onDialogClosed converts the final
 * progress back and, if the change listener accepts it, passes it to setCurrentValue. That method
 * persists the value as an int or a float, refreshes the row label bound in onBindView and
 * notifies observers. A stored entry of the wrong type is overwritten with the fallback value.
 */
package com.belrebex.framework.layoutComponents;

import app.prefs.ValueSavedState;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrebex.framework.R;
import com.belrebex.framework.StyleableAttributes;

import java.text.DecimalFormat;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Whole-number mode (default true). It decides both the persisted type and the bar's step
     * size.
     */
    public final boolean integerMode;
    /**
     * The range and start value come from attribute indexes 7, 6 and 4, with defaults 0, 1 and
     * 0.5. In whole-number mode they are truncated to int wherever the bar is set up.
     */
    public final float minValue;
    public final float maxValue;
    public final float defaultValue;
    /**
     * Format applied to the value shown in the dialog and in the row label. It receives an Integer
     * in whole-number mode and a DecimalFormat string otherwise, and falls back to "%s".
     */
    public String valueFormat;
    /**
     * Dialog value text size in pixels; 0 would leave the TextView's own size.
     */
    public float textSize;
    /**
     * Created each time onPrepareDialogBuilder runs; onDialogClosed and onProgressChanged read it.
     */
    public SeekBar seekBar;
    /**
     * Row label found in onBindView; updateSummary does nothing while it is null.
     */
    public TextView summaryView;
    public TextView dialogValueView;
    public float currentValue;
    /**
     * False until the first setCurrentValue, so that first call persists and updates even when the
     * value equals the current one.
     */
    public boolean initialized;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_seekbar_widget);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.SEEK_BAR_PREFERENCE, defStyle, 0);
        try {
            this.integerMode = a.getBoolean(10, true);
            this.minValue = a.getFloat(7, 0.0f);
            this.maxValue = a.getFloat(6, 1.0f);
            this.defaultValue = a.getFloat(4, 0.5f);
            this.valueFormat = a.getString(11);
            this.textSize = (float) a.getDimensionPixelSize(12, 0);
            if (this.valueFormat == null || this.valueFormat.isEmpty()) {
                this.valueFormat = "%s";
            }
            // Fall back to the platform's large text size
            if (this.textSize <= 0.0f) {
                TypedArray styledValue = context.obtainStyledAttributes(android.R.style.TextAppearance_Large, new int[]{android.R.attr.textSize});
                try {
                    this.textSize = (float) styledValue.getDimensionPixelSize(0, 0);
                } finally {
                    styledValue.close();
                }
            }
            this.currentValue = this.defaultValue;
        } finally {
            a.close();
        }
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type. The entry is
     * then replaced with the fallback, so later reads succeed. Example: an int stored under the
     * key and read here as a float is rewritten as the fallback float.
     */
    public final float getPersistedFloat(float defaultReturnValue) {
        try {
            return super.getPersistedFloat(defaultReturnValue);
        } catch (ClassCastException e) {
            String key = getKey();
            super.getSharedPreferences().edit().remove(key).putFloat(key, defaultReturnValue).apply();
            return defaultReturnValue;
        }
    }

    public final int getPersistedInt(int defaultReturnValue) {
        try {
            return super.getPersistedInt(defaultReturnValue);
        } catch (ClassCastException e) {
            String key = getKey();
            super.getSharedPreferences().edit().remove(key).putInt(key, defaultReturnValue).apply();
            return defaultReturnValue;
        }
    }

    /**
     * Reads in the type matching the mode, with currentValue as the fallback; any other exception
     * is printed and defaultValue is returned.
     */
    public final float getPersistedValue() {
        try {
            if (this.integerMode) {
                return (float) getPersistedInt((int) this.currentValue);
            }
            return getPersistedFloat(this.currentValue);
        } catch (Exception e) {
            e.printStackTrace();
            return this.defaultValue;
        }
    }

    public final CharSequence getSummary() {
        CharSequence originalSummary = super.getSummary();
        if (originalSummary == null) {
            return null;
        }
        // The summary text needs a placeholder that accepts a Float, such as %s or %f, even in
        // whole-number mode.
        return String.format(originalSummary.toString(), new Object[]{Float.valueOf(this.currentValue)});
    }

    public final void onBindView(View view) {
        super.onBindView(view);
        // Label showing the allowed range
        TextView textView = view.findViewById(R.id.seekbarRange);
        if (textView != null) {
            String rangeValue;
            if (this.integerMode) {
                // Example: min 0 and max 10 give "(0 - 10)"; in float mode 0.5 and 2 give "(0.5 -
                // 2)".
                rangeValue = String.format("(%d - %d)", new Object[]{Integer.valueOf((int) this.minValue), Integer.valueOf((int) this.maxValue)});
            } else {
                DecimalFormat formatter = new DecimalFormat("#.##");
                rangeValue = "(" + formatter.format((double) this.minValue) + " - " + formatter.format((double) this.maxValue) + ")";
            }
            textView.setText(rangeValue);
        }
        this.summaryView = view.findViewById(R.id.seekbarValue);
        updateSummary();
    }

    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            Number newValue;
            int progress = this.seekBar.getProgress();
            if (this.integerMode) {
                // Example: min 10 and progress 5 give 15; in float mode min 0.5 and progress 125
                // give 1.75.
                newValue = Integer.valueOf(((int) this.minValue) + progress);
            } else {
                newValue = Float.valueOf(progress / 100.0f + this.minValue);
            }
            // A listener returning false leaves the stored value unchanged.
            if (callChangeListener(newValue)) {
                setCurrentValue(newValue.floatValue());
            }
        }
    }

    public final Object onGetDefaultValue(TypedArray a, int index) {
        if (this.integerMode) {
            // Both modes return a Float here; onSetInitialValue reads it as a Number.
            return Float.valueOf((float) a.getInteger(index, 0));
        }
        return Float.valueOf(a.getFloat(index, 0.0f));
    }

    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, not scaled for density.
        layout.setPadding(22, 6, 22, 0);
        this.dialogValueView = new TextView(getContext());
        this.dialogValueView.setGravity(Gravity.CENTER);
        this.dialogValueView.setPadding(0, 6, 0, 0);
        if (this.textSize > 0.0f) {
            this.dialogValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
        layout.addView(this.dialogValueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.seekBar = new SeekBar(getContext());
        this.seekBar.setOnSeekBarChangeListener(this);
        layout.addView(this.seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (shouldPersist()) {
            // Re-reads storage so the bar opens at the persisted value.
            this.currentValue = getPersistedValue();
        }
        // Non-integer values are mapped to the bar in steps of 0.01
        this.seekBar.setMax(this.integerMode ? ((int) this.maxValue) - ((int) this.minValue) : Math.round((this.maxValue * 100.0f) - (this.minValue * 100.0f)));
        // Example: range 0.5 to 2 gives max 150, and a current value of 1.2 gives progress 70.
        // Math.round absorbs float error such as 69.99999.
        int progress = this.integerMode ? ((int) this.currentValue) - ((int) this.minValue) : Math.round((this.currentValue * 100.0f) - (this.minValue * 100.0f));
        this.seekBar.setProgress(progress);
        // setProgress only notifies when progress changes, so a start at 0 would leave the value
        // text empty without this direct call.
        onProgressChanged(this.seekBar, progress, false);
        // The preference handles both buttons itself, so DialogPreference records which one was
        // pressed and reports it to onDialogClosed as positiveResult.
        builder.setView(layout).setPositiveButton(R.string.seekbar_ok, this).setNegativeButton(R.string.seekbar_cancel, this);
    }

    /**
     * Uses the same progress-to-value mapping as onDialogClosed, but only updates the dialog text
     * and stores nothing.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Number value;
        String primitiveString;
        if (this.integerMode) {
            value = Integer.valueOf(((int) this.minValue) + progress);
        } else {
            value = Float.valueOf(((float) progress) / 100.0f + this.minValue);
        }
        if (this.integerMode) {
            primitiveString = String.format(this.valueFormat, new Object[]{Integer.valueOf(value.intValue())});
        } else {
            primitiveString = String.format(this.valueFormat, new Object[]{new DecimalFormat("#.##").format(value.floatValue())});
        }
        this.dialogValueView.setText(primitiveString);
    }

    public final void onRestoreInstanceState(Parcelable state) {
        // Only states built by onSaveInstanceState below are unwrapped; any other state goes
        // straight to the superclass.
        if (state == null || !state.getClass().equals(ValueSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ValueSavedState myState = (ValueSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setCurrentValue(myState.value);
    }

    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference restores its value from storage, so the value is added to the
        // instance state only when it is not persisted.
        if (isPersistent()) {
            return superState;
        }
        ValueSavedState myState = new ValueSavedState(superState);
        myState.value = this.currentValue;
        return myState;
    }

    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        float f = 0.0f;
        if (restorePersistedValue) {
            f = getPersistedValue();
        }
        // With nothing stored, the preference starts at its default.
        if (!restorePersistedValue && defaultValue != null) {
            // Whole-number mode truncates the default, for example 2.7 becomes 2.
            f = this.integerMode ? (float) ((Number) defaultValue).intValue() : ((Number) defaultValue).floatValue();
        }
        setCurrentValue(f);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void setCurrentValue(float value) {
        boolean changed = true;
        // Exact float comparison. After the first call, an unchanged value returns early without
        // persisting or notifying.
        if (this.currentValue == value) {
            changed = false;
        }
        if (!changed && this.initialized) {
            return;
        }
        if (this.integerMode) {
            // Rounds to the nearest whole number before persisting, so 2.5 becomes 3 and 2.4
            // becomes 2, and currentValue keeps the rounded value.
            value = (float) Math.round(value);
            persistInt((int) value);
        } else {
            persistFloat(value);
        }
        this.currentValue = value;
        this.initialized = true;
        updateSummary();
        if (changed) {
            // notifyChanged makes the list rebind the row.
            notifyChanged();
        }
    }

    public final void updateSummary() {
        if (this.summaryView != null) {
            // Same formatting as onProgressChanged, so the row and the dialog show the same text
            // for the same value.
            this.summaryView.setText(this.integerMode ? String.format(this.valueFormat, new Object[]{Integer.valueOf((int) this.currentValue)}) : String.format(this.valueFormat, new Object[]{new DecimalFormat("#.##").format((double) this.currentValue)}));
        }
    }
}
