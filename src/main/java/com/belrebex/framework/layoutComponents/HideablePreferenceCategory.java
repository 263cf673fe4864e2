/*
 * Preference category whose boolPreference flag is fixed at construction. The string at index 0 of
 * the category's styleable attributes is passed to the inherited nativeGetPreferenceBool, and the
 * result is stored.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.belrebex.framework.StyleableAttributes;
import com.belrebex.nativeframework.layoutComponents.HideablePreferenceCategoryInterface;

public class HideablePreferenceCategory extends HideablePreferenceCategoryInterface {
    public boolean boolPreference;

    public HideablePreferenceCategory(Context context) {
        this(context, null);
    }

    public HideablePreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    public HideablePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The finally block below releases the TypedArray even if the lookup throws.
        this.boolPreference = false;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.HIDEABLE_PREFERENCE_CATEGORY, defStyle, 0);
        try {
            this.boolPreference = nativeGetPreferenceBool(a.getString(0));
        } finally {
            a.close();
        }
    }
}
