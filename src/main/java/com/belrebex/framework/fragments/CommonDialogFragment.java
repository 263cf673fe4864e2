/*
 * Builds and shows a dialog whose body is assembled from components chosen by integer type codes.
 * create sets the ID, texts and up to three buttons, asks each component for its view, stacks
 * several views vertically or uses a single one as is, then stores the listener and components and
 * shows the fragment. While it is open, updateProgress edits progress components in place, and
 * components colour their text through applyTextColor. processButtonPressed collects each
 * component's return value and passes them, with the button and action, to a DialogResultRunnable
 * on a BackgroundExecutor; with no listener or action 0 it dismisses the dialog instead.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

import java.util.ArrayList;

import executor.BackgroundExecutor;

public class CommonDialogFragment extends FeralCommonDialogInterface
{
    /**
     * Stored only after every component has built its view in create; updateProgress and
     * processButtonPressed iterate it.
     */
    public Component[] components = null;

    public DialogResultListener listener;
    public Activity activity;

    /**
     * Set on the first handled press so later presses are ignored; only the dismiss path clears it
     * again.
     */
    public boolean finished;

    /**
     * Zero means the theme color has not been looked up yet.
     */
    public int cachedColor;

    public CommonDialogFragment()
    {
        super();
    }

    /**
     * Maps type codes 1 to 6 to progress, checkboxes, text input, spinner, text message and date
     * picker components.
     */
    public static Component createComponent(int type)
    {
        switch (type)
        {
            case 1:
                return new ProgressComponent();

            case 2:
                return new CheckboxesDialogComponent();

            case 3:
            {
                TextInputComponent textComponent = new TextInputComponent();
                textComponent.editText = null;
                return textComponent;
            }

            case 4:
                return new SpinnerComponent();

            case 5:
                return new TextMessageComponent();

            case 6:
            {
                DatePickerDialogComponent datePickerComponent = new DatePickerDialogComponent();
                datePickerComponent.datePicker = null;
                datePickerComponent.mValue = 0;
                return datePickerComponent;
            }

            default:
                // Any other code, e.g. 0 or 7, aborts with a RuntimeException.
                throw new RuntimeException("Invalid component type: " + type);
        }
    }

    public static CommonDialogFragment create(int id, Activity activity, DialogResultListener listener, String title, String message, String explanation, String[] buttons, int[] buttonStyles, Component[] components)
    {
        CommonDialogFragment dialog = new CommonDialogFragment();

        dialog.setID(id);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setExplanation(explanation);
        dialog.activity = activity;

        // Set button text if we have any  - criteria: non-empty, first 3 elements
        if (buttons != null && buttons.length > 0)
        {
            // At most three labels are used; with five labels only buttons 1 to 3 are set, and
            // null or empty labels leave their slot unset.
            int count = buttons.length < 3 ? buttons.length : 3;
            for (int i = 0; i < count; i++)
            {
                if (buttons[i] != null && buttons[i].isEmpty() == false)
                {
                    // Button slots are numbered from 1; a missing style entry defaults to style 0.
                    dialog.setButtonInternal(i + 1, 0, buttons[i], buttonStyles != null && buttonStyles.length > i ? buttonStyles[i] : 0, true);
                }
            }
        }

        // Create our own layout for the custom view
        ArrayList<View> dialogViews = new ArrayList<View>();

        // Serves as the inflation parent for every component, but is shown only when more than one
        // view exists.
        LinearLayout rootView = new LinearLayout(activity);

        EditText activeEditText = null;
        if (components != null)
        {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int index = 0;
            for (Component component : components)
            {
                // ++index equals the length only on the final pass, so lastComponent is true for
                // exactly the last component, e.g. the third of three, even when earlier
                // components return no view.
                View componentView = component.createView(inflater, rootView, dialog, activity, ++index == components.length);

                if (componentView != null)
                {
                    dialogViews.add(componentView);

                    if (component.getType() == 3)
                    {
                        // With several text inputs the last one found wins, so only that field
                        // gets the Done action below.
                        activeEditText = componentView.findViewById(R.id.edit_text);
                    }
                }
            }
        }

        // Set own layout as the AlertDialog custom view
        if (dialogViews.isEmpty() == false)
        {
            if (activeEditText != null)
            {
                // Replaces the Next action that TextInputComponent requests with Done on that
                // field, so its return key finishes input instead of moving on.
                activeEditText.setImeOptions((activeEditText.getImeOptions() & ~EditorInfo.IME_ACTION_NEXT) | EditorInfo.IME_ACTION_DONE);
            }

            View customView;
            if (dialogViews.size() > 1)
            {
                // Several views are stacked top to bottom in a full-size vertical layout.
                rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                rootView.setOrientation(LinearLayout.VERTICAL);

                for (View dialogView : dialogViews)
                {
                    rootView.addView(dialogView);
                }

                customView = rootView;
            }
            else
            {
                // A single view becomes the custom view directly, without the wrapper layout.
                customView = dialogViews.get(0);
            }

            dialog.setCustomView(customView);
        }

        // Store values and open the dialog
        dialog.listener = listener;
        dialog.components = components;
        // The fragment is shown without a tag.
        dialog.show(activity.getFragmentManager(), null);

        return dialog;
    }

    /**
     * Shorthand for a dialog with ID 0, no title, no components and two buttons with styles 1 and
     * 2.
     */
    public static CommonDialogFragment createTwoButton(Activity activity, DialogResultListener listener, String message, String explanation, String button1, String button2)
    {
        String[] buttons = new String[] { button1, button2 };
        int[] buttonStyles = new int[] { 1, 2 };
        Component[] components = null;

        return create(0, activity, listener, null, message, explanation, buttons, buttonStyles, components);
    }

    public static CommonDialogFragment createProgress(int id, Activity activity, DialogResultListener listener, float percent, String title, String message, String explanation, String button, int buttonStyle)
    {
        ComponentProgressBar progressBar = (ProgressComponent)createComponent(1);
        progressBar.mPercent = percent;
        // The explanation becomes the progress title and the dialog's own explanation is passed as
        // null, so that text appears once, above the bar.
        progressBar.mTitle = explanation;
        progressBar.mExplanation = null;

        String[] buttons = new String[] { button };
        int[] buttonStyles = new int[] { buttonStyle };
        Component[] components = new Component[] { progressBar };

        return create(id, activity, listener, title, message, null, buttons, buttonStyles, components);
    }

    public final void applyTextColor(TextView textView, long color)
    {
        // The value is a long so an opaque ARGB value such as 0xFF000000 passes this test and
        // becomes its int color through the cast; negatives other than -2 leave the color
        // unchanged.
        if (color >= 0)
        {
            // Valid color value - apply unconditionally
            textView.setTextColor((int)color);
        }
        else if (color == -2)
        {
            // Use activity's one on first invocation and again if not cached
            if (cachedColor == 0)
            {
                // The theme's black is read once and reused by later calls.
                cachedColor = activity.getResources().getColor(R.color.black, activity.getTheme());
            }

            // Apply only if we actually managed to cache the color
            if (cachedColor != 0)
            {
                textView.setTextColor(cachedColor);
            }
        }
    }

    /**
     * progressNumber counts progress components only, from zero; with components [text, progress,
     * progress], progressNumber 1 updates the third component, and an unmatched number changes
     * nothing.
     */
    public final void updateProgress(String message, String explanation, float percent, int progressNumber)
    {
        int progressCount = 0;
        for (Component component : components)
        {
            if (component instanceof ComponentProgressBar)
            {
                ProgressComponent progress = (ProgressComponent)component;

                if (progressNumber == progressCount)
                {
                    progress.mPercent = percent;
                    progress.mTitle = message;
                    progress.mExplanation = explanation;
                    progress.updateViews();
                }

                progressCount++;
            }
        }
    }

    @Override
    public final void processButtonPressed(int button, int action)
    {
        // finished makes a second press before dismissal a no-op.
        if (finished == false)
        {
            finished = true;

            // Store the result
            setResult(action);

            // We query the component's return values and hand them to the listener
            if (listener != null && action != 0)
            {
                // Stays null when there are no components.
                Object[] componentReturnValue = null;

                if (components != null && components.length > 0)
                {
                    // One slot per component in the same order; progress and text message
                    // components contribute null.
                    componentReturnValue = new Object[components.length];
                    for (int i = 0; i < components.length; i++)
                    {
                        componentReturnValue[i] = components[i].getReturnValue();
                    }
                }

                // Pass the results to the listener
                BackgroundExecutor taskRunner = new BackgroundExecutor(null);
                // Results are passed on through the executor rather than directly in this call.
                taskRunner.execute(new DialogResultRunnable(this, button, action, componentReturnValue));
            }
            else
            {
                // Dismissal clears finished again.
                dismiss();
                finished = false;
            }
        }
    }
}
