/*
 * Builds and maintains a grid of checkbox rows for a common dialog, keeping the inherited checked,
 * disabled and label arrays in step with any row views already on screen. createView inflates the
 * layout, forces one column when no item has an ID, and attaches a CheckboxesAdapter. The setters
 * update the arrays first and then the matching grid child if one exists, so they can be called
 * before or after the view is built.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrebex.framework.R;
import com.belrebex.framework.layoutComponents.StaticGridView;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

import java.util.Arrays;

public final class CheckboxesDialogComponent extends FeralCommonDialogInterface.ComponentCheckboxes
{
	/**
	 * Null until createView runs with at least one label; while it is null the setters change only
	 * the arrays.
	 */
	public StaticGridView gridView;

	@Override
	public Object getReturnValue()
	{
		// Returns the checked-state array itself, without copying it.
		return mValues;
	}
	@Override
	public void setChecked(int itemIndex, boolean checked)
	{
		if (itemIndex < mValues.length)
		{
			mValues[itemIndex] = checked;
		}

		if (gridView != null)
		{
			// getChildAt returns null for an index with no child view, and then only the array is
			// updated.
			View view = gridView.getChildAt(itemIndex);
			if (view != null && view.getTag() instanceof CheckboxViewHolder)
			{
				CheckboxViewHolder holder = (CheckboxViewHolder)view.getTag();
				if (holder.switchView != null)
				{
					holder.switchView.setChecked(checked);
				}
			}
		}
	}
	@Override
	public void setEnabled(int itemIndex, boolean enabled)
	{
		if (!enabled)
		{
			// The disabled array is allocated on the first disable; enabling an item while it is
			// still null needs no storage.
			if (mIsDisabled == null)
			{
				mIsDisabled = new boolean[mLabels.length];
			}
			else if (itemIndex >= mIsDisabled.length)
			{
				// Grows the array to the label count if it was sized for fewer labels; an index at
				// or beyond the label count still fails the bounds check below and is ignored.
				mIsDisabled = Arrays.copyOf(mIsDisabled, mLabels.length);
			}
		}

		if (mIsDisabled != null && itemIndex < mIsDisabled.length)
		{
			mIsDisabled[itemIndex] = !enabled;
		}

		if (gridView != null)
		{
			View view = gridView.getChildAt(itemIndex);
			if (view != null && view.getTag() instanceof CheckboxViewHolder)
			{
				CheckboxViewHolder holder = (CheckboxViewHolder)view.getTag();
				if (holder.switchView != null)
				{
					holder.switchView.setEnabled(enabled);
				}
				else if (holder.labelView != null)
				{
					holder.labelView.setEnabled(enabled);
				}
			}
		}
	}
	@Override
	public void setLabel(int itemIndex, String label)
	{
		if (itemIndex < mLabels.length)
		{
			mLabels[itemIndex] = label;

			if (gridView != null)
			{
				View view = gridView.getChildAt(itemIndex);
				if (view != null && view.getTag() instanceof CheckboxViewHolder)
				{
					CheckboxViewHolder holder = (CheckboxViewHolder)view.getTag();
					if (holder.switchView != null)
					{
						holder.switchView.setText(label);
						holder.switchView.requestLayout();
					}
					else if (holder.labelView != null)
					{
						holder.labelView.setText(label);
						holder.labelView.requestLayout();
					}

					// The adapter is notified after the row's own text is set, so the grid can
					// refresh with the new label.
					CheckboxesAdapter adapter = (CheckboxesAdapter)gridView.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, CommonDialogFragment dialog, Activity activity, boolean lastComponent)
	{
		View view = null;
		if (mLabels != null && mLabels.length > 0)
		{
			if (!mForceSingleColumn)
			{
				boolean allIDsEmpty = true;

				for (int itemIndex = 0; itemIndex < mLabels.length; ++itemIndex)
				{
					// mIDs is read with the label indices, so it must be at least as long as
					// mLabels; for example IDs {null, ""} leave allIDsEmpty true and force one
					// column, while {null, "a"} keeps the layout's column count.
					allIDsEmpty &= (mIDs[itemIndex] == null || mIDs[itemIndex].isEmpty());
				}

				if (allIDsEmpty)
				{
					mForceSingleColumn = true;
				}
			}

			view = inflater.inflate(R.layout.dialog_checkboxes, container, false);

			gridView = (StaticGridView)view.findViewById(R.id.checkGridview);
			if (mForceSingleColumn)
			{
				gridView.setNumColumns(1);
			}

			CheckboxesAdapter adapter = new CheckboxesAdapter(inflater, this, dialog);
			// The adapter gets a change target only when a change callback ID is set; zero means
			// no callback.
			if (mOnChangedCallbackID != 0)
			{
				adapter.changedComponent = this;
			}
			gridView.setFocusable(false);
			gridView.setAdapter(adapter);
		}

		// The dialog and view are stored even when there are no labels, in which case the returned
		// view is null.
		mDialog = dialog;
		mView = view;
		return view;
	}
}
