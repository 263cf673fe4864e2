package app.prefs;

import android.database.DataSetObserver;

import com.belrebex.framework.layoutComponents.StaticGridView;

import k.SpinnerPopup;

/**
 * kind 0 expects a StaticGridView target and any other kind a SpinnerPopup. A mismatched target
 * throws ClassCastException.
 */
public final class AdapterObserver extends DataSetObserver
{
    public final int kind;
    public final Object target;

    public AdapterObserver(Object param, int _kind)
    {
        kind = _kind;
        target = param;
    }

    @Override
    public final void onChanged()
    {
        switch(kind)
        {
            case 0:
            {
                StaticGridView grid = (StaticGridView)target;
                grid.useAdapterViews = true;
                grid.requestLayout();
            } break;
            default:
            {
                SpinnerPopup popup = (SpinnerPopup)target;
                // Only a popup already showing is refreshed, so data changes never open a hidden
                // popup.
                if(popup.popupWindow.isShowing())
                {
                    popup.show();
                }
            }
        }
    }

    @Override
    public final void onInvalidated()
    {
        switch(kind)
        {
            case 0:
            {
                StaticGridView grid = (StaticGridView)target;
                grid.useAdapterViews = true;
                grid.requestLayout();
            } break;
            default:
                ((SpinnerPopup)target).dismiss();
        }
    }
}
