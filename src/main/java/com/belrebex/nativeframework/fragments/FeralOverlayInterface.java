/*
 * Abstract dialog fragment that only declares what an overlay must implement: a generic command
 * call, an open-state query, open and drag-position animations, and tab selection.
 */
package com.belrebex.nativeframework.fragments;

import com.belrebex.framework.fragments.BaseDialogFragment;

public abstract class FeralOverlayInterface extends BaseDialogFragment
{
	public abstract Object sendCommand(int commandID, int simpleValue, Object objectValue);
	public abstract boolean isOverlayOpened();
	public abstract void animateOpen(boolean open);
	public abstract void animatePosition(float dragPercent);
	public abstract void animatePositionEnd(float endPercent);
	public abstract void showTab(int tabID);
}
