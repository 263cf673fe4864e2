/*
 * Shows a date picker inside a common dialog and packs the chosen date into one integer when the
 * dialog asks for its result.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

public final class DatePickerDialogComponent extends FeralCommonDialogInterface.ComponentDatePicker
{
	public DatePicker datePicker;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, CommonDialogFragment dialog, Activity activity, boolean lastComponent)
	{
		View view = inflater.inflate(R.layout.dialog_datepicker, container, false);
		datePicker = (DatePicker)view.findViewById(R.id.datePicker);

		mDialog = dialog;
		mView = view;
		return view;
	}
	@Override
	public Object getReturnValue()
	{
		if (datePicker == null)
		{
			// Returns 0 if createView has not run yet.
			return 0;
		}
		// DatePicker months are zero-based, hence the +1; day goes in bits 0-7, month in bits 8-15
		// and year above, so day 9, picker month 0 and year 100 give 9 | 1<<8 | 100<<16 = 6553865.
		mValue = (datePicker.getDayOfMonth() | ((datePicker.getMonth() + 1) << 8) | (datePicker.getYear() << 16));
		return mValue;
	}
}
