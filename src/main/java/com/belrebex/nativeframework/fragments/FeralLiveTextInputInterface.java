/*
 * Abstract dialog fragment that adds only a static native hook receiving MotionEvents.
 */
package com.belrebex.nativeframework.fragments;

import android.view.MotionEvent;

import com.belrebex.framework.fragments.BaseDialogFragment;

public abstract class FeralLiveTextInputInterface extends BaseDialogFragment
{
	public static native void nativeOnTouchEvent(MotionEvent event);
}
