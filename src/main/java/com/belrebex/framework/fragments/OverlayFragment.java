/*
 * A full-screen dialog that slides in from the left to show tabbed settings lists and keeps the
 * native game layer informed of its visibility. animatePosition posts a PositionUpdateTask to the
 * UI thread. Before onStart that task stores the offset and shows the fragment; after onStart it
 * shows the dialog and applies the offset. Releases and close actions go through animateOpen. Tab
 * requests made before onStart are recorded in opened and currentTab and replayed by onStart.
 * hideDialog and showDialog flip overlayVisible and call nativeOverlayUpdated only when it
 * changes.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belrebex.framework.HostActivity;
import com.belrebex.framework.OverlayOpenRunnable;
import com.belrebex.framework.R;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.fragments.FeralOverlayInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class OverlayFragment extends FeralOverlayInterface implements View.OnClickListener, DialogInterface.OnKeyListener
{
	public HostActivity hostActivity;
	public HostActivity gameActivity;
	public Dialog           dialog;
	public ColorDrawable    backgroundDrawable;
	public TextView         titleView;
	public View    contentView;
	/**
	 * Alpha of the feralOverlayBg colour; the backdrop alpha scales from 0 up to this value as the
	 * panel slides in.
	 */
	public int     maxAlpha;
	public boolean opened;
	public boolean dialogShown;
	public boolean started;
	public boolean overlayVisible;
	public int     screenWidth;
	/**
	 * Drag offset in pixels from the left edge. -1 means no position has arrived yet, which makes
	 * onStart hide the dialog.
	 */
	public float position;
	/**
	 * Maps Integer tab ids to TabListFragment instances; nothing here adds to it.
	 */
	public final ArrayMap       tabs;
	/**
	 * -1 when no tab is on screen.
	 */
	public       int            currentTab;

	public OverlayFragment()
	{
		super();
		setFullScreen( true );
		position = -1.0f;
		tabs = new ArrayMap();
		currentTab = -1;
	}

	@Override
	public final void animatePosition(float position)
	{
		Activity activity = hostActivity;
		if ( activity != null )
		{
			activity.runOnUiThread( new PositionUpdateTask( this, position ) );
		}
	}

	@Override
	public final void animatePositionEnd(float position)
	{
		if ( contentView != null )
		{
			// Snaps at the halfway point: with screenWidth 1000, a release at 600 opens the panel
			// and a release at 400 closes it.
			animateOpen( position >= screenWidth / 2.0f );
		}
		else
		{
			this.position = 0.0f;
		}
	}

	/**
	 * Moves the panel and fades the backdrop together. translationX runs from -screenWidth
	 * (hidden) to 0 (fully in). Requires contentView, backgroundDrawable and screenWidth to be set
	 * first.
	 */
	public final void applyPosition(float translationX)
	{
		contentView.setTranslationX( translationX );
		// Example: screenWidth 1000 and translationX -250 give a fraction of 0.75, so maxAlpha 200
		// becomes 150. The min keeps positive offsets from pushing alpha past maxAlpha.
		float alphaFraction = Math.min( (screenWidth + translationX) / screenWidth, 1.0f );
		backgroundDrawable.setAlpha( (int) (maxAlpha * alphaFraction) );
	}

	@Override
	public final void animateOpen(boolean isOpened)
	{
		Activity activity = hostActivity;
		if ( activity != null )
			activity.runOnUiThread( new OverlayOpenRunnable( this, 2, isOpened ) );
	}

	@Override
	public final boolean isOverlayOpened()
	{
		return opened;
	}

	@Override
	public final void showTab(int id)
	{
		if ( started )
		{
			// Asking for the tab already shown skips the fragment swap but still opens the
			// overlay.
			if ( id != currentTab )
			{
				TabListFragment tab = (TabListFragment) tabs.get( id );
				if ( tab != null )
				{
					titleView.setText( getResources().getString( tab.titleResId ) );
					getChildFragmentManager().beginTransaction()
								.setCustomAnimations( android.R.animator.fade_in, android.R.animator.fade_out )
					                             .replace( R.id.viewContainer, tab )
					                             .commit();
					currentTab = id;
				}
			}

			animateOpen( true );
		}
		else
		{
			// Not started yet, so only record the request for onStart to replay.
			opened = true;
			currentTab = id;
		}
	}

	/**
	 * Acts only on commandId 200. It calls showTab(1) on the tab's overlay and, when data is a
	 * String, selects the first entry of tab tabId whose searchKey equals it. Every path returns
	 * null.
	 */
	@Override
	public final Object sendCommand(int tabId, int commandId, Object data)
	{
		TabListFragment tab = (TabListFragment) tabs.get( tabId );
		if ( tab != null && commandId == 200 )
		{
			tab.overlay.showTab( 1 );
			if ( data instanceof String )
			{
				String keyMatch = (String) data;
				ArrayList entryList = tab.entries;
				int entriesCount = entryList.size();
				for ( int i = 0; i < entriesCount; i++ )
				{
					String searchKey = ((TabEntry) entryList.get( i )).searchKey;
					if ( searchKey != null && searchKey.equals( keyMatch ) )
					{
						tab.selectEntry( i );
						return null;
					}
				}
			}
		}

		return null;
	}

	public final void hideDialog()
	{
		dialog.hide();
		// Keep the hidden dialog window from taking focus or input
		dialog.getWindow().setFlags( 131080, 131080 );
		TabListFragment tab = (TabListFragment) tabs.get( currentTab );
		if ( tab != null )
		{
			tab.setUserVisibleHint( false );
		}

		// Notifies the native side only on a change from visible to hidden, so repeated hides send
		// one update.
		if ( overlayVisible )
		{
			overlayVisible = false;
			if ( gameActivity != null )
			{
				FeralGameActivityInterface.nativeOverlayUpdated( false );
			}
		}
	}

	public final void showDialog()
	{
		if ( !overlayVisible )
		{
			overlayVisible = true;
			TabListFragment tab = (TabListFragment) tabs.get( currentTab );
			if ( tab != null )
			{
				tab.setUserVisibleHint( true );
			}

			getDialog().show();
			Window dialogWindow = getDialog().getWindow();
			if ( dialogWindow != null )
			{
				// Clears the same flag bits that hideDialog set, so the shown window takes focus
				// and input again.
				dialogWindow.setFlags( 0, 131080 );
			}

			if ( gameActivity != null )
			{
				FeralGameActivityInterface.nativeOverlayUpdated( true );
			}
		}
	}

	public final void showIfAttached()
	{
		// dialogShown makes this a one-time show, and it happens only while the host activity
		// reports started.
		if ( !dialogShown )
		{
			HostActivity activity = hostActivity;
			if ( activity != null && activity.started )
			{
				show( activity.getFragmentManager(), "overlay" );
				dialogShown = true;
			}
		}
	}

	@Override
	public final void onAttach(Context context)
	{
		super.onAttach( context );
		// hostActivity also serves as the attached check: the animate methods drop calls while it
		// is null, as after onDetach.
		hostActivity = (HostActivity) getActivity();
	}

	@Override
	public final void onClick(View v)
	{
		if ( v.getId() == R.id.btnClose )
		{
			animateOpen( false );
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		HostActivity context = hostActivity;
		// The dialog is built once and reused on later calls, which keeps the backdrop and width
		// state.
		if ( dialog == null )
		{
			dialog = new Dialog( context, R.style.feralAppTheme );
			Resources resources = getResources();
			int backgroundColor = resources.getColor( R.color.feralOverlayBg, null );
			backgroundDrawable = new ColorDrawable( backgroundColor );
			// Starts fully transparent; applyPosition and the slide animations raise it toward
			// maxAlpha.
			backgroundDrawable.setAlpha( 0 );
			maxAlpha = Color.alpha( backgroundColor );
			Window dialogWindow = dialog.getWindow();
			if ( dialogWindow != null )
			{
				dialogWindow.setBackgroundDrawable( backgroundDrawable );
			}
			dialog.setOnKeyListener( this );

			Point size = new Point();
			dialog.getWindow().getWindowManager().getDefaultDisplay().getSize( size );
			// Display width in pixels, used as the panel's full travel distance.
			screenWidth = size.x;
		}

		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate( R.layout.fragment_feral_overlay, container, false );
		titleView = contentView.findViewById( R.id.textTitle );
		View closeButton = contentView.findViewById( R.id.btnClose );
		closeButton.setOnClickListener( this );
		// On first creation, show the first key in the map. ArrayMap orders keys by hash, and an
		// Integer's hash is its value, so this is the lowest id.
		if ( savedInstanceState == null && !tabs.isEmpty() )
		{
			Iterator iterator = tabs.keySet().iterator();
			int currentId = ( (Integer) iterator.next() ).intValue();
			TabListFragment tab = (TabListFragment) tabs.get( currentId );
			if ( tab != null )
			{
				titleView.setText( getResources().getString( tab.titleResId ) );
				getChildFragmentManager().beginTransaction()
				                             .replace( R.id.viewContainer, tab )
				                             .commit();
				currentTab = currentId;
			}
		}

		float position = this.position;
		// Clamps the -1 marker to 0, so an overlay with no position yet starts at -screenWidth,
		// fully hidden.
		position = Math.max( position, 0.0f );
		applyPosition( -screenWidth + position );
		return contentView;
	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		hostActivity = null;
	}

	@Override
	public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent)
	{
		boolean handled = false;

		// Back closes the overlay with the slide animation and is consumed; other keys return
		// false and pass through.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			animateOpen( false );
			handled = true;
		}
		return handled;
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		started = true;
		// Reset so that the first showDialog after start passes its guard and notifies the native
		// side.
		overlayVisible = false;
		if ( position == -1.0f )
		{
			hideDialog();
		}

		if ( opened && currentTab != -1 )
		{
			int tabToShow = currentTab;
			// Cleared first so showTab sees a different id and performs the swap, instead of only
			// opening the overlay.
			currentTab = -1;
			showTab( tabToShow );
		}
	}
}
