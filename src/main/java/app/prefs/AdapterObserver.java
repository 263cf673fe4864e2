/*
 * Data-set observer that, for kind 0, marks a StaticGridView to use its adapter's views and
 * requests a new layout whenever the adapter's data changes or is invalidated.
 */
package app.prefs;

import android.database.DataSetObserver;

import com.belrebex.framework.layoutComponents.StaticGridView;

/**
 * kind 0 expects a StaticGridView target; a mismatched target throws ClassCastException.
 */
public final class AdapterObserver extends DataSetObserver
{
    public final int kind;
    public final Object target;

    public AdapterObserver(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged()
    {
        // Kinds other than 0 ignore the event.
        switch(kind)
        {
            case 0:
            {
                StaticGridView grid = (StaticGridView)target;
                // The flag is set before requestLayout, so it is already true when the layout pass
                // runs.
                grid.useAdapterViews = true;
                grid.requestLayout();
            } break;
        }
    }

    @Override
    public final void onInvalidated()
    {
        // Handled exactly like onChanged.
        switch(kind)
        {
            case 0:
            {
                StaticGridView grid = (StaticGridView)target;
                grid.useAdapterViews = true;
                grid.requestLayout();
            } break;
        }
    }
}
