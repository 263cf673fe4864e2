/*
 * Builds a modal dialog made of a title, message, subtitle, up to three buttons and a vertical
 * stack of input components, and hands the component values back to a callback when a button is
 * pressed. Each Component subclass inflates its own layout in createView, keeps its view and
 * parent dialog in mDialog and mView, and reports its value through getReturnValue. create builds
 * the views in array order and then shows the dialog. onButtonClicked collects one result per
 * component in that same order and passes them to the callback on a TaskRunner. The live-update
 * methods only reach views after createView has run.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.KeyboardInputFilter;
import com.belrebex.framework.TaskRunner;
import com.belrebex.framework.layoutComponents.StaticGridView;
import com.belrebex.hitmanbloodmoney_android.R;
import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;
import java.util.Arrays;

@KeepName
public class FeralCommonDialog extends ProgressDialog
{
    /**
     * Shows a determinate or indeterminate bar with an optional title and explanation line;
     * callers change the public fields and then call Update to redraw.
     */
    @Keep
    public static class ComponentProgressBar extends Component
    {
        /**
         * Fraction of completion, scaled by the bar's maximum; any negative value selects
         * indeterminate mode.
         */
        @KeepName
        public float mPercent;
        @KeepName
        public String mTitle;
        @KeepName
        public String mExplanation;
        
        private ProgressBar mProgressBar;
        private TextView mTitleTextView;
        private TextView mExplanationTextView;

        public ComponentProgressBar()
        {
            super();
            mType = Component.TYPE_PROGRESS_BAR;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog parent, Activity activity, boolean isLastItem)
        {
            final View prog = inflater.inflate(R.layout.alert_progress, container, false);
            mProgressBar = (ProgressBar) prog.findViewById(R.id.progressBar);
            mTitleTextView = (TextView) prog.findViewById(R.id.progressTitle);
            mExplanationTextView = (TextView) prog.findViewById(R.id.progressExplanation);

            // Removes the bar's padding when it is the bottom element of the dialog.
            if (isLastItem)
            {
                mProgressBar.setPadding(0, 0, 0, 0);
            }

            // Update is called here because it needs the three view references found above;
            // calling it before createView would dereference null views.
            Update();

            mDialog = parent;
            mView = prog;
            return prog;
        }        
        
        /**
         * Pushes the current fields into the views, for example mPercent 0.25 with a bar maximum
         * of 100 sets progress 25. A null or empty title or explanation hides its line with GONE,
         * so it takes no space.
         */
        public void Update()
        {
            if (mPercent >= 0f)
            {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress((int) (mPercent * mProgressBar.getMax()));
            }
            else
            {
                mProgressBar.setIndeterminate(true);
            }

            if (mTitle != null && !mTitle.isEmpty())
            {
                mTitleTextView.setText(mTitle);
                mTitleTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                mTitleTextView.setText(null);
                mTitleTextView.setVisibility(View.GONE);
            }

            if (mExplanation != null && !mExplanation.isEmpty())
            {
                mExplanationTextView.setText(mExplanation);
                mExplanationTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                mExplanationTextView.setText(null);
                mExplanationTextView.setVisibility(View.GONE);
            }
        }

        /**
         * A progress bar has no user input, so it puts null into the results array.
         */
        public Object getReturnValue() { return null; }
    };

    /**
     * Single-line text entry whose keyboard type and behaviour come from mKeyboardMode and
     * mKeyboardFlags, and whose typed text is the component's result.
     */
    @Keep
    public static class ComponentText extends Component
    {
        @KeepName
        public String mLabel;
        @KeepName
        public String mHint;
        @KeepName
        public String mValue;
        @KeepName
        public int    mKeyboardMode;
        @KeepName
        public int    mKeyboardFlags;
        
        private EditText mEditText;
        
        /**
         * The defaults are keyboard mode 1 with no flags; mEditText stays null until createView
         * runs.
         */
        public ComponentText() {
            super();
            mType = Component.TYPE_TEXTBOX;
            mKeyboardMode = 1;
            mKeyboardFlags = 0;
            mEditText = null;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog parent, Activity activity, boolean isLastItem)
        {
            final View editText = inflater.inflate(R.layout.alert_textbox, container, false);

            // An empty label is hidden with GONE rather than shown blank.
            boolean hasLabel = mLabel != null && !mLabel.isEmpty();
            final TextView label = (TextView) editText.findViewById(R.id.editTextLabel);
            label.setText(mLabel);
            label.setVisibility(hasLabel ? View.VISIBLE : View.GONE);
            
            final EditText edit = (EditText) editText.findViewById(R.id.editText);
            edit.setHint(mHint);
            edit.setText(mValue);
            
            // The same input type drives both the keyboard shown and the KeyboardInputFilter
            // installed below, so typed characters are filtered to match the keyboard.
            int inputType = InputMapper.getInputType(mKeyboardMode, mKeyboardFlags);
            
            edit.setInputType(inputType);

            // keyboard flag 1 turns off select-all on focus and clears the no-fullscreen flag
            int options = edit.getImeOptions() | EditorInfo.IME_ACTION_NEXT;
            // With bit 1 clear, selecting everything on focus is on and the fullscreen flag is
            // kept; with bit 1 set both are turned off.
            boolean alignRight = (mKeyboardFlags & 1) == 0;
            if (!alignRight)
            {
                options = options & (~EditorInfo.IME_FLAG_NO_FULLSCREEN);
            }
            edit.setImeOptions(options);
            edit.setSelectAllOnFocus(alignRight);
            
            // keyboard mode 5 hides the cursor
            if (mKeyboardMode == 5)
            {
                edit.setCursorVisible(false);
            }
            
            // setFilters replaces any filters the layout declared, leaving only the keyboard
            // filter.
            edit.setFilters(new InputFilter[] { new KeyboardInputFilter(inputType) });

            mEditText = edit;
            mDialog = parent;
            mView = editText;
            return editText;
        }

        /**
         * Reads the live text once the view exists and writes it back into mValue, so later reads
         * give the last typed text even if the view is gone; before createView it returns the
         * preset mValue.
         */
        @Override
        public Object getReturnValue() 
        {
            if (mEditText != null)
            {
                mValue = mEditText.getText().toString();
            }
            return mValue;
        }
    }
    
    /**
     * Drop-down choice among mOptions; the result is the selected position as an Integer.
     */
    @Keep
    public static class ComponentSpinner extends Component
    {
        @KeepName
        public String mLabel;
        
        @Keep
        public String mID;
        
        /**
         * Index into mOptions selected when the view is built.
         */
        @KeepName
        public int mValue;
        @KeepName
        public String[] mOptions;
        
        private Spinner mSpinner;

        public ComponentSpinner() {
            super();
            mType = Component.TYPE_SPINNER;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog parent, Activity activity, boolean isLastItem)
        {
            final View spinner = inflater.inflate(R.layout.alert_spinner, container, false);

            // With no options the adapter, selection and label are skipped, and mSpinner stays
            // empty, reporting no selection (-1).
            mSpinner = (Spinner) spinner.findViewById(R.id.selectionSpinner);
            if (mOptions.length > 0)
            {
                ArrayAdapter<String> spinnerArrayAdapter =
                    new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, mOptions);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinner.setAdapter(spinnerArrayAdapter);

                // 0 is already the default selection
                if (mValue != 0)
                {
                    // Sets the initial choice by position, for example mValue 2 with options A, B,
                    // C selects C.
                    mSpinner.setSelection(mValue);
                }
                
                final TextView label = (TextView) spinner.findViewById(R.id.spinnerLabel);
                // The label is only configured inside the options branch, so with no options it
                // keeps its layout default.
                if (mLabel != null && mLabel.length() > 0)
                {
                    label.setVisibility(View.VISIBLE);
                    label.setText(mLabel);
                }
                else
                {
                    label.setVisibility(View.GONE);
                }
            }

            mDialog = parent;
            mView = spinner;
            return spinner;
        }

        @Override
        public Object getReturnValue() {
            // Returns the live position from the spinner, so this relies on createView having run.
            return mSpinner.getSelectedItemPosition();
        }
    }

    /**
     * Grid of labelled switches whose values live in mValues; changes can also be forwarded to
     * native code under mOnChangedCallbackID.
     */
    @Keep
    public static class ComponentCheckboxes extends Component implements CheckedChangeListener
    {
        /**
         * mLabels sets how many items exist; mIDs, mValues, mLabelColors and mIsDisabled are read
         * by index alongside it.
         */
        @KeepName
        public String[]         mLabels;
        @KeepName
        public String[]         mIDs;

        @KeepName
        public long[]           mLabelColors;

        @KeepName
        public boolean[]        mIsDisabled;
        @KeepName
        public boolean[]        mValues;

        private StaticGridView  mGridView;

        /**
         * Set by the caller and not read in this class's shown methods; the adapter receives this
         * component and can read it.
         */
        @KeepName
        public boolean          mTableItemsAllowSelection;
        @KeepName
        public boolean          mForceSingleColumn;

        /**
         * Zero means no change notifications; any other value is passed back to native code with
         * each change.
         */
        @KeepName
        public int              mOnChangedCallbackID;

        public ComponentCheckboxes() {
            super();
            mType = Component.TYPE_CHECKBOXES;
            mTableItemsAllowSelection = false;
            mForceSingleColumn = false;
            mOnChangedCallbackID = 0;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog parent, Activity activity, boolean isLastItem)
        {
            View gridView = null;
            // With null or no labels nothing is inflated and the component returns a null view,
            // which create then skips.
            if (mLabels != null && mLabels.length > 0)
            {
                if (!mForceSingleColumn)
                {
                    boolean allEmpty = true;
                    // The loop runs over mLabels but reads mIDs, so it expects mIDs to be at least
                    // as long as mLabels.
                    for (int i = 0; i < mLabels.length; ++i)
                    {
                        String id = mIDs[i];
                        allEmpty &= (id == null || id.isEmpty());
                    }

                    // if no element has an ID show a single column
                    if (allEmpty)
                    {
                        mForceSingleColumn = true;
                    }
                }

                // The grid keeps the layout's column count unless a single column was forced or
                // chosen above.
                gridView = inflater.inflate(R.layout.alert_switches, container, false);
                mGridView = gridView.findViewById(R.id.gridSwitches);

                if (mForceSingleColumn)
                {
                    mGridView.setNumColumns(1);
                }
                CheckboxAdapter adapter = new CheckboxAdapter(inflater, this, parent);

                // The listener is wired only when a callback id is set, so onCheckedChanged never
                // runs with id 0.
                if (mOnChangedCallbackID != 0)
                {
                    adapter.checkedListener = this;
                }

                // Keeps the grid itself from taking focus, leaving focus to the switches inside
                // it.
                mGridView.setFocusable(false);
                mGridView.setAdapter(adapter);
            }
            mDialog = parent;
            mView = gridView;
            return gridView;
        }

        /**
         * Returns the same mValues array that setChecked writes to.
         */
        @Override
        public Object getReturnValue()
        {
            return mValues;
        }

        /**
         * Maps a grid position to its string ID and forwards the new state to native code through
         * notifyCheckboxesChanged.
         */
        @Override
        public void onCheckedChanged(int position, boolean isChecked)
        {
            notifyCheckboxesChanged(mOnChangedCallbackID, mIDs[position], isChecked);
        }

        /**
         * Updates the stored value when the index is in range, then the on-screen switch only if a
         * child with a SwitchViewHolder tag exists at that index; otherwise only the array
         * changes.
         */
        @Keep
        public void setChecked(int index, boolean value)
        {
            if (index < mValues.length)
            {
                mValues[index] = value;
            }

            if (mGridView != null)
            {
                View view = mGridView.getChildAt(index);

                if (view != null && view.getTag() instanceof SwitchViewHolder)
                {
                    SwitchViewHolder holder = (SwitchViewHolder) view.getTag();

                    if (holder.switchView != null)
                    {
                        holder.switchView.setChecked(value);
                    }
                }
            }
        }

        @Keep
        public void setEnabled(int index, boolean value)
        {
            // The array is created or grown only when disabling, since a missing array or entry
            // already means enabled.
            if (!value)
            {
                if (mIsDisabled == null)
                {
                    mIsDisabled = new boolean[mLabels.length];
                }
                else if (index >= mIsDisabled.length)
                {
                    // Grows to the label count while keeping existing entries, for example length
                    // 2 with 5 labels and index 3 copies to length 5, new entries false, then
                    // index 3 becomes true.
                    mIsDisabled = Arrays.copyOf(mIsDisabled, mLabels.length);
                }
            }

            if (mIsDisabled != null && index < mIsDisabled.length)
            {
                mIsDisabled[index] = !value;
            }

            if (mGridView != null)
            {
                View view = mGridView.getChildAt(index);

                if (view != null && view.getTag() instanceof SwitchViewHolder)
                {
                    SwitchViewHolder holder = (SwitchViewHolder) view.getTag();

                    // A switch row is updated in preference to a plain text row; a holder with
                    // neither is left alone.
                    if (holder.switchView != null)
                    {
                        holder.switchView.setEnabled(value);
                    }
                    else if (holder.textView != null)
                    {
                        holder.textView.setEnabled(value);
                    }
                }
            }
        }

        @Keep
        public void setLabel(int index, String label)
        {
            // Only the upper bound is checked; the label array is updated even when no grid exists
            // yet, so a later createView uses the new text.
            if (index < mLabels.length)
            {
                mLabels[index] = label;
                if (mGridView != null)
                {
                    View view = mGridView.getChildAt(index);

                    if (view != null && view.getTag() instanceof SwitchViewHolder)
                    {
                        SwitchViewHolder holder = (SwitchViewHolder) view.getTag();

                        if (holder.switchView != null)
                        {
                            holder.switchView.setText(label);
                            holder.switchView.requestLayout();
                        }
                        else if (holder.textView != null)
                        {
                            holder.textView.setText(label);
                            holder.textView.requestLayout();
                        }
                        ((CheckboxAdapter) mGridView.getAdapter()).notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Base of every dialog element; create and setComponentVisibility pick components by mType,
     * and createView must fill mDialog and mView.
     */
    @Keep
    public static abstract class Component
    {
        /**
         * Type tags stored in mType by each subclass constructor and matched by the ctlType
         * argument of setComponentVisibility.
         */
        static final int TYPE_PROGRESS_BAR = 1;
        static final int TYPE_CHECKBOXES = 2;
        static final int TYPE_TEXTBOX = 3;
        static final int TYPE_SPINNER = 4;
        static final int TYPE_TEXT_MESSAGE = 5;

        int mType;

        /**
         * Both are null until createView runs; methods that touch views check or rely on them.
         */
        FeralCommonDialog mDialog;
        View mView;

        /**
         * Inflates without attaching; isLastItem is true only for the final component in the
         * array.
         */
        public abstract View createView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog parent, Activity activity, boolean isLastItem);
        public abstract Object getReturnValue();
    }

    /**
     * Read-only title and body text with optional colours passed through applyTextColor.
     */
    @Keep
    public static class ComponentTextMessage extends Component
    {
        @KeepName
        String mMessage;
        @KeepName
        String mTitle;
        /**
         * Colour codes in the form applyTextColor accepts: non-negative values as colours, -2 for
         * the theme's active colour.
         */
        @KeepName
        long mTitleColor;
        @KeepName
        long mMessageColor;

        public ComponentTextMessage()
        {
            super();
            mType = Component.TYPE_TEXT_MESSAGE;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, FeralCommonDialog parent, Activity activity, boolean isLastItem)
        {
            final View label = inflater.inflate(R.layout.alert_label, container, false);

            // mDialog and mView must be set before setTexts, which does nothing without mView and
            // skips colouring without mDialog.
            mDialog = parent;
            mView = label;
            setTexts(mTitle, mMessage, mTitleColor, mMessageColor);

            return label;
        }

        @Override
        public Object getReturnValue()
        {
            return null;
        }

        /**
         * Before createView every call is ignored entirely, including the stored fields; after it,
         * a null or empty title or message hides that line with GONE.
         */
        @Keep
        public void setTexts(String title, String message, long titleColor, long messageColor)
        {
            if (mView != null)
            {
                TextView textView = mView.findViewById(R.id.textMessageTitle);
                textView.setText(title);
                textView.setVisibility((title == null || title.isEmpty()) ? View.GONE : View.VISIBLE);

                TextView bodyView = mView.findViewById(R.id.textMessageBody);
                bodyView.setText(message);
                bodyView.setVisibility((message == null || message.isEmpty()) ? View.GONE : View.VISIBLE);

                if (mDialog != null)
                {
                    mDialog.applyTextColor(textView, titleColor);
                    mDialog.applyTextColor(bodyView, messageColor);
                }

                mTitle = title;
                mMessage = message;
                mTitleColor = titleColor;
                mMessageColor = messageColor;
            }
        }
    }

    /**
     * Cached theme colour; 0 means not loaded yet, so a resource value of 0 makes applyTextColor
     * read the resource again on each call.
     */
    public int mActiveColor;
    public Activity mActivity;

    public DialogCallback  mCallback;

    public Component[]     mComponents;

    /**
     * Set on the first accepted button press so later presses are ignored; only the no-callback
     * path clears it here.
     */
    public boolean mResultPending;

    /**
     * The label becomes the bar's title, while title and subtitle go into create's title and
     * message slots; the single button fires returnValue.
     */
    static public FeralCommonDialog createProgress(int id, final FeralGameActivity activity, final DialogCallback callback, float progress, String title, String subtitle, String label, String button, int returnValue)
    {
        ComponentProgressBar progressBar = new ComponentProgressBar();
        progressBar.mPercent = progress;
        progressBar.mTitle = label;
        progressBar.mExplanation = null;

        return FeralCommonDialog.create(id, activity,
                callback,
                title, subtitle, null,
                new String[] { button },
                new int[] { returnValue },
                new Component[] { progressBar });
    }

    /**
     * Two-button dialog whose buttons fire events 1 and 2; id 0 keeps it out of the dialogs map.
     */
    static public FeralCommonDialog createSimple(final FeralGameActivity activity, final DialogCallback callback, String titleKey, String infoKey, String buttonPositive, String buttonNegative)
    {
        return FeralCommonDialog.create(0, activity,
                callback,
                null, titleKey, infoKey,
                new String[] { buttonPositive, buttonNegative }, 
                new int[] { 1, 2 }, 
                null);
    }
    

    /**
     * Registers the dialog under a non-zero id, fills text and buttons, builds the component views
     * in array order and shows the dialog through the activity's fragment manager.
     */
    static public FeralCommonDialog create(int dialogId, final Activity activity, final DialogCallback callback, final String inTitle, final String inMessage, final String inSubtitle, final String[] buttons, final int[] eventTypes, Component[] components)
    {
        final FeralCommonDialog progress = new FeralCommonDialog();
        
        if (dialogId != 0)
        {
            // Removes the entry under the new instance's current id, then stores the dialog under
            // dialogId so it can be found by that id.
            dialogs.remove(progress.dialogId);
            progress.dialogId = dialogId;
            dialogs.put(progress.dialogId, progress);
        }

        progress.title = inTitle;
        if (progress.titleView != null)
            setTextOrHide(progress.titleView, progress.title);

        progress.message = inMessage;
        if (progress.messageView != null)
            setTextOrHide(progress.messageView, progress.message);
        
        progress.subtitle = inSubtitle;
        if (progress.subtitleView != null)
        {
            setTextOrHide(progress.subtitleView, progress.subtitle);
            progress.updateSubtitleLayout();
        }
        
        progress.mActivity = activity;
        
        if (buttons != null && buttons.length > 0)
        {
            // At most three buttons are used; a null or empty entry adds no button but still uses
            // up its position, so buttons OK, empty, Cancel add OK as button 1 and Cancel as
            // button 3 with eventTypes[2].
            for (int i = 0; i < buttons.length && i < 3; ++i)
            {
                String button = buttons[i];
                if (button != null && !button.isEmpty())
                {
                    // A missing or short eventTypes array gives event 0 for the buttons it does
                    // not cover.
                    int eventId = ((eventTypes != null && eventTypes.length > i)) ? eventTypes[i] : 0;
                    progress.addButton(button, i + 1, 0, eventId);
                }
            }
        }
        
        View content = null;
        
        ArrayList<View> elements = new ArrayList<View>();
        content = new LinearLayout(activity);
        EditText initialFocusEditText = null;

        if (components != null)
        {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int elementCount = components.length;
            int i = 0;
            for (Component component : components)
            {
                // The container is passed only for layout parameters; views are added to it below,
                // and ++i marks the last component, for example the third of three.
                View element = component.createView(inflater, (LinearLayout) content, progress, activity,
                    ++i == elementCount);

                // add to our content
                if (element != null)
                {
                    elements.add(element);
                    if (component.mType == Component.TYPE_TEXTBOX)
                    {
                        // Each text box found overwrites this, so only the last text box in the
                        // array is kept.
                        initialFocusEditText = element.findViewById(R.id.editText);
                    }
                }
            }
        }
        
        if (elements.size() > 0)
        {
            if (initialFocusEditText != null)
            {
                // the last text box ends with Done instead of Next
                int options = initialFocusEditText.getImeOptions();
                options = options & ~EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_ACTION_DONE;
                initialFocusEditText.setImeOptions(options);
            }

            // stack several elements vertically in the outer container
            if (elements.size() > 1)
            {
                content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ((LinearLayout) content).setOrientation(LinearLayout.VERTICAL);

                for (View element : elements)
                {
                    ((LinearLayout) content).addView(element);
                }
            }
            else
            {
                // A single element is used directly and the empty LinearLayout is dropped.
                content = elements.get(0);
            }

            progress.setContent(content);
        }
        
        // The callback and components are stored only after the views exist, so button handling
        // sees the finished component array.
        progress.mCallback = callback;
        progress.mComponents = components;
        
        progress.show(activity.getFragmentManager(), null);
        
        return progress;
    }

    /**
     * Forwards checkbox changes to native code with the caller's callback id.
     */
    static public void notifyCheckboxesChanged(int callbackID, String identifier, boolean value)
    {
        nativeCheckboxesChangedCallback(callbackID, identifier, value);
    }

    private static native void nativeCheckboxesChangedCallback(int callbackID, String identifier, boolean value);

    public final void applyTextColor(TextView view, long colorId)
    {
        // non-negative values are colors, -2 selects the theme's active color
        if (colorId >= 0)
        {
            // The long is narrowed to an int, so values up to 0xFFFFFFFF act as packed ARGB
            // colours; negative values other than -2 leave the text colour unchanged.
            view.setTextColor((int) colorId);
        }
        else if (colorId == -2L)
        {
            if (mActiveColor == 0)
            {
                // Loaded once from the theme and cached in mActiveColor.
                mActiveColor = mActivity.getResources().getColor(R.color.feralComponentActive, mActivity.getTheme());
            }
            
            // 0 means no active color is available
            if (mActiveColor != 0)
            {
                view.setTextColor(mActiveColor);
            }
        }
    }

    
    
    @Override
    public final void onButtonClicked(int eventType, final int whichButton)
    {
        // don't allow the user to fire multiple events
        if (mResultPending)
        {
            return;
        }

        mResultPending = true;

        // A button value of 0 or a missing callback just dismisses the dialog and clears the
        // pending flag, so the dialog can take input again if shown later.
        if (mCallback != null && whichButton != 0)
        {
            Object[] results = null; 
            
            if (mComponents != null && mComponents.length > 0)
            {
                // One result per component, by index, such as a String for a text box, an Integer
                // for a spinner, a boolean array for checkboxes or null for progress bars and
                // messages.
                results = new Object[mComponents.length];

                for (int i = 0; i < mComponents.length; ++i)
                {
                    results[i] = mComponents[i].getReturnValue();
                }
            }
            
            new TaskRunner(null).execute(new DialogResultRunnable(this, eventType, whichButton, results));
        }
        else
        {
            dismiss();
            mResultPending = false;
        }
    }
    /**
     * ctlIndex counts positions in the whole component array, not within one type, and -1 matches
     * every component of ctlType; for example progress, text with TYPE_TEXTBOX and index 1 affects
     * the text box.
     */
    public final void setComponentVisibility(int ctlType, int ctlIndex, boolean visible)
    {
        int visibilityFlag = visible ? View.VISIBLE : View.GONE;
        int currentItem = -1;
        
        // Reads mComponents without a null check, so it expects create to have been given
        // components.
        for (Component component : mComponents)
        {
            ++currentItem;
            if (component.mType == ctlType && (ctlIndex == -1 || currentItem == ctlIndex))
            {
                if (component.mView != null)
                    component.mView.setVisibility(visibilityFlag);
            }
        }
    }
    
    /**
     * Unlike setComponentVisibility, ctlIndex here counts only progress bars; with text, progress,
     * progress an index of 1 updates the third component.
     */
    public final void updateProgress(String title, String information, float percent, int ctlIndex)
    {
        int currentItem = 0;
        for (Component component : mComponents)
        {
            if (component instanceof ComponentProgressBar)
            {
                ComponentProgressBar progressComponent = (ComponentProgressBar) component; 
                if (ctlIndex == currentItem++)
                {
                    progressComponent.mPercent = percent;
                    progressComponent.mTitle = title;
                    progressComponent.mExplanation = information;
                    progressComponent.Update();
                }
            }
        }
    }
}
