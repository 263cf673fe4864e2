/*
 * Caches a checkbox row's list position and its label or switch view for reuse.
 */
package com.belrebex.framework.fragments;

import android.widget.Switch;
import android.widget.TextView;

public final class CheckboxViewHolder
{
    public int position;
    public TextView labelView;
    public Switch switchView;

    public CheckboxViewHolder() {}
}
