/*
 * Paints a full-view calibration screen: a black backdrop, a yellow vertical line at notchX, and a
 * localized hint centered horizontally below the vertical midpoint. The hint's StaticLayout is
 * cached together with the width it was built for. onDraw rebuilds it when the width changes or
 * when no layout exists yet. notchX is a public field read only while drawing, so whoever changes
 * it has to invalidate the view to see the line move.
 */
package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.belrebex.framework.R;

class FeralNotchCalibrationView extends View
{
	public final Paint       backgroundPaint;
	public final Paint       linePaint;
	public final TextPaint   textPaint;
	/**
	 * Built lazily in onDraw and null until the first draw.
	 */
	public       StaticLayout layout;
	public       int         lastWidth;
	public       int         notchX;

	public FeralNotchCalibrationView(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		notchX = 0;
		linePaint = new Paint();
		linePaint.setColor( Color.YELLOW );
		linePaint.setStrokeWidth( 4.0f );
		backgroundPaint = new Paint();
		backgroundPaint.setColor( Color.BLACK );
		backgroundPaint.setStyle( Paint.Style.FILL );
		textPaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
		textPaint.setColor( Color.WHITE );
		textPaint.setTextSize( 40.0f );
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw( canvas );
		int currentWidth = getWidth();
		// Rebuild the hint text layout only when the view width changes
		if ( currentWidth != lastWidth || layout == null )
		{
			CharSequence hint = getResources().getString( R.string.notch_calibration_hint );
			layout = new StaticLayout( hint, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false );
			lastWidth = currentWidth;
		}

		canvas.drawRect( 0.0f, 0.0f, getWidth(), getHeight(), backgroundPaint );
		canvas.drawLine( notchX, 0.0f, notchX, getHeight(), linePaint );
		canvas.save();
		// Moves the origin to half the height so the text's top edge starts at the vertical
		// middle. save/restore keeps the translation from affecting later drawing.
		canvas.translate( 0.0f, (float) ( getHeight() / 2.0D ) );
		layout.draw( canvas );
		canvas.restore();
	}
}
