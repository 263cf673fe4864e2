/*
 * Preference base that forwards each constructor to BackgroundPreference and declares a native
 * call returning a build-information string.
 */
package com.belrebex.nativeframework.layoutComponents;

import app.prefs.BackgroundPreference;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BuildInfoPreferenceInterface extends BackgroundPreference
{
	public BuildInfoPreferenceInterface(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public BuildInfoPreferenceInterface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BuildInfoPreferenceInterface(Context context)
	{
		// The context-only form passes null attributes to the two-argument superclass constructor.
		super(context, null);
	}
	
	public static native String nativeGetBuildInfo();
}
