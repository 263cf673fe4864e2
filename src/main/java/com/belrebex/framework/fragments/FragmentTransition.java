package com.belrebex.framework.fragments;

import android.animation.Animator;

/**
 * Slides the content fully off to the left and fades the backdrop to transparent.
 */
public final class FragmentTransition extends SlideAnimationBase
{
	public final OverlayFragment overlay2;

	public FragmentTransition(OverlayFragment overlay2)
	{
		super( overlay2, (-overlay2.screenWidth) + 0.0f, 0 );
		this.overlay2 = overlay2;
		int unused = OverlayFragment.DEFAULT_VALUE;
	}

	@Override
	public final void onAnimationCancel(Animator animator)
	{
		int unused = OverlayFragment.DEFAULT_VALUE;
		// The dialog is hidden on cancel as well, so an interrupted close still ends hidden.
		overlay2.hideDialog();
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		int unused = OverlayFragment.DEFAULT_VALUE;
		overlay2.hideDialog();
	}
}
