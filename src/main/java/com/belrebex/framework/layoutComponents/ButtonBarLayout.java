package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Horizontal button bar that switches to a vertical stack when the buttons do not fit side by
 * side.
 */
public class ButtonBarLayout extends LinearLayout {
    public int contentWidth;

    public ButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contentWidth = 0;
    }

    /**
     * Only touches children when the orientation really changes; stacked buttons fill the width,
     * side by side they wrap their content.
     */
    private void setStacked(boolean stacked) {
        int orientation;
        int i = 1;
        if (getOrientation() == 1) {
            orientation = 1;
        } else {
            orientation = 0;
        }
        if ((orientation == 1) != stacked) {
            int childCount = getChildCount();
            for (int i2 = 0; i2 < childCount; i2++) {
                View childAt = getChildAt(i2);
                if (childAt.getVisibility() != 8) {
                    ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                    if (layoutParams != null) {
                        int i3;
                        if (stacked) {
                            i3 = -1;
                        } else {
                            i3 = -2;
                        }
                        layoutParams.width = i3;
                        childAt.setLayoutParams(layoutParams);
                    }
                }
            }
            if (!stacked) {
                i = 0;
            }
            setOrientation(i);
        }
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean stacked;
        // Natural width is measured once and cached; a zero value means it has not been measured
        // yet.
        if (this.contentWidth == 0) {
            // Sum the widths of all visible buttons laid out side by side
            this.contentWidth = getPaddingLeft() + getPaddingRight();
            // AT_MOST with a huge size lets each button report its unconstrained width.
            int makeMeasureSpec = MeasureSpec.makeMeasureSpec(16777215, Integer.MIN_VALUE);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt.getVisibility() != 8) {
                    childAt.measure(makeMeasureSpec, heightMeasureSpec);
                    LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                    this.contentWidth = childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin + this.contentWidth;
                }
            }
            // The cached width assumes the horizontal layout, so it is restored before the fit
            // check below.
            setStacked(false);
            setMinimumWidth(this.contentWidth);
        }
        if (getOrientation() == 1) {
            stacked = true;
        } else {
            stacked = false;
        }
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Stack when the buttons overflow the offered width, and unstack once they fit again; an
        // exactly equal width keeps the current orientation.
        if (!stacked && this.contentWidth > size) {
            setStacked(true);
            // A zero minimum keeps the stacked bar from being forced wider than its parent.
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
        if (getOrientation() == 1) {
            stacked = true;
        } else {
            stacked = false;
        }
        // Repeats the fit check against the final width, which can differ from the measure spec.
        if (!stacked && this.contentWidth > w) {
            setStacked(true);
        } else if (stacked && this.contentWidth < w) {
            setStacked(false);
        }
    }

    /**
     * Skips the call when the value is unchanged, so repeated measure passes do not trigger
     * needless relayout.
     */
    public void setMinimumWidth(int minWidth) {
        if (getMinimumWidth() != minWidth) {
            super.setMinimumWidth(minWidth);
        }
    }
}
