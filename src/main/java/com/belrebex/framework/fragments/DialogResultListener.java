/*
 * Receives a dialog's button result; returning true keeps the dialog open under
 * DialogResultRunnable.
 */
package com.belrebex.framework.fragments;

public interface DialogResultListener
{
	boolean onDialogResult(CommonDialogFragment dialog, int buttonId, int resultCode, Object[] arguments);
}
