/*
 * LinearLayout that keeps its visible children in a row while their combined width fits the space
 * offered, and otherwise switches to a vertical stack with full-width children. onMeasure measures
 * the row width once and caches it in contentWidth. onMeasure and onSizeChanged then compare that
 * cached width with the available width and call setStacked to change orientation and child
 * widths. The minimum width is kept equal to the row width while horizontal and zero while
 * stacked.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ButtonBarLayout extends LinearLayout {
    /**
     * Total row width: left and right padding plus each visible child's measured width and
     * horizontal margins. A value of 0 means not yet measured; this class never resets it, so
     * later changes to the children do not update it.
     */
    public int contentWidth;

    public ButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contentWidth = 0;
    }

    /**
     * Returns without changes when the orientation already matches. Otherwise it gives each
     * visible child that has layout params MATCH_PARENT width when stacking, or WRAP_CONTENT for a
     * row, and only then changes the orientation.
     */
    private void setStacked(boolean stacked) {
        int orientation;
        int newOrientation = VERTICAL;
        if (getOrientation() == VERTICAL) {
            orientation = VERTICAL;
        } else {
            orientation = HORIZONTAL;
        }
        if ((orientation == VERTICAL) != stacked) {
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                if (child.getVisibility() != GONE) {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    if (layoutParams != null) {
                        int width;
                        if (stacked) {
                            width = LayoutParams.MATCH_PARENT;
                        } else {
                            width = LayoutParams.WRAP_CONTENT;
                        }
                        layoutParams.width = width;
                        child.setLayoutParams(layoutParams);
                    }
                }
            }
            if (!stacked) {
                newOrientation = HORIZONTAL;
            }
            setOrientation(newOrientation);
        }
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean stacked;
        if (this.contentWidth == 0) {
            // Sum the widths of all visible buttons laid out side by side
            this.contentWidth = getPaddingLeft() + getPaddingRight();
            // An AT_MOST spec of the largest encodable size lets each child report its natural
            // width, whatever the bar's own width is.
            int makeMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt.getVisibility() != GONE) {
                    childAt.measure(makeMeasureSpec, heightMeasureSpec);
                    LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                    this.contentWidth = childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin + this.contentWidth;
                }
            }
            // Forces a row after the first measurement, so the comparisons below always start from
            // horizontal.
            setStacked(false);
            setMinimumWidth(this.contentWidth);
        }
        if (getOrientation() == VERTICAL) {
            stacked = true;
        } else {
            stacked = false;
        }
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Example: buttons totalling 420px in a 360px-wide spec stack vertically; once the spec
        // widens past 420px they return to a row. A width exactly equal to contentWidth keeps the
        // current orientation.
        if (!stacked && this.contentWidth > size) {
            setStacked(true);
            setMinimumWidth(0);
        } else if (stacked && this.contentWidth < size) {
            setStacked(false);
            setMinimumWidth(this.contentWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean stacked;
        super.onSizeChanged(w, h, oldw, oldh);
        if (getOrientation() == VERTICAL) {
            stacked = true;
        } else {
            stacked = false;
        }
        // Same comparison against the width actually assigned; the minimum width is left as it is
        // here.
        if (!stacked && this.contentWidth > w) {
            setStacked(true);
        } else if (stacked && this.contentWidth < w) {
            setStacked(false);
        }
    }

    public void setMinimumWidth(int minWidth) {
        // View.setMinimumWidth requests a new layout, so equal values are skipped because
        // onMeasure calls this during measurement.
        if (getMinimumWidth() != minWidth) {
            super.setMinimumWidth(minWidth);
        }
    }
}
