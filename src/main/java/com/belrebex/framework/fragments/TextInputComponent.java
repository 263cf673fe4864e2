/*
 * Adds a labelled text field whose input type, return action, selection behaviour and length limit
 * come from the component's fields. createView configures the EditText and keeps it.
 * getReturnValue copies the field's current text into mValue before returning it, so the result is
 * what was typed; before createView runs, the initial mValue is returned unchanged.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.LanguageInputFilter;
import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

import com.belrebex.billing.ActivityHelper;

public final class TextInputComponent extends FeralCommonDialogInterface.ComponentText
{
    public EditText editText;

    public TextInputComponent()
    {
        super();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup dialogRootView, CommonDialogFragment dialogFragment, Activity activity, boolean lastComponent)
    {
        View componentRootView = inflater.inflate(R.layout.fragment_text_input, dialogRootView, false);

        // A null or empty label hides the label view entirely.
        boolean hasTitle = (mLabel != null && mLabel.isEmpty() == false);

        // TextView
        TextView labelView = (TextView)componentRootView.findViewById(R.id.label_text_view);
        labelView.setText(mLabel);
        labelView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

        // EditText
        EditText editText = (EditText)componentRootView.findViewById(R.id.edit_text);
        editText.setHint(mHint);
        editText.setText(mValue);

        // InputType (Multiline)
        int inputType = ActivityHelper.toWindowFlags(mKeyboardMode, mKeyboardFlags);
        // The same input type value also configures LanguageInputFilter below.
        editText.setInputType(inputType);

        // ImeOptions (Return action)
        boolean selectAllOnFocus = (mKeyboardFlags & 1) == 0;

        // Every field asks for Next; CommonDialogFragment.create swaps it for Done on the last
        // text field.
        int imeOptions = editText.getImeOptions() | EditorInfo.IME_ACTION_NEXT;
        if (selectAllOnFocus == false)
        {
            // When select-all is off, the no-fullscreen flag is removed.
            imeOptions &= ~EditorInfo.IME_FLAG_NO_FULLSCREEN;
        }

        editText.setImeOptions(imeOptions);

        editText.setSelectAllOnFocus(selectAllOnFocus);

        // Show empty input cursor
        if (mKeyboardMode == 5)
        {
            editText.setCursorVisible(false);
        }

        // InputFilters
        if (mCharacterLimit <= 0 || mCharacterLimit > Integer.MAX_VALUE)
        {
            mCharacterLimit = Integer.MAX_VALUE;
        }

        // Characters pass the language filter first and then the length limit.
        editText.setFilters(new InputFilter[] { new LanguageInputFilter(inputType), new InputFilter.LengthFilter((int)mCharacterLimit) });

        // Store data for creating our return value
        this.editText = editText;

        mDialog = dialogFragment;
        mView = componentRootView;

        return componentRootView;
    }

    @Override
    public final Object getReturnValue()
    {
        if (editText != null)
        {
            // Reading the live text keeps mValue in step with what was typed.
            mValue = editText.getText().toString();
        }

        return mValue;
    }
}
