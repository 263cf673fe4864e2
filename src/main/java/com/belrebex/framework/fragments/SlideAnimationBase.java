/*
 * Drives a 500 ms ViewPropertyAnimator that moves the overlay content to a given translationX. On
 * each frame it also interpolates the backdrop alpha from its current value to a target. The
 * animation starts in the constructor, so creating a subclass is enough to run it. Subclasses
 * receive end and cancel callbacks because this object is also the listener.
 */
package com.belrebex.framework.fragments;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

// Slides the overlay content horizontally while fading the backdrop alpha towards a target value.
public abstract class SlideAnimationBase extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener
{
	public final OverlayFragment overlay;
	public final int             startAlpha;
	public final int             alphaDelta;

	public SlideAnimationBase( OverlayFragment overlay, float translationX, int targetAlpha )
	{
		super();
		this.overlay = overlay;
		// Read at construction so the fade continues from wherever a drag left the backdrop.
		startAlpha = overlay.backgroundDrawable.getAlpha();
		alphaDelta = targetAlpha - startAlpha;

		overlay.contentView.animate()
		       .setListener( this )
		       .setUpdateListener( this )
		       .setDuration( 500L )
		       .translationX( translationX );
	}

	@Override
	public final void onAnimationUpdate( ValueAnimator animation )
	{
		float fraction = animation.getAnimatedFraction();
		// Example: start 200 and target 0 give a delta of -200; at fraction 0.25 the alpha is 200
		// + round(-50) = 150.
		int   alpha    = startAlpha + Math.round( alphaDelta * fraction );
		overlay.backgroundDrawable.setAlpha( alpha );
	}
}
