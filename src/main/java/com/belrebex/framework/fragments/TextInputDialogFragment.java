/*
 * Text entry dialog that collects one line of input and reports the outcome to native code. The
 * setters store input type, length limit, locale hints and filter choice, which onStart applies
 * together with the stored text. onCreateView builds the edit field with OK and Cancel buttons,
 * and OK, Cancel or the keyboard's done action all reach processButtonPressed, which captures the
 * text and notifies native code before the base class handles the button.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.HostActivity;
import com.belrebex.framework.LanguageInputFilter;
import com.belrebex.framework.R;
import com.belrebex.nativeframework.FeralGameActivityInterface;

import java.util.ArrayList;

import com.belrebex.billing.ActivityHelper;

public class TextInputDialogFragment extends CommonDialogFragmentBase implements TextInputDialogInterface, TextView.OnEditorActionListener
{
	/**
	 * Must be a HostActivity when set, since onStart and processButtonPressed cast it.
	 */
	public DialogHost host;
	public EditText editText;

	public ActivityHelper request;

	/**
	 * The text to show; replaced with the field's contents only when OK is pressed.
	 */
	public String text;
	public boolean useLocaleFilter;
	public int inputType;
	public int maxLength;
	public LocaleList imeHintLocales;

	public TextInputDialogFragment()
	{
	}

	@Override
	public final void setInputType(int type)
	{
		inputType = type;
	}
	@Override
	public final void setImeHintLocales(LocaleList locales)
	{
		imeHintLocales = locales;
	}
	@Override
	public final void setUseLocaleFilter(boolean useFilter)
	{
		useLocaleFilter = useFilter;
	}
	@Override
	public final void setTextInputRequest(ActivityHelper pRequest)
	{
		request = pRequest;
	}
	@Override
	public final void setMaxLength(int length)
	{
		maxLength = length;
	}
	@Override
	public final void showTextInput(String pText, HostActivity host)
	{
		// Null input is stored as an empty string.
		if (pText == null)
		{
			pText = "";
		}

		text = pText;
		// If the field exists the update is posted to the UI thread; otherwise onStart shows the
		// stored text.
		if (editText != null)
		{
			final String newText = pText;
			host.runOnUiThread(() -> editText.setText(newText));
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog d = super.onCreateDialog(savedInstanceState);

		if (d.getWindow() != null)
		{
			// Keeps the keyboard shown and stops the window from resizing or panning for it.
			d.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}

		return d;
	}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_textinput, container, false);

		setCustomView(view);

		// These buttons carry the positive and negative results that processButtonPressed checks.
		setButtonInternal(1, R.string.OK_KEY, null, DialogInterface.BUTTON_POSITIVE, true);
		setButtonInternal(2, R.string.CANCEL_KEY, null, DialogInterface.BUTTON_NEGATIVE, true);

		TextView labelView = (TextView)view.findViewById(R.id.dialogMessage);
		labelView.setVisibility(View.GONE);

		editText = (EditText)view.findViewById(R.id.dialogEditText);
		// Adds the done action so onEditorAction can treat it as OK.
		editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
		editText.setImeHintLocales(imeHintLocales);
		editText.setShowSoftInputOnFocus(true);

		editText.setOnEditorActionListener(this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			// Done acts like OK, with button index 0.
			processButtonPressed(0, DialogInterface.BUTTON_POSITIVE);
			return true;
		}

		return false;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// inputType defaults to 0, which is TYPE_NULL, so an unset type keeps the layout's own
		// input type.
		if (inputType != InputType.TYPE_NULL)
		{
			editText.setInputType(inputType);
		}

		// Filters are rebuilt on every start: a length limit only when maxLength is positive and
		// the language filter only when enabled; with neither, an empty array clears earlier
		// filters.
		ArrayList filters = new ArrayList();
		if (maxLength > 0)
		{
			filters.add(new InputFilter.LengthFilter(maxLength));
		}
		if (useLocaleFilter)
		{
			filters.add(new LanguageInputFilter(inputType, imeHintLocales));
		}

		editText.setFilters((InputFilter[])filters.toArray(new InputFilter[0]));
		// The text is set after the filters, so the filters apply to it as well.
		editText.setText(text);
		editText.requestFocus();
		editText.selectAll();

		// Native code is told input has started only while the host still has a pending text input
		// request.
		if (host != null && ((HostActivity)host).textInputDialog != null)
		{
			FeralGameActivityInterface.nativeTextInputStarted();
		}
	}

	@Override
	public final void processButtonPressed(int which, int result)
	{
		boolean accepted = (result == DialogInterface.BUTTON_POSITIVE);
		if (accepted)
		{
			text = editText.getText().toString();
		}

		if (host != null)
		{
			HostActivity activity = (HostActivity)host;
			// Clears the host's pending request only when it is this dialog's request.
			if (request == activity.textInputDialog)
			{
				activity.textInputDialog = null;
			}

			// request must be set whenever host is; overlayScreen is true when the request's owner
			// is a TextInputFragment, and only otherwise is the overlay reported as closed.
			final boolean overlayScreen = ((BaseDialogFragment)request.owner instanceof TextInputFragment);
			FeralGameActivityInterface.nativeTextInputComplete(accepted, text, overlayScreen);

			if (!overlayScreen)
			{
				FeralGameActivityInterface.nativeOverlayUpdated(false);
			}
		}

		super.processButtonPressed(which, result);
	}

	@Override
	public final void updateContentVisibility()
	{
		super.updateContentVisibility();

		// When the dialog preserves its height the message is shown as the field's hint; otherwise
		// the hint is cleared.
		editText.setHint(isPreserveHeight() ? getMessage() : null);
	}

	/**
	 * The argument is unused; this builds the same fragment as the no-argument constructor.
	 */
	public TextInputDialogFragment(int ignored)
	{
	}
}
