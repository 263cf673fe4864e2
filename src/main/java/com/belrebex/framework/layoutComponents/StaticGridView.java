/*
 * GridView that makes itself tall enough to show every item without scrolling and can take its
 * column width from its widest item. onMeasure measures each item, adds up the tallest height in
 * each row, and caches the resulting width and height. requestLayout, setNumColumns,
 * setColumnWidth and the adapter observer set the flags that force this work to be redone. Until
 * the first layout, item views come from the adapter; after it, the grid's attached children are
 * measured. The measured height is also written into the layout params.
 */
package com.belrebex.framework.layoutComponents;

import app.prefs.AdapterObserver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class StaticGridView extends GridView {
    /**
     * Size from the last full measurement; it is reused as exact specs while nothing has
     * invalidated it.
     */
    public int lastWidth;
    public int lastHeight;
    /**
     * True in auto-fit mode with no explicit column width, so every requestLayout also asks for
     * the column width to be recomputed.
     */
    public boolean autoColumns;
    /**
     * True until the first onLayout, when child views may not exist yet, so items are built with
     * the adapter's getView instead.
     */
    public boolean useAdapterViews;
    /**
     * Set when the column width must come from the widest item on the next measure.
     */
    public boolean columnWidthPending;
    /**
     * Set when the cached sizes are stale.
     */
    public boolean needsMeasure;
    /**
     * Created on the first setAdapter and reused for every later adapter, so it is first
     * unregistered from the previous one.
     */
    public AdapterObserver dataSetObserver;
    /**
     * Measured height of each item by position, refilled on every full measurement.
     */
    public final ArrayList childHeights;

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // autoColumns and columnWidthPending were set from the XML column count and width by the
        // setters below, which the super constructor calls.
        this.useAdapterViews = true;
        this.needsMeasure = true;
        this.dataSetObserver = null;
        this.childHeights = new ArrayList();
    }

    private int getExpectedChildCount() {
        // Example: before layout, an adapter with 7 items gives 7; after layout, the number of
        // attached child views is used.
        return this.useAdapterViews ? (getAdapter() != null ? getAdapter().getCount() : 0) : getChildCount();
    }

    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.useAdapterViews = false;
    }

    // Sizes the grid to show all of its items without scrolling
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxColWidth = 0;
        int atMostSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        int count = getExpectedChildCount();
        if (count <= 0) {
            // With no items the grid measures to its natural height under a very large AT_MOST
            // height.
            super.onMeasure(widthMeasureSpec, atMostSpec);
            return;
        }
        // Also catches auto-fit grids whose requested column width is still unset.
        this.columnWidthPending |= getNumColumns() == AUTO_FIT && getRequestedColumnWidth() <= 0;
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A new width changes the column count and the text wrapping, so every item is measured
        // again.
        if (this.columnWidthPending || this.lastWidth != measuredWidth) {
            this.needsMeasure = true;
        }
        if (this.columnWidthPending || this.needsMeasure) {
            ArrayList childHeights = this.childHeights;
            childHeights.ensureCapacity(count);
            childHeights.clear();
            int maxChildWidth = 0;
            for (int i = 0; i < count; i++) {
                // Adapter views are requested without a convertView or parent on every full pass.
                View child = this.useAdapterViews ? getAdapter().getView(i, null, null) : getChildAt(i);
                child.measure(widthMeasureSpec, atMostSpec);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                childHeights.add(Integer.valueOf(child.getMeasuredHeight()));
            }
            maxColWidth = maxChildWidth;
        }
        if (this.columnWidthPending) {
            // Calls the superclass directly so the override below does not clear autoColumns.
            super.setColumnWidth(maxColWidth);
            this.columnWidthPending = false;
        }
        if (this.needsMeasure) {
            // Lets GridView settle the column count and width for this width before item heights
            // are taken.
            super.onMeasure(widthMeasureSpec, atMostSpec);
            int columns = getNumColumns();
            // Heights are taken again at the column width, as wrapped text is taller in a column
            // than at the full width measured above.
            int columnSpec = MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                View child = this.useAdapterViews ? getAdapter().getView(i, null, null) : getChildAt(i);
                child.measure(columnSpec, atMostSpec);
                this.childHeights.set(i, Integer.valueOf(child.getMeasuredHeight()));
            }
            int totalHeight = 0;
            int index = 0;
            // Each row is as tall as its tallest item
            while (index < count) {
                // Example: 5 items in 2 columns with heights 40, 60, 30, 30, 50 give rows of 60,
                // 30 and 50, which total 140 plus padding.
                int rowMaxHeight = 0;
                for (int col = 0; col < columns && index < count; col++, index++) {
                    rowMaxHeight = Math.max(rowMaxHeight, ((Integer) this.childHeights.get(index)).intValue());
                }
                totalHeight += rowMaxHeight;
            }
            int measuredHeight = getPaddingBottom() + getPaddingTop() + totalHeight;
            // Caches the result for the quick path in the else branch.
            this.lastWidth = getMeasuredWidth();
            this.lastHeight = measuredHeight;
            this.needsMeasure = false;
            if (measuredHeight != getMeasuredHeight()) {
                setMeasuredDimension(this.lastWidth, this.lastHeight);
            }
        } else {
            // Nothing has changed, so the cached size is reused as exact specs and no item is
            // measured.
            super.onMeasure(MeasureSpec.makeMeasureSpec(this.lastWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.lastHeight, MeasureSpec.EXACTLY));
        }
        // Keeps the layout params height equal to the full measured height. The layout params must
        // already be set.
        getLayoutParams().height = getMeasuredHeight();
    }

    public final void requestLayout() {
        // Any layout request invalidates the cached measurements and, in auto mode without an
        // explicit width, the column width.
        this.columnWidthPending |= this.autoColumns;
        this.needsMeasure = true;
        super.requestLayout();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.dataSetObserver == null) {
            this.dataSetObserver = new AdapterObserver(this, 0);
        } else if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(this.dataSetObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(this.dataSetObserver);
        }
    }

    public void setColumnWidth(int columnWidth) {
        // A positive explicit width replaces the derived width; zero or a negative value leaves
        // both flags as they were.
        if (columnWidth > 0) {
            this.columnWidthPending = false;
            this.autoColumns = false;
        }
        super.setColumnWidth(columnWidth);
    }

    public void setNumColumns(int numColumns) {
        // Auto-fit columns need a width derived from the children unless one was set explicitly.
        boolean auto = numColumns == AUTO_FIT && (this.autoColumns || getRequestedColumnWidth() <= 0);
        this.autoColumns = auto;
        this.columnWidthPending = auto;
        this.needsMeasure = true;
        super.setNumColumns(numColumns);
    }
}
