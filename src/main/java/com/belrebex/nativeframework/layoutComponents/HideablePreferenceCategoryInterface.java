/*
 * Preference category base whose three constructors pass their arguments unchanged to
 * PreferenceCategory. It also declares a static native call that reads a boolean preference by
 * key.
 */
package com.belrebex.nativeframework.layoutComponents;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public abstract class HideablePreferenceCategoryInterface extends PreferenceCategory
{
	public HideablePreferenceCategoryInterface(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public HideablePreferenceCategoryInterface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public HideablePreferenceCategoryInterface(Context context)
	{
		super(context);
	}
	
	public static native boolean nativeGetPreferenceBool(String key);
}
