/*
 * Shows a progress bar with an optional title and explanation inside a dialog built by
 * CommonDialogFragment. createView inflates the layout, keeps its views and calls updateViews to
 * copy mPercent, mTitle and mExplanation into them. CommonDialogFragment.updateProgress later
 * changes those fields and calls updateViews again, which relies on createView having run first.
 * It contributes no return value.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

public final class ProgressComponent extends FeralCommonDialogInterface.ComponentProgressBar
{
    public ProgressBar progressBar;

    public TextView titleView;
    public TextView explanationView;

    public ProgressComponent()
    {
        super();
    }

    public final void updateViews()
    {
        // The percent is a fraction of the bar's maximum: 0.25 on a bar with maximum 100 shows 25,
        // and any negative value switches the bar to indeterminate mode.
        if (mPercent >= 0.0f)
        {
            progressBar.setIndeterminate(false);
            // The cast truncates, so 0.999 of 100 shows 99.
            progressBar.setProgress((int)(mPercent * progressBar.getMax()));
        }
        else
        {
            progressBar.setIndeterminate(true);
        }

        // A null or empty title is cleared and hidden with GONE, so it takes no space.
        if (mTitle != null && mTitle.isEmpty() == false)
        {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleView.setText(null);
            titleView.setVisibility(View.GONE);
        }

        // The explanation follows the same rule as the title.
        if (mExplanation != null && mExplanation.isEmpty() == false)
        {
            explanationView.setText(mExplanation);
            explanationView.setVisibility(View.VISIBLE);
        }
        else
        {
            explanationView.setText(null);
            explanationView.setVisibility(View.GONE);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup dialogRootView, CommonDialogFragment dialogFragment, Activity activity, boolean lastComponent)
    {
        View componentRootView = inflater.inflate(R.layout.fragment_progress, dialogRootView,  false);

        progressBar = (ProgressBar)componentRootView.findViewById(R.id.fragment_progress_bar);

        titleView = (TextView)componentRootView.findViewById(R.id.fragment_progress_title);
        explanationView = (TextView)componentRootView.findViewById(R.id.fragment_progress_explanation);

        if (lastComponent)
        {
            // Only the last component drops the bar's padding on all sides.
            progressBar.setPadding(0, 0, 0, 0);
        }

        updateViews();

        mDialog = dialogFragment;
        mView = componentRootView;

        return componentRootView;
    }

    @Override
    public final Object getReturnValue()
    {
        // Leaves this component's slot in the result array null.
        return null;
    }
}
