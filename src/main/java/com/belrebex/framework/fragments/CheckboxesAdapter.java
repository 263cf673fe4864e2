/*
 * Turns the parallel arrays of a CheckboxesDialogComponent into list rows: a row shows plain text
 * when it has no ID or when table items allow selection, and a Switch otherwise. getView reuses a
 * recycled row through its CheckboxViewHolder tag, and inflates a new layout when the cached
 * holder lacks the view kind the row needs. Switch toggles are written back into
 * components.mValues and, when changedComponent is set, reported with the row's ID. A click on a
 * selectable text row marks that row true and completes the dialog through processButtonPressed.
 */
package com.belrebex.framework.fragments;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

public final class CheckboxesAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    public final LayoutInflater inflater;

    public final CheckboxesDialogComponent components;
    public final CommonDialogFragment dialog;

    /**
     * Supplies the callback ID and the IDs reported on switch changes; while it stays null, as the
     * constructor leaves it, toggles are stored but not reported.
     */
    public CheckboxesDialogComponent changedComponent;

    public CheckboxesAdapter(LayoutInflater inflater, CheckboxesDialogComponent checkboxComponents, CommonDialogFragment dialog)
    {
        super();

        this.inflater = inflater;
        this.components = checkboxComponents;
        this.dialog = dialog;

        this.changedComponent = null;
    }

    @Override
    public final int getCount()
    {
        // The row count comes from mLabels, so mIDs and mValues must be at least as long.
        return components.mLabels.length;
    }

    @Override
    public final Object getItem(int position)
    {
        // Rows have no item objects; getView reads the component arrays directly.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        // The position also serves as the row ID.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        String ID = components.mIDs[position];

        // Items with an ID get a switch unless the table items are selectable
        boolean isTextView = components.mTableItemsAllowSelection || ID == null || ID.isEmpty();
        // Rows past the end of mIsDisabled, or all rows when it is null, stay enabled; e.g. with a
        // two-element array, the row at position 2 is enabled.
        boolean isEnabled = (components.mIsDisabled != null && components.mIsDisabled.length > position) ? components.mIsDisabled[position] == false : true;

        CheckboxViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new CheckboxViewHolder();
        }
        else
        {
            // A recycled row carries the holder that getView stored in its tag.
            viewHolder = (CheckboxViewHolder)convertView.getTag();
        }

        TextView labelView;

        if (isTextView)
        {
            // A recycled switch row has no label view, so a text layout is inflated in its place.
            if (convertView == null || viewHolder.labelView == null)
            {
                // Selectable rows use the input-style text layout, plain ID-less rows the simple
                // one.
                int layoutID = components.mTableItemsAllowSelection ? R.layout.fragment_checkable_text_input : R.layout.fragment_checkable_text;
                convertView = inflater.inflate(layoutID, parent, false);

                viewHolder.labelView = (TextView)convertView.findViewById(R.id.checkbox_label);
            }

            // Clearing the other view kind makes a later switch row that reuses this holder
            // inflate a fresh switch layout.
            viewHolder.switchView = null;
            labelView = viewHolder.labelView;

            if (components.mTableItemsAllowSelection)
            {
                // Tapping a selectable text row ends the dialog through onClick.
                labelView.setOnClickListener(this);
            }
        }
        else
        {
            // A recycled text row has no switch, so the switch layout is inflated instead.
            if (convertView == null || viewHolder.switchView == null)
            {
                convertView = inflater.inflate(R.layout.fragment_switch, parent, false);

                viewHolder.switchView = (Switch)convertView.findViewById(R.id.fragment_switch_switch);
                // The listener is attached once per inflated switch and stays with it across
                // reuse.
                viewHolder.switchView.setOnCheckedChangeListener(this);
            }

            viewHolder.labelView = null;
            // Switch extends TextView, so the switch shows its own label text.
            labelView = viewHolder.switchView;

            // The position is set first, so the listener that setChecked triggers (and maybe
            // ignores) sees the row shown now.
            viewHolder.position = position;
            viewHolder.switchView.setChecked(components.mValues[position]);
        }

        labelView.setText(components.mLabels[position]);
        labelView.setEnabled(isEnabled);

        // Save the view holder
        convertView.setTag(viewHolder);

        // Apply desired text color
        if (components.mLabelColors != null && components.mLabelColors.length > position)
        {
            // The color value is interpreted by applyTextColor, so -2 picks the theme color and
            // other negatives leave the text color unchanged.
            dialog.applyTextColor(labelView, components.mLabelColors[position]);
        }

        // Text rows need the position too, for onClick.
        viewHolder.position = position;

        return convertView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        CheckboxViewHolder viewHolder = (CheckboxViewHolder)buttonView.getTag();

        // Comparing with the stored value skips the call that getView's setChecked makes when
        // restoring a row, so only real toggles are stored and reported.
        if (viewHolder != null && components.mValues[viewHolder.position] != isChecked)
        {
            // Switch changed state
            components.mValues[viewHolder.position] = isChecked;

            // Fire value changed callback
            if (changedComponent != null)
            {
                int callbackID = changedComponent.mOnChangedCallbackID;
                // The ID is looked up in changedComponent's own mIDs array at the toggled row's
                // position.
                FeralCommonDialogInterface.nativeCheckboxesChangedCallback(callbackID, changedComponent.mIDs[viewHolder.position], isChecked);
            }
        }
    }

    @Override
    public final void onClick(View view)
    {
        CheckboxViewHolder viewHolder = (CheckboxViewHolder)view.getTag();

        if (viewHolder != null)
        {
            // Marks the tapped row as chosen, then completes the dialog as a positive press with
            // action 1, so the listener receives the component values.
            components.mValues[viewHolder.position] = true;
            dialog.processButtonPressed(DialogInterface.BUTTON_POSITIVE, 1);
        }
    }
}
