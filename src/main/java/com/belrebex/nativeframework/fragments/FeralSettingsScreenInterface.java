/*
 * Preference fragment base declaring two native calls that write and read preference values by
 * name, exchanged as VariantData arrays.
 */
package com.belrebex.nativeframework.fragments;

import android.preference.PreferenceFragment;

import com.belrebex.nativeframework.types.VariantData;

public abstract class FeralSettingsScreenInterface extends PreferenceFragment
{
	public static native void nativeSetPreferenceValues(String[] varNames, VariantData[] varDatas, boolean force);
	public static native VariantData[] nativeGetPreferenceValues(String[] varNames, int[] varTypes);
}
