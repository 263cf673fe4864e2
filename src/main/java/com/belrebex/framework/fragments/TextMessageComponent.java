/*
 * Shows a title and a message, each hidden when null or empty, and colours them through the owning
 * dialog's applyTextColor. createView stores the dialog and view before calling setTexts, because
 * setTexts does nothing while mView is null. Later setTexts calls change the texts on the view
 * already shown. The component contributes no return value.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

public final class TextMessageComponent extends FeralCommonDialogInterface.ComponentTextMessage
{
    public TextMessageComponent()
    {
        super();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup dialogRootView, CommonDialogFragment dialogFragment, Activity activity, boolean lastComponent)
    {
        View componentRootView = inflater.inflate(R.layout.fragment_text_message, dialogRootView, false);

        mDialog = dialogFragment;
        mView = componentRootView;

        setTexts(mTitle, mMessage, mTitleColor, mMessageColor);

        return componentRootView;
    }

    @Override
    public final Object getReturnValue()
    {
        // Leaves this component's slot in the result array null.
        return null;
    }

    @Override
    public final void setTexts(String title, String message, long titleColor, long messageColor)
    {
        // Before createView the call does nothing, and the stored fields keep their old values.
        if (mView != null)
        {
            TextView titleTextView = (TextView)mView.findViewById(R.id.title_text_view);
            titleTextView.setText(title);
            titleTextView.setVisibility(title != null && title.isEmpty() == false ? View.VISIBLE : View.GONE);

            TextView messageTextView = (TextView)mView.findViewById(R.id.message_text_view);
            messageTextView.setText(message);
            messageTextView.setVisibility(message != null && message.isEmpty() == false ? View.VISIBLE : View.GONE);

            // Colours are applied only when a dialog is attached, since applyTextColor lives on
            // it.
            if (mDialog != null)
            {
                mDialog.applyTextColor(titleTextView, titleColor);
                mDialog.applyTextColor(messageTextView, messageColor);
            }

            // Fields are updated only after the views, so they always match what is displayed.
            mTitle = title;
            mMessage = message;

            mTitleColor = titleColor;
            mMessageColor = messageColor;
        }
    }
}
