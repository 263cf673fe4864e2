/*
 * Shows one overlay tab as an always-expanded list of headers and entries beside a content area
 * holding the selected entry's preferences page. Entries are added through addEntry. onCreateView
 * turns them into adapter groups and children and creates a PreferenceSettingsFragment for each
 * non-header entry. Selections come from list clicks, sendCommand, onResume or a replay in
 * onCreateView. Each goes through selectEntry, which swaps the chosen page into the content area.
 * setUserVisibleHint passes the overlay's visibility on to the page on screen.
 */
package com.belrebex.framework.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.belrebex.framework.R;

import java.util.ArrayList;

public class TabListFragment extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
{

	public OverlayFragment overlay;
	public int                titleResId;
	public ExpandableListView listView;
	/**
	 * Raw list of TabEntry; the ENTRY_ID value of each list row is an index into it.
	 */
	public final ArrayList entries;
	/**
	 * Index into entries, or -1 before any selection.
	 */
	public       int            selectedEntry;

	public TabListFragment()
	{
		super();
		entries = new ArrayList();
		selectedEntry = -1;
	}

	public final void addEntry(int preferencesResId, int overridePreferencesResId, int entryTitleResId, String searchKey)
	{
		ArrayList entryList = entries;
		// The first call also inserts a header that reuses the entry's title. So addEntry(p, 0, T,
		// "k") on an empty list gives [header T, entry T], and real entries start at index 1.
		if ( entryList.isEmpty() )
		{
			TabEntry header = new TabEntry();
			header.header = true;
			header.titleResId = entryTitleResId;
			header.preferencesResId = 0;
			header.overridePreferencesResId = 0;
			header.searchKey = null;
			header.childFragment = null;
			entryList.add( header );
		}

		TabEntry newEntry = new TabEntry();
		newEntry.titleResId = entryTitleResId;
		newEntry.preferencesResId = preferencesResId;
		newEntry.overridePreferencesResId = overridePreferencesResId;
		newEntry.searchKey = searchKey;
		newEntry.childFragment = null;
		entryList.add( newEntry );
	}

	public final void selectEntry(int index)
	{
		// Reselecting the current index, or passing a negative or too-large one, does nothing.
		if ( selectedEntry != index && index >= 0 )
		{
			ArrayList entryList = entries;
			if ( index < entryList.size() )
			{
				// Stored before the page is resolved, so a selection made before onCreateView,
				// when no childFragment exists yet, is kept and replayed there.
				selectedEntry = index;
				TabEntry entry = (TabEntry) entryList.get( index );
				if ( entry != null )
				{
					PreferenceSettingsFragment child = entry.childFragment;
					// A header has no page of its own, so show the entry that follows it
					if ( child == null )
					{
						boolean isHeader = entry.header;
						if ( isHeader && index + 1 < entryList.size() )
						{
							// The pre-increment moves the stored selection to the following row:
							// selectEntry(0) on [header, entry] ends with selectedEntry 1.
							entry = (TabEntry) entryList.get( ++selectedEntry );
							if ( entry != null && !entry.header )
							{
								child = entry.childFragment;
							}
						}
					}

					if ( child != null )
					{
						getChildFragmentManager().beginTransaction()
						                                    .setCustomAnimations( android.R.animator.fade_in, android.R.animator.fade_out )
						                                    .replace( R.id.tabContent, child )
						                                    .commit();
						getActivity().runOnUiThread( new DeferredAction( this, 4 ) );
					}
				}
			}
		}
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Converts group/child coordinates to the flat row index so the row's map, and its
		// ENTRY_ID, can be read.
		long packedPos = ExpandableListView.getPackedPositionForChild( groupPosition, childPosition );
		long flatPos = listView.getFlatListPosition( packedPos );
		Object item = listView.getItemAtPosition( (int) flatPos );
		if ( item instanceof ArrayMap )
		{
			ArrayMap map = (ArrayMap) item;
			selectEntry( ( (Integer) map.get( "ENTRY_ID" ) ).intValue() );
		}

		// Always consumes the click.
		return true;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ArrayList groupData = new ArrayList();
		ArrayList childData = new ArrayList();
		String[] keys = {"TITLE"};
		int[] uiViews = new int[]{android.R.id.text1};

		ArrayList childrenList = null;
		ArrayList entryList = entries;
		int entryCount = entryList.size();

		// Each header opens a new group with its own children list, and the non-headers after it
		// join that group. Non-headers before any header get a page but no row.
		for ( int i = 0; i < entryCount; i++ )
		{
			TabEntry entry = (TabEntry) entryList.get( i );
			ArrayMap itemMap = new ArrayMap( 2 );
			itemMap.put( "TITLE", getActivity().getString( entry.titleResId ) );
			itemMap.put( "ENTRY_ID", i );
			if ( entry.header )
			{
				groupData.add( itemMap );
				childrenList = new ArrayList();
				childData.add( childrenList );
			}
			else
			{
				// A fresh page is created each time the view is rebuilt, replacing any earlier one
				// on the entry.
				PreferenceSettingsFragment fragment = new PreferenceSettingsFragment( 0 );
				fragment.preferencesResId = entry.preferencesResId;
				int overrideId = entry.overridePreferencesResId;
				if ( overrideId != 0 )
				{
					fragment.overridePreferencesResId = overrideId;
				}

				entry.childFragment = fragment;
				if ( childrenList != null )
				{
					childrenList.add( itemMap );
				}
			}
		}


		View view = inflater.inflate( R.layout.fragment_tab_list, container, false );
		listView = view.findViewById( R.id.tabList );
		listView.setGroupIndicator( null );

		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter( getActivity(), groupData, R.layout.tab_list_group, keys, uiViews, childData, R.layout.tab_list_child, keys, uiViews );
		listView.setAdapter( adapter );
		listView.setOnGroupClickListener( this );
		listView.setOnChildClickListener( this );
		// Every group is expanded once; onGroupClick consumes group taps, so the groups stay
		// expanded.
		for ( int g = 0; g < adapter.getGroupCount(); g++ )
		{
			listView.expandGroup( g );
		}

		// Reset to -1 so selectEntry's same-index check passes and the recorded selection is shown
		// now that pages exist.
		if ( selectedEntry != -1 && !entryList.isEmpty() )
		{
			int selected = selectedEntry;
			selectedEntry = -1;
			selectEntry( selected );
		}

		return view;
	}

	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		return true;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// With nothing selected, select index 0; being a header, it advances to the first real
		// entry.
		if ( selectedEntry == -1 )
		{
			ArrayList entryList = this.entries;
			if ( !entryList.isEmpty() )
			{
				selectEntry( 0 );
			}
		}
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint( isVisibleToUser );
		if ( isResumed() )
		{
			int selected = selectedEntry;
			// Index 0 is the header row and has no page, so only positive indices are forwarded.
			if ( selected > 0 )
			{
				ArrayList entryList = entries;
				if ( selected < entryList.size() )
				{
					PreferenceSettingsFragment fragment = ( (TabEntry) entryList.get( selectedEntry ) ).childFragment;
					if ( fragment != null )
					{
						fragment.setUserVisibleHint( isVisibleToUser );
					}

				}
			}
		}
	}
}
