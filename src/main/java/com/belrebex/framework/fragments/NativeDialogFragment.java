/*
 * Shows a dialog from any layout ID given by the caller, and passes button presses to native code
 * as string tags. Callers set the public fields before showing, because onCreateDialog,
 * onCreateView and onStart read them then. Every clickable child of the buttons container gets
 * this fragment as its click listener. Native code decides whether a click closes the dialog. Full
 * screen and window animations are optional per instance.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.FeralGameActivityInterface;

/**
 * Dialog built from a layout whose clickable buttons report their tag to native code.
 */
public class NativeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public NativeDialogFragment() {
    }

    public NativeDialogFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Set either through the constructor or directly. Together with the other public fields, it
     * must be in place before the dialog is shown.
     */
    public int layoutId;
    public DialogListener listener;
    public int dialogId;
    public boolean fullScreen;
    public boolean useWindowAnimations;

    @Override
    public final void onClick(View view) {
        // Starts as true, so the dialog stays open when no listener is set or the view's tag is
        // not a string.
        boolean handled = true;

        if (listener != null && view.getTag() instanceof String) {
            // The view's string tag identifies the button to native code, together with dialogId.
            handled = FeralGameActivityInterface.nativeDialogCompleteCustom(dialogId, (String) view.getTag());
        }

        // native returning false closes the dialog
        if (!handled) {
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The full-screen choice picks both the theme and the window size and flags below.
        final int themeId = fullScreen ?
                R.style.DialogFragmentFullScreenStyle : R.style.DialogFragmentStyle;
        Dialog dialog = new Dialog(getActivity(), themeId);
        Window window = dialog.getWindow();

        if (null != window) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            window.setGravity(Gravity.CENTER);
            if (fullScreen) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // A zero mask changes no window flags, so non-full-screen dialogs keep the theme's
                // flags.
                window.setFlags(0, 0);
            }
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);

        if (view != null) {
            // Without a buttons container, no clicks are wired and the dialog can only close from
            // elsewhere.
            ViewGroup buttonViewGroup = view.findViewById(R.id.dialog_buttons_container);

            if (null != buttonViewGroup) {
                for (int i = 0, cnt = buttonViewGroup.getChildCount(); i < cnt; ++i) {
                    View childView = buttonViewGroup.getChildAt(i);

                    // Only children that are already clickable get the listener, so plain views in
                    // the container are left alone.
                    if (childView.isClickable()) {
                        childView.setOnClickListener(this);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Animations are set only on request. Otherwise the window keeps the theme's animations.
        if (useWindowAnimations) {
            Window window = getDialog().getWindow();
            if (null != window) {
                int animations = R.style.WindowAnimationForNativeDialog;
                window.setWindowAnimations(animations);
            }
        }
    }
}
