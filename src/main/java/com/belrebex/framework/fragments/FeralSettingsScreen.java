/*
 * Shows settings from preference XML resources while the values themselves live in native code. On
 * start it lists every leaf preference, fetches their values from native code by key and writes
 * them into the widgets. Each edit passes through onPreferenceChange, which turns it into a
 * VariantData and queues it only if it differs from the loaded value. On stop, or when the
 * fragment is hidden while resumed, all queued values go to native code in one call, flagged when
 * any key needs a restart. m_preferenceList and m_currentValues share indexes.
 */
package com.belrebex.framework.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.BuildInfoPreference;
import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;
import com.belrebex.framework.layoutComponents.NumberEditPreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.hitmanbloodmoney_android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class FeralSettingsScreen extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
	/**
	 * Key of the language preference, whose changes also set the activity's locale.
	 */
	public String m_localeKey = null;
	/**
	 * Resource ids must be set before onCreate; 0 means none, and then loading and saving are
	 * skipped.
	 */
	public int m_preferencesRes = 0;
	public int m_extraPreferencesRes = 0;

	/**
	 * Edits waiting to be saved, keyed by preference key; a later edit of the same key replaces
	 * the earlier one.
	 */
	public ArrayMap<String, Utilities.VariantData> m_pendingValues = null;
	public ArrayList<String> m_restartRequiredKeys = null;
	public ArrayList<Preference> m_preferenceList = null;
	public Utilities.VariantData[] m_currentValues = null; // should match m_preferenceList 1:1

	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Restart-required keys are the framework's standard list followed by the game's own list.
		String[] standard = getActivity().getResources().getStringArray( R.array.standard_settings_restart_required );
		String[] additional = getActivity().getResources().getStringArray( R.array.settings_restart_required );
		m_restartRequiredKeys = new ArrayList<String>( Arrays.asList( standard ) );
		m_restartRequiredKeys.addAll( Arrays.asList( additional ) );
		m_restartRequiredKeys.toString();

		m_pendingValues = new ArrayMap<String, Utilities.VariantData>();

		int preferencesRes = m_preferencesRes;
		if( preferencesRes != 0 )
		{
			int extraRes = m_extraPreferencesRes;

			addPreferencesFromResource( preferencesRes );

			// Load the extra resource first, then append the preferences of the main one after it
			if( extraRes != 0 )
			{
				// The main resource's top-level items are taken off the screen, the extra resource
				// is inflated into the emptied screen, and the saved items are added back after
				// it: main [A, B] with extra [X] becomes [X, A, B].
				PreferenceGroup preferenceScreen = getPreferenceScreen();
				ArrayList<Preference> preserveList = new ArrayList<Preference>( preferenceScreen.getPreferenceCount() );

				for( int i = 0; i < preferenceScreen.getPreferenceCount(); ++i )
				{
					Preference preference = preferenceScreen.getPreference( i );
					preserveList.add( preference );
				}
				preferenceScreen.removeAll();
				addPreferencesFromResource( m_extraPreferencesRes );
				preferenceScreen = getPreferenceScreen();
				for( int i = 0; i < preserveList.size(); ++i )
				{
					Preference preference = preserveList.get( i );
					preferenceScreen.addPreference( preference );
				}
			}

			// Runs only after the layout is final, so the list follows the displayed order.
			collectPreferences( null );
		}

		m_localeKey = getActivity().getResources().getString( R.string.PreferenceLanguage );
	}

	@Override
	public final void setUserVisibleHint( boolean isVisibleToUser )
	{
		super.setUserVisibleHint( isVisibleToUser );
		// Before the fragment resumes, onStart and onStop handle loading and saving, so visibility
		// changes are ignored here, as they are for a fragment without preferences.
		if( isResumed() && m_preferencesRes != 0 )
		{
			// Showing reloads the native values into the widgets, and hiding saves any queued
			// edits.
			if( isVisibleToUser )
			{
				loadPreferenceValues();
			}
			else
			{
				saveChangedValues();
			}
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		if( m_preferencesRes != 0 )
		{
			loadPreferenceValues();
		}
	}

	@Override
	public final void onStop()
	{
		// Queued edits are saved before the superclass stops the fragment.
		if( m_preferencesRes != 0 )
		{
			saveChangedValues();
		}

		super.onStop();
	}

	/**
	 * Walks the preference tree depth first; a null group starts a new list from the root screen.
	 * Nested PreferenceScreen items are not entered, so their children are neither loaded nor
	 * saved.
	 */
	public final void collectPreferences( PreferenceGroup preferenceGroup )
	{
		if( preferenceGroup == null )
		{
			m_preferenceList = new ArrayList<Preference>();
			preferenceGroup = getPreferenceScreen();
		}

		int count = preferenceGroup.getPreferenceCount();
		for( int i = 0; i < count; ++i )
		{
			Preference preference = preferenceGroup.getPreference( i );

			if( preference instanceof PreferenceGroup )
			{
				boolean useCategory = true;

				if( preference instanceof HideablePreferenceCategory )
				{
					if( ((HideablePreferenceCategory)preference).m_hidden )
					{
						getPreferenceScreen().removePreference( preference );
						// Removing an item moves the next one into index i, so both i and count
						// step back: with count 3 and index 1 removed, index 1 is visited again
						// with count 2.
						--i;
						--count;
						useCategory = false;
					}
				}

				if( !(preference instanceof PreferenceScreen) && useCategory )
				{
					collectPreferences( (PreferenceGroup)preference );
				}
			}
			else
			{
				final String summary = (String)preference.getSummary();
				if( summary != null && !summary.isEmpty() )
				{
					// Single line breaks become blank lines before the activity fills in
					// templates.
					String combined = summary.replace( "\n", "\n\n" );

					final String replacedTemplates = ((FeralGameActivity)getActivity()).replaceString( combined );
					preference.setSummary( replacedTemplates );

					boolean useAsFormatString = replacedTemplates.contains( "%s" );

					if( preference instanceof EditTextPreference )
					{
						useAsFormatString = replacedTemplates.contains( "%s" );
					}
					else if( preference instanceof ListPreference )
					{
						final ListPreference listPreference = (ListPreference)preference;
						CharSequence entry = listPreference.getEntry();
						// A list preference keeps its summary as a template only when the text
						// equals the entry now selected.
						useAsFormatString = entry != null && replacedTemplates.contentEquals( entry );
					}

					if( useAsFormatString )
					{
						// Stored under manual_summary for updateSummary to format with the value.
						preference.getExtras().putString( "manual_summary", replacedTemplates );
					}
				}

				// Build info items get no change listener and no slot in the list, so no value is
				// loaded or saved for them.
				if( !(preference instanceof BuildInfoPreference) )
				{
					preference.setOnPreferenceChangeListener( this );
					m_preferenceList.add( preference );
				}
			}
		}
	}

	/**
	 * Drops any unsaved edits first. Native code is asked for every key with type -1 and returns
	 * an array in the same order; a null entry leaves that widget as it is.
	 */
	public final void loadPreferenceValues()
	{
		m_pendingValues.clear();

		int preferenceCount = m_preferenceList.size();
		if( preferenceCount > 0 )
		{
			String[] keys = new String[preferenceCount];
			int[] types = new int[preferenceCount];

			for( int i = 0; i < preferenceCount; ++i )
			{
				keys[i] = m_preferenceList.get( i ).getKey();
				types[i] = -1;
			}

			m_currentValues = nativeGetPreferenceValues( keys, types );

			if( m_currentValues != null )
			{
				for( int i = 0; i < preferenceCount; ++i )
				{
					Utilities.VariantData variant = m_currentValues[i];
					if( variant != null )
					{
						Preference preference = m_preferenceList.get( i );

						preference.getKey();
						variant.toString();

						if( preference instanceof TwoStatePreference )
						{
							TwoStatePreference twoStatePreference = (TwoStatePreference)preference;

							// An invalid variant leaves the switch unchecked.
							final boolean checked = variant.isValid() && variant.getBoolean();
							twoStatePreference.setChecked( checked );
						}
						else if( preference instanceof SeekBarPreference )
						{
							final SeekBarPreference seekBarPreference = (SeekBarPreference)preference;

							seekBarPreference.setValue( (float)variant.getFloat() );
						}
						else if( preference instanceof NumberEditPreference )
						{
							final NumberEditPreference numberEditPreference = (NumberEditPreference)preference;
							int number = variant.getInteger();

							// Negative numbers show as 0 unless the preference allows them: -5
							// becomes "0".
							if( !numberEditPreference.m_allowNegative && number < 0 )
							{
								number = 0;
							}

							numberEditPreference.setText( Integer.toString( number ) );
						}
						else if( preference instanceof EditTextPreference )
						{
							final EditTextPreference editTextPreference = (EditTextPreference)preference;
							final String string = variant.getString();

							editTextPreference.setText( string );

							updateSummary( preference, string );
						}
						else if( preference instanceof ListPreference )
						{
							final ListPreference listPreference = (ListPreference)preference;
							String value = null;

							// Type 0 is an integer shown as its decimal text, for example 2 as
							// "2", and type 2 is a string. Any other type falls back to the first
							// entry value.
							switch( variant.mType )
							{
								case 0:
									value = Integer.toString( variant.getInteger() );
									break;
								case 2:
									value = variant.getString();
									break;
								default:
									value = (String)listPreference.getEntryValues()[0];
							}

							listPreference.setValue( value );

							updateSummary( preference, value );
						}
					}
					else
					{
						String key = keys[i];
					}
				}
			}
		}
	}

	/**
	 * ArrayMap returns keys and values in the same index order, so the two arrays line up. The
	 * restart flag is set when any queued key is on the list: with B restart-required, {A, B}
	 * gives true. The queue is cleared even when nothing was sent.
	 */
	public final void saveChangedValues()
	{
		if( m_pendingValues.size() > 0 )
		{
			m_pendingValues.size();

			Set<String> keys = m_pendingValues.keySet();

			boolean restartRequied = false;

			for( String key : keys )
			{
				if( m_restartRequiredKeys.contains( key ) )
				{
					restartRequied = true;
					break;
				}
			}

			nativeSetPreferenceValues( keys.toArray( new String[0] ), m_pendingValues.values().toArray( new Utilities.VariantData[0] ), restartRequied );
		}

		m_pendingValues.clear();
	}

	@Override
	public final boolean onPreferenceChange( Preference preference, Object newValue )
	{
		// The summary is formatted with the raw value before any conversion.
		updateSummary( preference, newValue );

		// A list value matching Utilities.integerPattern is stored as an integer, so "3" becomes
		// 3, while "low" stays a string.
		if( preference instanceof ListPreference && newValue instanceof String )
		{
			String text = (String)newValue;
			if( !text.isEmpty() )
			{
				if( Utilities.integerPattern.matcher( text ).matches() )
				{
					int toSave = Integer.parseInt( text, 10 );
					newValue = toSave;
				}
			}
		}

		final Utilities.VariantData variant;
		// Type codes agree with loadPreferenceValues: booleans and integers use type 0, with true
		// as 1 and false as 0; floats use type 1 and strings type 2.
		if( newValue instanceof Boolean )
		{
			variant = new Utilities.VariantData( 0 );
			variant.mInt = ( (Boolean)newValue ) ? 1 : 0;
		}
		else if( newValue instanceof Integer )
		{
			variant = new Utilities.VariantData( 0 );
			variant.mInt = (Integer)newValue;
		}
		else if( newValue instanceof Float )
		{
			variant = new Utilities.VariantData( 1 );
			variant.mFloat = (Float)newValue;
		}
		else if( newValue instanceof String )
		{
			variant =  new Utilities.VariantData( 2 );
			variant.mString = (String)newValue;

			// Hook for locale preference
			FeralGameActivity feralGameActivity = (FeralGameActivity)getActivity();
			if( feralGameActivity != null )
			{
				// Any other "CommandLineText" value resets both internal flags to false.
				if( preference.getKey().equals( m_localeKey ) )
				{
					// Changing the language preference also switches the activity's locale right
					// away.
					feralGameActivity.setCurrentLocale( variant.getString() );
				}
				else if( preference.getKey().equals( "CommandLineText" ) && newValue.equals( "feralinternal" ) )
				{
					PreferenceManager.getDefaultSharedPreferences( feralGameActivity ).edit().
							putBoolean( "feralinternal", true ).apply();
				}
				else if( preference.getKey().equals( "CommandLineText" ) && newValue.equals( "feralinternal harmfulinternalfeatures" ) )
				{
					PreferenceManager.getDefaultSharedPreferences( feralGameActivity ).edit().
							putBoolean( "feralinternal harmfulinternalfeatures", true ).apply();
				}
				else if( preference.getKey().equals( "CommandLineText" ) )
				{
					PreferenceManager.getDefaultSharedPreferences( feralGameActivity ).edit().
							putBoolean( "feralinternal", false ).apply();
					PreferenceManager.getDefaultSharedPreferences( feralGameActivity ).edit().
							putBoolean( "feralinternal harmfulinternalfeatures", false ).apply();
				}
			}
		}
		else
		{
			variant = null;
		}

		// An edit is queued only when its key is found among the loaded values and the loaded
		// value is not equal to the new one. Editing a setting back to its loaded value therefore
		// removes the queued entry, and so does a key that was never loaded.
		if( variant != null )
		{
			boolean wasChanged = false;

			int preferenceCount = m_preferenceList.size();
			if( preferenceCount > 0 && preference.hasKey() )
			{
				if( m_currentValues != null )
				{
					for( int i = 0; i < preferenceCount; ++i )
					{
						Utilities.VariantData data = m_currentValues[i];

						if( data != null )
						{
							Preference currentPreference = m_preferenceList.get( i );

							if( currentPreference.getKey().equals( preference.getKey() ) )
							{
								wasChanged = !data.equals( newValue );
								break;
							}
						}
					}
				}
			}

			if( wasChanged )
			{
				preference.getKey();
				variant.toString();
				m_pendingValues.put( preference.getKey(), variant );
			}
			else
			{
				m_pendingValues.remove( preference.getKey() );
			}
		}
		else
		{
			m_pendingValues.remove( preference.getKey() );
		}

		// Returning true lets the widget keep the new value.
		return true;
	}

	/**
	 * Formats only preferences that stored a manual_summary, with null shown as an empty string:
	 * "Volume: %s" with 5 becomes "Volume: 5".
	 */
	public static void updateSummary( Preference preference, Object value )
	{
		Bundle extras = preference.getExtras();

		if( extras.containsKey( "manual_summary" ) )
		{
			Object argument = "";

			if( value != null )
			{
				argument = value;
			}

			preference.setSummary( String.format( extras.getString( "manual_summary" ), argument ) );
		}
	}

	/**
	 * Returns one value for each key in the same order, with null where native code has no value.
	 */
	private static native Utilities.VariantData[] nativeGetPreferenceValues( String[] keys, int[] types );

	private static native void nativeSetPreferenceValues( String[] keys, Utilities.VariantData[] variants, boolean restartRequied );
}
