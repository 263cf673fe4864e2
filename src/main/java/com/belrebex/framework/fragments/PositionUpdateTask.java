/*
 * Applies one drag offset to an OverlayFragment on the UI thread. Once the overlay has started, it
 * shows the dialog and moves the panel. Before that, it stores the offset and shows the fragment
 * so onCreateView applies it. Offsets that arrive before start, after the fragment was already
 * shown, are dropped.
 */
package com.belrebex.framework.fragments;

public final class PositionUpdateTask implements Runnable
{
	public final OverlayFragment overlay;
	public final float          position;

	public PositionUpdateTask(OverlayFragment overlayFragment, float value)
	{
		overlay  = overlayFragment;
		position = value;
	}

	@Override
	public final void run()
	{
		if ( overlay.started )
		{
			overlay.showDialog();
			overlay.applyPosition( -overlay.screenWidth + position );
		}
		else if ( !overlay.dialogShown )
		{
			overlay.position = position;
			overlay.showIfAttached();
		}
	}
}
