/*
 * Hosts a tabbed overlay in a dialog that slides in horizontally from the left edge, with each tab
 * a child fragment kept in m_tabs under an integer key. Open, close and drag requests are posted
 * to the UI thread, and a horizontal position becomes the view's translation and the background's
 * fade. A showTab call that arrives before onStart only records the tab and the open request, and
 * onStart replays it. hideOverlay and showOverlay switch the dialog window, its focus flags and
 * the current tab's visibility hint, and tell the listener about each change.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.OpenRunnable;
import com.belrebex.hitmanbloodmoney_android.R;
import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;

@KeepName
public class FeralOverlay extends FeralBaseFragment implements View.OnClickListener, DialogInterface.OnKeyListener
{
	public static final int DEFAULT_KEY = 0;

	public View m_overlayView = null;
	public ColorDrawable m_backgroundDrawable = null;
	public Dialog m_dialog = null;
	public FeralGameActivity m_activity = null;
	public OverlayListener m_overlayListener = null;

	/**
	 * Key of the tab now in the container, or -1 when none is shown; onStart also sets it to -1 so
	 * that showTab will replace the tab.
	 */
	public int m_currentTab = -1;
	public int m_screenWidth = 0;
	/**
	 * Alpha of the theme's overlay colour, so a fully open overlay fades the background only up to
	 * the colour's own opacity.
	 */
	public int m_baseAlpha = 0;

	/**
	 * Last horizontal position; -1 means none has been reported yet, which makes onStart hide the
	 * dialog.
	 */
	public float m_position = -1.0f;
	public TextView m_titleView = null;

	/**
	 * Set in onStart; until then showTab only records its request in m_overlayOpened and
	 * m_currentTab.
	 */
	public boolean m_started = false;
	public boolean m_dialogShown = false;
	public boolean m_overlayOpened = false;
	/**
	 * Tracks whether showOverlay has run since the last hide, so the listener hears of each change
	 * only once.
	 */
	public boolean m_dialogVisible = false;

	/**
	 * ArrayMap keeps keys ordered by hash code, which for Integer is the value itself, so the
	 * first key used by onCreateView is the smallest: keys {3, 1, 2} open tab 1.
	 */
	public final ArrayMap<Integer, OverlayTab> m_tabs = new ArrayMap<Integer, OverlayTab>();

	public FeralOverlay()
	{
		m_showsDialog = true;
	}

	/**
	 * Posts the open or close animation to the UI thread so callers need not be on it; once
	 * onDetach clears m_activity the request is dropped.
	 */
	@Keep
	public void animateOpen( boolean open )
	{
		if ( m_activity != null )
		{
			m_activity.runOnUiThread( new OpenRunnable( this, 2, open ) );
		}
	}

	@Keep
	public void animatePosition( float position )
	{
		if ( m_activity != null )
		{
			m_activity.runOnUiThread( new PositionRunnable( this, position ) );
		}
	}

	/**
	 * Snaps to open when the drag ends at least half the screen width across, using integer
	 * division: with width 1080, position 540 opens and 539.5 closes. With no view yet it resets
	 * the position to 0, so the next layout starts closed.
	 */
	@Keep
	public void animatePositionEnd( float position )
	{
		if ( m_overlayView != null )
		{
			animateOpen( position >= m_screenWidth/2 );
		}
		else
		{
			m_position = 0.0f;
		}
	}

	/**
	 * Shows the dialog at most once per instance, and only after the activity reports itself
	 * started.
	 */
	public final void showWhenReady()
	{
		if ( !m_dialogShown && m_activity != null && m_activity.started )
		{
			show( m_activity.getFragmentManager(), "overlay");
			m_dialogShown = true;
		}
	}

	@Override
	public final void onAttach( Context context )
	{
		super.onAttach( context );
		// The cast throws a ClassCastException if the host activity is not a FeralGameActivity.
		m_activity = (FeralGameActivity)getActivity();
	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		m_activity = null;
	}

	/**
	 * Builds the dialog only on the first call and returns the same one after that. The background
	 * starts fully transparent, and onCreateView later sets its alpha from the position.
	 */
	@SuppressWarnings( "deprecation" )
	@NonNull
	@Override
	public final Dialog onCreateDialog( Bundle savedInstanceState )
	{
		final FeralGameActivity context = m_activity;

		if (m_dialog == null)
		{
			m_dialog = new Dialog( context, R.style.feralAppTheme );

			Resources resources = getResources();
			int bg = 0;
			// The getColor overload that takes a Theme exists only from API 23, so older devices
			// use the deprecated one.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				bg = resources.getColor( R.color.feralOverlayBg, null );
			}
			else
			{
				bg = resources.getColor( R.color.feralOverlayBg );
			}

			m_backgroundDrawable = new ColorDrawable(bg);
			m_backgroundDrawable.setAlpha( 0 );
			m_baseAlpha = Color.alpha( bg );
			Window window = m_dialog.getWindow();
			if ( window != null )
			{
				window.setBackgroundDrawable( m_backgroundDrawable );
			}

			// Lets onKey turn the Back key into the close animation.
			m_dialog.setOnKeyListener( this );

			// Retrieve screen size
			{
				Point size = new Point();
				m_dialog.getWindow().getWindowManager().getDefaultDisplay().getSize( size );
				// The screen width is the overlay's full travel distance and the divisor for the
				// fade.
				m_screenWidth = size.x;
			}

		}

		return m_dialog;
	}

	@Nullable
	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		m_overlayView = inflater.inflate( R.layout.fragment_feral_overlay, container, false );
		m_titleView = m_overlayView.findViewById( R.id.textTitle );

		View closeButton = m_overlayView.findViewById( R.id.btnClose );
		closeButton.setOnClickListener( this );

		// The first tab is placed only on a fresh creation; when state is restored, the child
		// fragment manager brings back the tab it had.
		if ( savedInstanceState == null && m_tabs.size() > 0 )
		{
			Integer[] keys = m_tabs.keySet().toArray( new Integer[0] );
			Integer key = keys[ 0 ];

			OverlayTab tab = m_tabs.get( key );
			if ( tab != null )
			{
				m_titleView.setText( getResources().getString( tab.m_titleId ) );
				getChildFragmentManager().beginTransaction().replace( R.id.viewContainer, tab ).commit();
				m_currentTab = key;
			}
		}

		// Layout
		float position = Math.max( m_position, 0.0f );
		// Translation is position minus width and alpha is position over width, capped at 1: with
		// width 1000 and position 250, the view sits at -750 and the background gets a quarter of
		// m_baseAlpha. An unset position of -1 is clamped to 0, so the view is fully off screen.
		m_overlayView.setTranslationX( position - m_screenWidth );
		float alpha = Math.min( (position - m_screenWidth + m_screenWidth)/m_screenWidth, 1.0f );

		m_backgroundDrawable.setAlpha( (int)(alpha * m_baseAlpha) );


		return m_overlayView;
	}

	/**
	 * m_dialogVisible is reset so the next showOverlay goes through. A pending tab request is
	 * replayed only after m_currentTab is cleared, so showTab sees a new key and commits the
	 * replacement.
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
		m_started = true;

		m_dialogVisible = false;

		if ( m_position == -1.0f )
		{
			hideOverlay();
		}

		if ( m_overlayOpened && m_currentTab != -1 )
		{
			int currentTab = m_currentTab;
			m_currentTab = -1;
			showTab( currentTab );
		}
	}

	/**
	 * Returns the tab stored under key 1, or null if there is none.
	 */
	public final OverlayTab getDefaultTab()
	{
		return  m_tabs.get( 1 );
	}

	@Keep
	public boolean isOverlayOpened()
	{
		return m_overlayOpened;
	}

	/**
	 * Hides the window without dismissing it, so the fragment and its tabs survive, and makes it
	 * non-focusable so key input goes to the window behind it.
	 */
	public final void hideOverlay()
	{
		m_dialog.hide();

		m_dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );

		OverlayTab currentTab = m_tabs.get( m_currentTab );
		if ( currentTab != null )
		{
			currentTab.setUserVisibleHint( false );
		}

		if ( m_dialogVisible )
		{
			m_dialogVisible = false;

			if (m_overlayListener != null)
			{
				((FeralGameActivity)m_overlayListener).onOverlayUpdated( false );
			}
		}
	}

	public final void showOverlay()
	{
		// Clearing both flags with setFlags(0, mask) undoes the focus change made in hideOverlay.
		if ( !m_dialogVisible )
		{
			m_dialogVisible = true;

			OverlayTab tab = m_tabs.get( m_currentTab );
			if ( tab != null )
			{
				tab.setUserVisibleHint( true );
			}

			getDialog().show();
			Window window = getDialog().getWindow();
			if (window != null)
			{
				window.setFlags( 0, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
			}

			if (m_overlayListener != null)
			{
				((FeralGameActivity)m_overlayListener).onOverlayUpdated( true );
			}
		}
	}

	/**
	 * Before onStart there are no views, since m_titleView is still null, so the request is stored
	 * for onStart to replay.
	 */
	@Keep
	public void showTab( int key )
	{
		if (!m_started )
		{
			m_overlayOpened = true;
			m_currentTab = key;
			return;
		}

		// Choosing the current key again skips the transaction and only reopens the overlay. An
		// unknown key also leaves the tab unchanged, but the overlay still animates open.
		if ( key != m_currentTab )
		{
			final OverlayTab newTab = m_tabs.get( key );
			if ( newTab != null )
			{
				m_titleView.setText( getResources().getString( newTab.m_titleId ) );
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.setCustomAnimations( android.R.animator.fade_in, android.R.animator.fade_out);
				transaction.replace( R.id.viewContainer, newTab);
				transaction.commit();
				m_currentTab = key;
			}
		}

		animateOpen( true );
	}

	/**
	 * Handles only command 200, which switches the tab's overlay to tab 1. If data is a String, it
	 * checks the first entry whose command equals it: with entries "a", "x", "x" and data "x",
	 * entry 1 is checked. The tab must be a CommandTab or the cast throws, and the method returns
	 * null in every case.
	 */
	@Keep
	public Object sendCommand( int tabKey, int command, Object data )
	{
		OverlayTab tab = m_tabs.get( tabKey );
		if ( tab != null )
		{
			CommandTab commandTab = (CommandTab)tab;
			if ( command == 200 )
			{
				commandTab.m_overlay.showTab( 1 );

				if ( data instanceof String )
				{
					String commandString = (String)data;
					ArrayList<TabEntry> entries = commandTab.m_entries;
					int entryCount = entries.size();
					for ( int i = 0; i < entryCount; i++ )
					{
						String entryCommand = entries.get( i ).m_command;
						if ( entryCommand != null && entryCommand.equals( commandString ) )
						{
							commandTab.commandChecked( i );
							break;
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public final void onClick( View view )
	{
		int viewId = view.getId();

		if ( viewId == R.id.btnClose )
		{
			animateOpen( false );
		}
	}

	/**
	 * Consumes Back so the dialog does not cancel itself and closes through the animation instead.
	 * The event's action is not checked, so this runs for key down and key up alike.
	 */
	@Override
	public final boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
	{
		boolean handled = false;

		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			animateOpen( false );
			handled = true;
		}

		return handled;
	}
}
