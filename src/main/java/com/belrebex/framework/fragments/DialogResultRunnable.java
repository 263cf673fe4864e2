/*
 * Packages one dialog button result as a Runnable that hands it to the dialog's listener when run.
 */
package com.belrebex.framework.fragments;

public final class DialogResultRunnable implements Runnable
{
	public final CommonDialogFragment dialog;
	public final int buttonId;
	public final int resultCode;
	public final Object[] arguments;

	public DialogResultRunnable(CommonDialogFragment dialog, int buttonId, int resultCode, Object[] arguments)
	{
		this.dialog = dialog;
		this.buttonId = buttonId;
		this.resultCode = resultCode;
		this.arguments = arguments;
	}

	@Override
	public void run()
	{
		CommonDialogFragment dialog = this.dialog;
		// The dialog's listener must be set before this runs.
		DialogResultListener dialogListener = dialog.listener;

		// The dialog is dismissed unless the listener returns true to keep it open.
		if (!dialogListener.onDialogResult(dialog, buttonId, resultCode, arguments))
		{
			dialog.dismiss();
		}

		dialog.finished = false;
	}
}
