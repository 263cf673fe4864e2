/*
 * Settings screen that inflates preference XML, records each leaf preference with its starting
 * value, and syncs those preferences with values held in native code. onCreate assembles the
 * screen and collectPreferences walks it; onStart or becoming visible pulls native values into the
 * widgets, onPreferenceChange queues edits that differ from them in pendingChanges, and onStop or
 * becoming hidden pushes those edits back. preferenceList, initialValues and nativeValues are
 * index-aligned, so every loop over one relies on the others sharing its order.
 */
package com.belrebex.framework.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;

import com.belrebex.framework.FileSizeFormatter;
import com.belrebex.framework.HostActivity;
import com.belrebex.framework.R;
import com.belrebex.framework.layoutComponents.BuildInfoPreference;
import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;
import com.belrebex.framework.layoutComponents.NumberEditPreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.fragments.FeralSettingsScreenInterface;
import com.belrebex.nativeframework.types.VariantData;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferenceSettingsFragment extends FeralSettingsScreenInterface implements Preference.OnPreferenceChangeListener
{
	public int preferencesResId;
	public int overridePreferencesResId;

	/**
	 * Keys from two string-array resources; when any of them differs from its baseline, the commit
	 * tells native code so.
	 */
	public ArrayList persistentKeys;

	/**
	 * Entry i of initialValues is the VariantData read from preference i at collection time, or
	 * null for types that are not converted.
	 */
	public ArrayList preferenceList;
	public ArrayList initialValues;

	/**
	 * Maps a key to the VariantData edited since the last load or commit; both loading and
	 * committing clear it.
	 */
	public ArrayMap pendingChanges;
	public VariantData[] nativeValues;
	/**
	 * The first non-null native values fetched, kept across later loads as the baseline for
	 * detecting persistent-key changes.
	 */
	public VariantData[] initialNativeValues;

	public String localePreferenceKey;

	public PreferenceSettingsFragment()
	{
		super();
	}

	/**
	 * Only preferences whose extras hold a manual_summary pattern are rewritten; %s in the pattern
	 * becomes the value, or an empty string when the value is null.
	 */
	public static void updateSummary(Preference preference, Object value)
	{
		Bundle extras = preference.getExtras();
		if (extras.containsKey("manual_summary"))
		{
			preference.setSummary(String.format(extras.getString("manual_summary"), (value == null ? "" : value)));
		}
	}
	public final void collectPreferences(PreferenceGroup group)
	{
		VariantData data;

		// A null group marks the top-level call, which resets the lists and starts from the whole
		// screen; recursive calls append to the same lists.
		if (group == null)
		{
			preferenceList = new ArrayList();
			initialValues = new ArrayList();

			group = getPreferenceScreen();
		}

		int i = 0;
		int count = group.getPreferenceCount();

		for (; i < count; ++i)
		{
			Preference preference = group.getPreference(i);

			if (preference instanceof PreferenceGroup)
			{
				boolean removed = false;
				if (preference instanceof HideablePreferenceCategory)
				{
					HideablePreferenceCategory hideableCategory = (HideablePreferenceCategory)preference;
					if (hideableCategory.boolPreference)
					{
						// A hideable category whose flag is set is removed along with its
						// children, none of which are collected; i and count step back so the item
						// that shifts into this slot is not skipped.
						getPreferenceScreen().removePreference(preference);

						removed = true;

						--i;
						--count;
					}
				}

				// Nested PreferenceScreens are not walked, so their preferences are neither
				// tracked nor given the change listener.
				if (preference instanceof PreferenceScreen || removed)
				{
					continue;
				}

				collectPreferences((PreferenceGroup)preference);
			}
			else
			{
				String summary = (String)preference.getSummary();
				if (summary != null && !summary.isEmpty())
				{
					// Each line break in the summary is doubled before native string replacement.
					summary = summary.replace("\n", "\n\n");

					summary = FeralGameActivityInterface.nativeStringReplace(summary);

					preference.setSummary(summary);

					// Decides whether the summary becomes a pattern for updateSummary: for list
					// preferences it must equal the current entry text, for every other type it
					// must contain %s.
					boolean manualSummary = summary.contains("%s");
					if (preference instanceof EditTextPreference)
					{
						manualSummary = summary.contains("%s");
					}
					else if (preference instanceof ListPreference)
					{
						ListPreference castPreference = (ListPreference)preference;

						CharSequence staticEntry = castPreference.getEntry();
						manualSummary = (staticEntry != null && summary.contentEquals(staticEntry));
					}

					if (manualSummary)
					{
						preference.getExtras().putString("manual_summary", summary);
					}
				}

				// Build info rows keep their processed summary but get no listener and no slot in
				// the lists.
				if (preference instanceof BuildInfoPreference)
				{
					continue;
				}
				else if (preference instanceof TwoStatePreference)
				{
					// Type 0 carries an integer, 1 a float and 2 a string, the same pairing
					// onPreferenceChange uses.
					data = new VariantData(0);
					data.mInt = ((TwoStatePreference)preference).isChecked() ? 1 : 0;
				}
				else if (preference instanceof SeekBarPreference)
				{
					data = new VariantData(1);
					data.mFloat = ((SeekBarPreference)preference).currentValue;
				}
				else if (preference instanceof NumberEditPreference)
				{
					data = new VariantData(0);

					NumberEditPreference editPreference = (NumberEditPreference)preference;
					String text = editPreference.getText();

					// Unparseable text, null included, gives 0, and so does a negative number when
					// negatives are not allowed; for example "-5" becomes 0 unless allowNegative
					// is set.
					int value = 0;
					try
					{
						value = Integer.parseInt(text);

						if (!editPreference.allowNegative && value < 0)
						{
							value = 0;
						}
					}
					catch (NumberFormatException e)
					{
						value = 0;
					}

					data.mInt = value;
				}
				else if (preference instanceof EditTextPreference)
				{
					data = new VariantData(2);
					data.mString = ((EditTextPreference)preference).getText();
				}
				else if (preference instanceof ListPreference)
				{
					data = new VariantData(2);
					data.mString = ((ListPreference)preference).getValue();
				}
				else
				{
					// Other leaf types are still tracked and listened to, but with a null initial
					// value.
					data = null;
				}

				preference.setOnPreferenceChangeListener(this);

				preferenceList.add(preference);
				initialValues.add(data);
			}
		}

		// Keys in the hidePreferences array are removed from the screen; this runs at the end of
		// every group's walk, nested ones included, and removed preferences stay in
		// preferenceList.
		String[] hideKeys = getActivity().getResources().getStringArray(R.array.hidePreferences);
		for (String hideKey : hideKeys)
		{
			Preference hidePreference = group.findPreference(hideKey);
			if (hidePreference != null)
			{
				getPreferenceScreen().removePreference(hidePreference);
			}
		}
	}
	public final void applyNativeValues()
	{
		// Edits not yet committed are discarded before the widgets are reloaded.
		pendingChanges.clear();

		int count = preferenceList.size();
		if (count > 0)
		{
			String[] keys = new String[count];
			int[] types = new int[count];

			for (int i = 0; i < count; ++i)
			{
				Preference preference = (Preference)preferenceList.get(i);
				String key = preference.getKey();

				keys[i] = key;
				// -1 is passed as the type for every key.
				types[i] = -1;
			}

			// The loop below reads one entry per key in key order, so a non-null result must have
			// at least count entries; a null result leaves the widgets unchanged.
			VariantData[] values = nativeGetPreferenceValues(keys, types);

			nativeValues = values;
			if (nativeValues != null)
			{
				if (initialNativeValues == null)
				{
					// Only the first successful load sets the baseline; later loads keep comparing
					// against it.
					initialNativeValues = nativeValues;
				}

				for (int i = 0; i < count; ++i)
				{
					VariantData value = nativeValues[i];
					if (value != null)
					{
						Preference preference = (Preference)preferenceList.get(i);

						if (preference instanceof TwoStatePreference)
						{
							// An invalid value unchecks the switch rather than leaving it as it
							// was.
							boolean boolValueSet = value.isValid() && value.getBoolean();

							((TwoStatePreference)preference).setChecked(boolValueSet);
						}
						else if (preference instanceof SeekBarPreference)
						{
							((SeekBarPreference)preference).setCurrentValue((float)value.getFloat());
						}
						else if (preference instanceof NumberEditPreference)
						{
							NumberEditPreference numberPref = (NumberEditPreference)preference;

							int intValueSet = value.getInteger();
							// Same negative clamp as in collectPreferences.
							if (!numberPref.allowNegative && intValueSet < 0)
							{
								intValueSet = 0;
							}

							numberPref.setText(Integer.toString(intValueSet));
						}
						else if (preference instanceof EditTextPreference)
						{
							String stringValueSet = value.getString();

							((EditTextPreference)preference).setText(stringValueSet);
							PreferenceSettingsFragment.updateSummary(preference, stringValueSet);
						}
						else if (preference instanceof ListPreference)
						{
							ListPreference castPref = (ListPreference)preference;

							String stringValueSet;
							// Integers are shown as decimal strings and strings are used as they
							// are; any other type selects the first entry value.
							switch (value.mType)
							{
								case 0:
									stringValueSet = Integer.toString(value.getInteger());
									break;
								case 2:
									stringValueSet = value.getString();
									break;
								default:
									stringValueSet = (String)castPref.getEntryValues()[0];
									break;
							}

							castPref.setValue(stringValueSet);
							PreferenceSettingsFragment.updateSummary(preference, stringValueSet);
						}
					}
				}
			}
		}
	}
	public final void commitPendingChanges()
	{
		// With nothing pending, native code is not called.
		if (!pendingChanges.isEmpty())
		{
			boolean persistentKeyChanged = false;
			int i = 0;
			int count = preferenceList.size();
			for (; i < count; ++i)
			{
				Preference preference = (Preference)preferenceList.get(i);
				String key = preference.getKey();
				if (persistentKeys.contains(key) && pendingChanges.containsKey(key))
				{
					// Indexes initialNativeValues by the preferenceList position; a missing
					// baseline counts as a change, and the first differing persistent key ends the
					// scan.
					VariantData initialValue = initialNativeValues[i];
					if (initialValue == null ||
						!initialValue.equals(pendingChanges.get(key)))
					{
						persistentKeyChanged = true;
						break;
					}
				}
			}

			// Sends every pending key and value together with whether any persistent key differs
			// from its baseline.
			nativeSetPreferenceValues(
				(String[])pendingChanges.keySet().toArray(new String[0]),
				(VariantData[])pendingChanges.values().toArray(new VariantData[0]),
				persistentKeyChanged);
		}

		// Cleared after the commit so a later stop or hide does not resend the same edits.
		pendingChanges.clear();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both persistent-key arrays are merged into one list.
		String[] persistentKeysArray = getActivity().getResources().getStringArray(R.array.persistentKeys);
		String[] persistentKeysArrayInternal = getActivity().getResources().getStringArray(R.array.persistentKeysInternal);

		persistentKeys = new ArrayList(Arrays.asList(persistentKeysArray));
		persistentKeys.addAll(Arrays.asList(persistentKeysArrayInternal));

		pendingChanges = new ArrayMap();

		if (preferencesResId != 0)
		{
			if (overridePreferencesResId != 0)
			{
				// With an override resource, the base resource's top-level items are saved and
				// removed, the override is inflated, and the saved items are added back after the
				// override's own items.
				addPreferencesFromResource(preferencesResId);

				PreferenceGroup groupToFilter = getPreferenceScreen();

				ArrayList preferences = new ArrayList(groupToFilter.getPreferenceCount());
				for (int i = 0; i < groupToFilter.getPreferenceCount(); ++i)
				{
					preferences.add(groupToFilter.getPreference(i));
				}

				groupToFilter.removeAll();

				addPreferencesFromResource(overridePreferencesResId);

				PreferenceGroup groupFiltered = getPreferenceScreen();
				for (int i = 0; i < preferences.size(); ++i)
				{
					groupFiltered.addPreference((Preference)preferences.get(i));
				}
			}
			else
			{
				addPreferencesFromResource(preferencesResId);
			}

			// Collection runs once, after the final screen is assembled.
			collectPreferences(null);
		}

		localePreferenceKey = getActivity().getResources().getString(R.string.localePreferenceKey);
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{
		VariantData data;

		if (preference instanceof ListPreference && newValue instanceof String)
		{
			String maybeNumber = (String)newValue;
			// A list value that NUMERIC_PATTERN matches is parsed in base 10 and stored as an
			// integer instead of a string.
			if (!maybeNumber.isEmpty() && FileSizeFormatter.NUMERIC_PATTERN.matcher(maybeNumber).matches())
			{
				newValue = Integer.parseInt(maybeNumber, 10);
			}
		}

		if (newValue instanceof Boolean)
		{
			data = new VariantData(0);
			data.mInt = (Boolean)newValue ? 1 : 0;
		}
		else if (newValue instanceof Integer)
		{
			data = new VariantData(0);
			data.mInt = (Integer)newValue;
		}
		else if (newValue instanceof Float)
		{
			data = new VariantData(1);
			data.mFloat = (Float)newValue;
		}
		else if (newValue instanceof String)
		{
			data = new VariantData(2);
			data.mString = (String)newValue;

			// getActivity returns null once the fragment is detached, and then the key-specific
			// side effects below are skipped.
			final HostActivity activity = (HostActivity)getActivity();
			if (activity != null)
			{
				if (preference.getKey().equals(localePreferenceKey))
				{
					// The locale is applied at once, and the chosen entry's display text becomes
					// the summary pattern so the updateSummary call at the end shows it.
					activity.setCurrentLocale(data.getString());

					if (preference instanceof ListPreference)
					{
						ListPreference listPreference = (ListPreference)preference;
						int index = listPreference.findIndexOfValue(data.getString());
						if (index >= 0 && index < listPreference.getEntries().length)
						{
							CharSequence entry = listPreference.getEntries()[index];

							Bundle extras = preference.getExtras();
							extras.putString("manual_summary", (String)entry);
						}
					}

					if (data.getString().equals("in"))
					{
						// Only the value sent to native code changes from "in" to "id"; the locale
						// already set on the activity keeps "in".
						data.mString = "id";
					}
				}
				else if (preference.getKey().equals("CommandLineText") &&
					newValue.equals("feralinternal harmfulinternalfeatures") &&
					FeralGameActivityInterface.nativeAllowHarmfulFeatures())
				{
					// A boolean in default shared preferences is set true only for exactly this
					// command-line text when native code allows it, and false for any other
					// command-line text.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					prefs.edit()
						.putBoolean("feralinternal harmfulinternalfeatures", true)
						.apply();
				}
				else if (preference.getKey().equals("CommandLineText"))
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					prefs.edit()
						.putBoolean("feralinternal harmfulinternalfeatures", false)
						.apply();
				}
			}
		}
		else
		{
			data = null;
		}

		if (data != null)
		{
			boolean changed = false;

			int count = preferenceList.size();
			// Without a key or loaded native values, changed stays false and the edit is removed
			// from pendingChanges.
			if (count > 0 &&
				preference.hasKey() &&
				nativeValues != null)
			{
				for (int i = 0; i < count; ++i)
				{
					VariantData valueInEffect = nativeValues[i];
					Preference currentPreference = (Preference)preferenceList.get(i);
					if (valueInEffect != null &&
						currentPreference.getKey().equals(preference.getKey()))
					{
						// Compares against the native value when it is valid, otherwise against
						// the value collected at creation; the first preference with a matching
						// key decides.
						changed = valueInEffect.isValid() ?
							!valueInEffect.equals(newValue) :
							!((VariantData)initialValues.get(i)).equals(newValue);

						break;
					}
				}
			}

			if (changed)
			{
				// Only differing edits are queued, so returning to the loaded value drops the
				// pending entry.
				pendingChanges.put(preference.getKey(), data);
			}
			else
			{
				pendingChanges.remove(preference.getKey());
			}
		}
		else
		{
			pendingChanges.remove(preference.getKey());
		}

		// The summary is refreshed for every change, and returning true lets the preference store
		// the new value.
		PreferenceSettingsFragment.updateSummary(preference, newValue);
		return true;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// Fragments without a preferences resource never load or commit native values.
		if (preferencesResId != 0)
		{
			applyNativeValues();
		}
	}
	@Override
	public final void onStop()
	{
		if (preferencesResId != 0)
		{
			// Pending edits are committed before the superclass stops.
			commitPendingChanges();
		}

		super.onStop();
	}
	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// Loading and committing follow visibility only while the fragment is resumed and has
		// preferences; onStart and onStop cover the rest.
		if (isResumed() && preferencesResId != 0)
		{
			if (isVisibleToUser)
			{
				applyNativeValues();
			}
			else
			{
				commitPendingChanges();
			}
		}
	}

	/**
	 * The argument is unused; this builds the same fragment as the no-argument constructor.
	 */
	public PreferenceSettingsFragment(int ignored)
	{
		super();
	}
}
