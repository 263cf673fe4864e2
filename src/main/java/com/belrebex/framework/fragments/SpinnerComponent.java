/*
 * Shows a drop-down list of mOptions with an optional label and reports the selected index as the
 * dialog result. createView builds an ArrayAdapter over the options, preselects mValue and keeps
 * the spinner, which getReturnValue reads later.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

public final class SpinnerComponent extends FeralCommonDialogInterface.ComponentSpinner
{
    public Spinner spinner;

    public SpinnerComponent()
    {
        super();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup dialogRootView, CommonDialogFragment dialogFragment, Activity activity, boolean lastComponent)
    {
        View componentRootView = inflater.inflate(R.layout.fragment_spinner_menu, dialogRootView, false);

        // With no options the spinner stays empty, so getReturnValue reports no selection (-1).
        spinner = (Spinner)componentRootView.findViewById(R.id.fragment_spinner_spinner_menu);
        if (mOptions.length > 0)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // Index 0 is already the default selection, so only other values are applied; e.g.
            // mValue 2 selects the third option.
            if (mValue != 0)
            {
                spinner.setSelection(mValue);
            }

            // The label is handled only when there are options; otherwise it keeps the layout's
            // default visibility.
            TextView labelView = (TextView)componentRootView.findViewById(R.id.fragment_spinner_label);
            if (mLabel != null && mLabel.isEmpty() == false)
            {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(mLabel);
            }
            else
            {
                labelView.setVisibility(View.GONE);
            }
        }

        // Store data for creating our return value
        mDialog = dialogFragment;
        mView = componentRootView;

        return componentRootView;
    }

    @Override
    public final Object getReturnValue()
    {
        // Returns the position as a boxed Integer; with three options and the second picked, the
        // result is 1.
        return spinner.getSelectedItemPosition();
    }
}
