/*
 * One row of a TabListFragment: either a header or a preferences page, whose childFragment is
 * created when the list view is built.
 */
package com.belrebex.framework.fragments;

public final class TabEntry
{
	public boolean                  header;
	public int                      titleResId;
	public int                      preferencesResId;
	public int                      overridePreferencesResId;
	public String                   searchKey;
	public PreferenceSettingsFragment childFragment;
}
