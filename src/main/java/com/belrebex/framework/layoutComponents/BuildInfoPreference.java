/*
 * Preference whose getSummary ignores any summary text set on it and always returns whatever the
 * static nativeGetBuildInfo of its parent class produces.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;

import com.belrebex.nativeframework.layoutComponents.BuildInfoPreferenceInterface;

public class BuildInfoPreference extends BuildInfoPreferenceInterface {
    public BuildInfoPreference(Context context) {
        this(context, null);
    }

    public BuildInfoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public BuildInfoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final CharSequence getSummary() {
        return BuildInfoPreferenceInterface.nativeGetBuildInfo();
    }
}
