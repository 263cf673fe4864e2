/*
 * Holds a cursor bitmap with its hotspot point and bounds rectangle. The getters return the
 * references given to the constructor, so changing a returned PointF or Rect changes the icon.
 */
package com.belrebex.nativeframework.types;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

public class CursorIcon
{
	public CursorIcon(Bitmap bitmap, PointF hotspot, Rect bounds)
	{
		mBitmap = bitmap;
		mHotspot = hotspot;
		mBounds = bounds;
	}
	
	public final Bitmap getBitmap()
	{
		return mBitmap;
	}
	public final PointF getHotspot()
	{
		return mHotspot;
	}
	public final Rect getBounds()
	{
		return mBounds;
	}
	
	Bitmap mBitmap;
	PointF mHotspot;
	Rect mBounds;
}
