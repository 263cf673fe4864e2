package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.widget.EditText;

/**
 * Edit field that receives key input but is neither drawn nor touchable.
 */
public class InvisibleEditText extends EditText
{
	public InvisibleEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//Disable all rendering
	@Override
	public final void onDraw(Canvas canvas)
	{
	}

	//Ensure the cursor always remains at the end of the text input line
	@Override
	public final void onSelectionChanged(int selStart, int selEnd)
	{
		super.onSelectionChanged(selStart, selEnd);
		// Every selection change is forced to a caret at the end, so edits can only append.
		setSelection(length(), length());
	}

	//Ignore all touch events
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event)
	{
		return false;
	}

	//Always report this view as a text editor
	@Override
	public final boolean onCheckIsTextEditor()
	{
		return true;
	}
}
