/*
 * Closing animation: slides the overlay content one screen width to the left and fades the
 * backdrop to alpha 0. It then hides the dialog whether the animation finishes or is cancelled.
 */
package com.belrebex.framework.fragments;

import android.animation.Animator;

public final class FragmentTransition extends SlideAnimationBase
{
	public FragmentTransition(OverlayFragment overlay)
	{
		super( overlay, -overlay.screenWidth, 0 );
	}

	@Override
	public final void onAnimationCancel(Animator animator)
	{
		overlay.hideDialog();
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		overlay.hideDialog();
	}
}
