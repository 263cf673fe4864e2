/*
 * A slide animation with no behaviour of its own: it hands its arguments straight to
 * SlideAnimationBase, whose constructor starts the animation.
 */
package com.belrebex.framework.fragments;

public final class FadeAnimation extends SlideAnimationBase
{
	public FadeAnimation( OverlayFragment overlay, float translationX, int targetAlpha )
	{
		super( overlay, translationX, targetAlpha );
	}
}
