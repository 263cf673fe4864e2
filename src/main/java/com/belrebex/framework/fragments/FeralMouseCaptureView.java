/*
 * Draws a cursor bitmap over a view and hides the system pointer. Callers pass raw pointer
 * coordinates to updateCursorPosition. It stores them in touchPosition, offsets them by the icon's
 * hotspot into iconPosition and can clamp the result to the visible area. onDraw then paints the
 * bitmap at iconPosition. setCursorIcon reruns the update with the last touch, so a new hotspot
 * takes effect at once.
 */
package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.PointerIcon;
import android.view.View;

import com.belrebex.nativeframework.types.CursorIcon;

public class FeralMouseCaptureView extends View
{
	public final PointF         touchPosition;
	public final PointF         iconPosition;
	public final Context        context;
	/**
	 * May be null; the hotspot is then taken as (0,0) and nothing is drawn.
	 */
	public       CursorIcon cursorIcon;
	public       boolean        cursorClamp;

	public FeralMouseCaptureView(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		cursorClamp = false;
		touchPosition = new PointF();
		iconPosition = new PointF();
		this.context = context;
	}

	public void setCursorClamp(boolean clamp)
	{
		cursorClamp = clamp;
	}

	public final void updateCursorPosition(float eventX, float eventY)
	{
		touchPosition.x = eventX;
		touchPosition.y = eventY;

		// Example: a touch at (100, 50) with hotspot (8, 4) puts the bitmap's top-left corner at
		// (92, 46).
		PointF hotspot = cursorIcon != null ? cursorIcon.getHotspot() : new PointF();
		float adjustedX = eventX - hotspot.x;
		float adjustedY = eventY - hotspot.y;

		if ( cursorClamp )
		{
			// Clamping shrinks the view's global visible rectangle by the cursor bounds, then pins
			// each axis between left/top and right/bottom. If right ends up below left, min wins
			// and the result is right.
			Rect visibleRect = new Rect();
			getGlobalVisibleRect( visibleRect );

			CursorIcon cursor = cursorIcon;
			if ( cursor != null )
			{
				Rect cursorBounds = cursor.getBounds();
				visibleRect.left -= cursorBounds.left;
				visibleRect.top -= cursorBounds.top;
				visibleRect.right -= cursorBounds.right;
				visibleRect.bottom -= cursorBounds.bottom;
			}

			adjustedX = Math.min( Math.max( adjustedX, visibleRect.left ), visibleRect.right );
			adjustedY = Math.min( Math.max( adjustedY, visibleRect.top ), visibleRect.bottom );
		}

		iconPosition.x = adjustedX;
		iconPosition.y = adjustedY;
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw( canvas );
		// Set on every draw so the system pointer stays invisible over this view and only the
		// bitmap shows.
		setPointerIcon( PointerIcon.getSystemIcon( context, PointerIcon.TYPE_NULL ) );

		CursorIcon cursor = cursorIcon;
		if ( cursor != null )
		{
			Bitmap bitmap = cursor.getBitmap();
			PointF position = iconPosition;
			canvas.drawBitmap( bitmap, position.x, position.y, null );
		}
	}

	public void setCursorIcon(CursorIcon cursorIcon)
	{
		this.cursorIcon = cursorIcon;
		PointF position = touchPosition;
		updateCursorPosition( position.x, position.y );
	}
}
