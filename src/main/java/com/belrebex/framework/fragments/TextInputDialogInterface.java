/*
 * Describes the calls used to configure a text input dialog, show it through a FragmentManager,
 * feed it text and dismiss it; in TextInputDialogFragment the setters take effect when the dialog
 * next starts.
 */
package com.belrebex.framework.fragments;

import android.app.FragmentManager;
import android.os.LocaleList;

import com.belrebex.framework.HostActivity;

import com.belrebex.billing.ActivityHelper;

public interface TextInputDialogInterface
{
	void setInputType(int type);
	void setImeHintLocales(LocaleList locales);
	void setUseLocaleFilter(boolean useFilter);
	void setTextInputRequest(ActivityHelper pRequest);

	void show(FragmentManager manager, String tag);
	void dismiss();

	void setMaxLength(int length);
	void showTextInput(String pText, HostActivity activity);
}
