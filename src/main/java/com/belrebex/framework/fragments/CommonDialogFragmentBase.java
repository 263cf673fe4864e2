/*
 * Builds a general message dialog from a fixed layout: title, message, explanation, an optional
 * custom view, and up to three buttons. Text and button settings can be set before the view
 * exists. They are kept in fields and applied to the views in onCreateView. Each instance takes an
 * ID from a shared counter and registers under it in a static map, so it can be found by ID until
 * dismissed. A click on a button stores that button's result and dismisses the dialog. Layout
 * changes move the button bar into the scrolling content when the space is too short, and back
 * when it grows again.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrebex.framework.FileSizeFormatter;
import com.belrebex.framework.HostActivity;
import com.belrebex.framework.R;

import java.util.Map;

public class CommonDialogFragmentBase extends BaseDialogFragment implements View.OnClickListener, View.OnLayoutChangeListener {

    static final int BUTTONS_CAPACITY = 3;
    protected static final String LOG_TAG = "[COMMON_DIALOG] ";
    /**
     * Static lookup of live dialogs by ID. Entries are added by the constructor and setID, and
     * removed by dismiss and setID.
     */
    private static final Map<Integer, CommonDialogFragmentBase> sDialogsList = new ArrayMap<>();
    private Button[] mButtons;
    /**
     * Indexed by button ID minus one. A null slot means that button is hidden.
     */
    private final DialogSettings[] mButtonsList;
    private ViewGroup mButtonsBar;
    private View mCustomView;
    private String mExplanation;
    private FrameLayout mFrameCustomView;
    private int mID;
    private String mMessage;
    private boolean mPreserveHeight;
    private int mResult;
    private ScrollView mScrollContent;
    private int mScrollContentChildFocusable;
    private TextView mTextViewExplanation;
    private TextView mTextViewMessage;
    private TextView mTextViewTitle;
    private String mTitle;
    /**
     * Bottom edge recorded when the button bar was moved into the scroll content. It is -1 until
     * the first move.
     */
    private int mCachedBottom;
    private int mFeralLayoutPadding;
    private int mFeralLayoutPaddingMinimal;

    public final void setButton(int buttonID, String label, int result, boolean enabled) {
        setButtonInternal(buttonID, 0, label, result, enabled);
    }

    public final void setButton(int buttonID, int labelResource, int result, boolean enabled) {
        setButtonInternal(buttonID, labelResource, null, result, enabled);
    }

    /**
     * Pre-increments the shared counter. If sCounter was 4, this dialog gets ID 5 and is
     * registered under 5 straight away.
     */
    public CommonDialogFragmentBase() {
        int i = FileSizeFormatter.sCounter + 1;
        FileSizeFormatter.sCounter = i;
        mID = i;
        mButtonsList = new DialogSettings[BUTTONS_CAPACITY];
        mPreserveHeight = false;
        mCachedBottom = -1;
        sDialogsList.put(i, this);
    }

    public static CommonDialogFragmentBase getDialogByID(int dialogId) {
        // Returns null for an unknown ID or a dismissed dialog.
        return sDialogsList.getOrDefault(dialogId, null);
    }

    @Override
    public final void dismiss() {
        // Unregisters before dismissing, so getDialogByID no longer finds a dialog that is
        // closing.
        sDialogsList.remove(Integer.valueOf(mID));
        super.dismiss();
    }

    public final View getCustomView() {
        return mCustomView;
    }

    public final String getExplanation() {
        return mExplanation;
    }

    public final int getID() {
        return mID;
    }

    public final String getMessage() {
        return mMessage;
    }

    public final int getResult() {
        return mResult;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final boolean isPreserveHeight() {
        return mPreserveHeight;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Pixel sizes are cast to int, which drops any fraction. They feed the paddings in
        // updateContentVisibility.
        mFeralLayoutPadding = (int) getResources().getDimension(R.dimen.settings_start_end_margin);
        mFeralLayoutPaddingMinimal = (int) getResources().getDimension(R.dimen.settings_bottom_margin);
    }

    @Override
    public final void onClick(View v) {
        if (v instanceof Button) {
            // The tag is the Integer slot set in onCreateView. Slots outside 1..3 are ignored.
            int tag = (int) v.getTag();
            if (tag <= 0 || tag > mButtonsList.length) {
                return;
            }
            // For example, after setButton(2, "OK", 5, true), clicking the button tagged 2 reads
            // mButtonsList[1].result, which is 5, and passes it on.
            processButtonPressed(tag, mButtonsList[tag - 1].result);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same style also serves as the window animations in onStart.
        int fragmentStyle = isFullScreen() ? R.style.DialogFragmentFullScreenStyle : R.style.DialogFragmentStyle;

        Dialog dialog = new Dialog(getActivity(), fragmentStyle);
        Window window = dialog.getWindow();
        if (window != null) {
            int gravity = Gravity.CENTER;
            if (isFullScreen()) {
                // Full-screen dialogs fill both axes around the centre. Others fill only
                // vertically, with their width left to WRAP_CONTENT.
                gravity |= Gravity.FILL;
            } else {
                gravity |= Gravity.FILL_VERTICAL;
            }

            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
        HostActivity activity = (HostActivity) getActivity();
        // Marks the host as having a dialog open. onDismiss clears the flag.
        activity.setDialogsOpen(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        mScrollContent = view.findViewById(R.id.dialog_scroll_content);
        mButtonsBar = view.findViewById(R.id.dialog_buttons);
        mTextViewTitle = view.findViewById(R.id.dialog_title);
        mTextViewMessage = view.findViewById(R.id.dialog_message);
        mTextViewExplanation = view.findViewById(R.id.dialog_explanation);
        mFrameCustomView = view.findViewById(R.id.dialog_custom_view);

        // Pushes any text and custom view set before the view existed into the new widgets.
        setTitle(mTitle);
        setMessage(mMessage);
        setExplanation(mExplanation);
        setCustomView(mCustomView);

        if (mButtonsBar != null) {
            mButtons = new Button[BUTTONS_CAPACITY];
            int i = 0;
            for (int childCount = mButtonsBar.getChildCount(); i < childCount; i++) {
                View childAt = mButtonsBar.getChildAt(i);
                if (childAt instanceof Button) {
                    Button button = (Button) childAt;
                    // Each button's layout tag is a numeric string naming its slot. It is replaced
                    // by an Integer so onClick can cast it directly.
                    int slot = Integer.parseInt((String) button.getTag());
                    boolean shown = true;
                    // A button with a slot outside 1..3, or a slot with no settings, is cleared,
                    // disabled and removed from the layout.
                    if (slot <= 0 || slot > BUTTONS_CAPACITY) {
                        shown = false;
                    } else {
                        int index = slot - 1;
                        button.setTag(slot);
                        DialogSettings settings = mButtonsList[index];
                        if (settings != null) {
                            String label = settings.label;
                            if (label == null) {
                                // With no literal label, the label is a string resource.
                                label = getActivity().getResources().getString(settings.labelRes);
                            }
                            button.setText(label);
                            button.setEnabled(settings.enabled);
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(this);
                        } else {
                            shown = false;
                        }
                        mButtons[index] = button;
                    }
                    if (!shown) {
                        button.setText(null);
                        button.setEnabled(false);
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }

        mScrollContent.addOnLayoutChangeListener(this);
        // Assumes the scroll view has a child. Its original focusability is saved so
        // onLayoutChange can decide focus for the scroll view.
        View child = mScrollContent.getChildAt(0);

        mScrollContentChildFocusable = child.getFocusable();
        // Unless the child's focusability was automatic, the child is made unfocusable so that
        // focus rests on the scroll view.
        if (mScrollContentChildFocusable != View.FOCUSABLE_AUTO) {
            child.setFocusable(false);
        }
        return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        HostActivity activity = (HostActivity) getActivity();
        if (activity != null) {
            activity.setDialogsOpen(false);
        }
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int scrollContentHeight = mScrollContent.getHeight();
        int scrollContentChildHeight = mScrollContent.getChildAt(0).getHeight();

        int dialogMinimumHeight = (int) getActivity().getResources().getDimension(R.dimen.alert_dialog_minimum_height);

        // Moves the buttons only when the content overflows the scroll view and the scroll view is
        // under the minimum dialog height.
        if (scrollContentHeight < scrollContentChildHeight && scrollContentHeight < dialogMinimumHeight) {
            // A null tag on the bar means it is still in its original parent. The parent must be a
            // LinearLayout for the move to happen.
            if (mButtonsBar.getTag() == null && mButtonsBar.getParent() instanceof LinearLayout) {
                mCachedBottom = bottom;
                ViewGroup buttonsParent = (ViewGroup) mButtonsBar.getParent();
                ViewGroup scrollChild = (ViewGroup) mScrollContent.getChildAt(0);

                if (buttonsParent != null && scrollChild != null) {
                    // The original parent is kept in the bar's tag so the bar can be put back
                    // later.
                    mButtonsBar.setTag(buttonsParent);
                    buttonsParent.removeView(mButtonsBar);
                    scrollChild.addView(mButtonsBar);
                    mPreserveHeight = true;
                    updateContentVisibility();
                }
            }
        } else if (oldBottom != mCachedBottom && mButtonsBar.getTag() != null) {
            ViewGroup originalParent = (ViewGroup) mButtonsBar.getTag();
            ViewGroup currentScrollChild = (ViewGroup) mScrollContent.getChildAt(0);

            if (originalParent != null && currentScrollChild != null) {
                mButtonsBar.setTag(null);
                currentScrollChild.removeView(mButtonsBar);
                originalParent.addView(mButtonsBar);
                mPreserveHeight = false;
                updateContentVisibility();
            }
        }

        if (mScrollContentChildFocusable != View.FOCUSABLE_AUTO) {
            boolean shouldBeFocusable = true;

            // 0 is NOT_FOCUSABLE. In that case the scroll view takes focus only when the content
            // overflows. For example, a height of 400 against a child of 380 plus 16+16 padding
            // gives 400 < 412, so it is focusable.
            if (mScrollContentChildFocusable == 0) {
                shouldBeFocusable = mScrollContent.getHeight() < mScrollContent.getChildAt(0).getHeight() + mScrollContent.getPaddingTop() + mScrollContent.getPaddingBottom();
            }

            mScrollContent.setFocusable(shouldBeFocusable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes getDialog() is not null here. The window gets the same style resource chosen in
        // onCreateDialog.
        Window window = getDialog().getWindow();
        if (window != null) {
            int animations = isFullScreen() ? R.style.DialogFragmentFullScreenStyle : R.style.DialogFragmentStyle;
            window.setWindowAnimations(animations);
        }
        // Each start shows the content from the top.
        mScrollContent.scrollTo(0, 0);
    }

    /**
     * The button ID is not used here. Only the result is kept, for getResult after dismissal.
     */
    public void processButtonPressed(int buttonID, int result) {
        mResult = result;
        dismiss();
    }

    public final void setButtonCommand(int buttonID, int result) {
        int i = buttonID - 1;
        // Button IDs are 1-based. Unset slots are left alone, so setButton must come first.
        if (i < 0 || i >= mButtonsList.length) {
            return;
        }
        DialogSettings settings = mButtonsList[i];
        if (settings == null) {
            return;
        }
        settings.result = result;
    }

    public final void setButtonEnable(int buttonID, boolean enabled) {
        int i = buttonID - 1;
        if (i < 0 || i >= mButtonsList.length) {
            return;
        }
        DialogSettings settings = mButtonsList[i];
        if (settings == null) {
            return;
        }
        settings.enabled = enabled;

        Button[] buttons = mButtons;
        // Updates a live button once views exist. Disabled buttons are also drawn at half opacity.
        if (buttons != null && buttons.length >= i) {
            Button button = buttons[i];
            button.setEnabled(enabled);
            button.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    public final void setButtonInternal(int buttonID, int labelRes, String label, int result, boolean enabled) {
        int i = buttonID - 1;
        // Rejects IDs outside 1..3 and calls that give neither a resource nor a non-empty label. A
        // rejected call leaves any earlier settings for that slot in place.
        if (i < 0 || i >= mButtonsList.length || (labelRes == 0 && (label == null || label.isEmpty()))) {
            return;
        }

        // A fresh settings object replaces the slot, so all four values come from this call.
        DialogSettings settings = new DialogSettings();
        settings.label = label;
        settings.labelRes = labelRes;
        settings.result = result;
        settings.enabled = enabled;
        mButtonsList[i] = settings;

        Button[] buttons = mButtons;
        if (buttons != null && buttons.length >= i) {
            Button button = buttons[i];
            // A literal label takes precedence. Otherwise the resource is looked up.
            button.setText(label != null ? label : button.getResources().getString(labelRes));
            button.setEnabled(enabled);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    public final void setCustomView(View view) {
        mCustomView = view;
        FrameLayout frameLayout = mFrameCustomView;
        if (frameLayout == null) {
            return;
        }
        // Only one custom view is held. Passing null empties the frame and hides it.
        frameLayout.removeAllViews();
        if (mCustomView != null) {
            mFrameCustomView.addView(mCustomView);
            mFrameCustomView.setVisibility(View.VISIBLE);
        } else {
            mFrameCustomView.setVisibility(View.GONE);
        }
        updateContentVisibility();
    }

    public final void setExplanation(String str) {
        mExplanation = str;
        TextView textView = mTextViewExplanation;
        if (textView == null) {
            return;
        }
        setTextInternal(textView, str);
        updateContentVisibility();
    }

    public final void setID(int id) {
        if (id == 0) {
            return;
        }
        sDialogsList.remove(Integer.valueOf(mID));
        mID = id;
        sDialogsList.put(Integer.valueOf(id), this);
    }

    public final void setMessage(String str) {
        mMessage = str;
        TextView textView = mTextViewMessage;
        if (textView == null) {
            return;
        }
        setTextInternal(textView, str);
        updateContentVisibility();
    }

    public final void setResult(int result) {
        mResult = result;
    }

    public final void setTextInternal(TextView textView, String str) {
        // Null or empty text hides the view entirely.
        if (str == null || str.isEmpty()) {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        } else {
            // Trims the text and turns newlines into <br/> before parsing as HTML. toString() then
            // drops styling, so "A\n<b>B</b>" shows as plain "A" and "B" on two lines.
            textView.setText(Html.fromHtml(str.trim().replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY).toString());
            textView.setVisibility(View.VISIBLE);
        }
    }

    public final void setTitle(String str) {
        mTitle = str;
        TextView textView = mTextViewTitle;
        if (textView == null) {
            return;
        }
        setTextInternal(textView, str);
    }

    public void updateContentVisibility() {
        if (mScrollContent == null) {
            return;
        }

        boolean hasMessage = mTextViewMessage != null && mTextViewMessage.getVisibility() == View.VISIBLE;
        boolean hasExplanation = mTextViewExplanation != null && mTextViewExplanation.getVisibility() == View.VISIBLE;
        boolean hasCustomView = mFrameCustomView != null && mFrameCustomView.getVisibility() == View.VISIBLE;

        // This test uses the custom view field rather than the frame's visibility. The scroll area
        // disappears only when there is no message, no explanation and no custom view.
        boolean isContentEmpty = !hasMessage && !hasExplanation && mCustomView == null;
        mScrollContent.setVisibility(isContentEmpty ? View.GONE : View.VISIBLE);

        int basePadding = mFeralLayoutPadding;
        // When the buttons sit inside the scroll content, the vertical gaps shrink to the minimal
        // padding.
        int reducedPadding = mPreserveHeight ? mFeralLayoutPaddingMinimal : basePadding;

        if (hasExplanation) {
            // The explanation gets bottom padding only when something follows it inside the scroll
            // content.
            int bottomPadding = (hasCustomView || mPreserveHeight) ? reducedPadding : 0;
            mTextViewExplanation.setPadding(basePadding, reducedPadding, basePadding, bottomPadding);
        }

        if (hasCustomView) {
            // The custom view skips top padding when the explanation above it already has its own.
            int topPadding = hasExplanation ? 0 : reducedPadding;
            int bottomPadding = mPreserveHeight ? reducedPadding : 0;
            mFrameCustomView.setPadding(basePadding, topPadding, basePadding, bottomPadding);
        }

        LinearLayout scrollChildContainer = (LinearLayout) mScrollContent.getChildAt(0);
        if (scrollChildContainer != null) {
            // The container's bottom padding is dropped while the buttons are inside it, because
            // the bar then forms the bottom edge.
            scrollChildContainer.setPadding(0, 0, 0, mPreserveHeight ? 0 : basePadding);
        }
    }
}
