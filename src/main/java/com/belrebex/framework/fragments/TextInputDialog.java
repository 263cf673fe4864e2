/*
 * Dialog that sends text-input key and touch events to native code. Back-key release closes it.
 * Other keys go to native, apart from soft-keyboard digits and delete, and always to the host's
 * edit text when that exists. Every touch is stored on the touch-target fragment and handed to
 * native. Losing window focus hides the keyboard and schedules a deferred action on the host
 * dialog.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.fragments.FeralLiveTextInputInterface;

/**
 * Custom dialog handling text input, forwarding key and touch events to native.
 */
public final class TextInputDialog extends Dialog {

    /**
     * The host supplies the edit text, the activity check and the dialog used in
     * onWindowFocusChanged. The touch target only receives the latest touch event.
     */
    public final TextInputFragment host;
    public final TextInputFragment touchTarget;

    public TextInputDialog(final TextInputFragment host, final TextInputFragment touchTarget, Activity activity) {
        super(activity);
        this.host = host;
        this.touchTarget = touchTarget;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // when back button is pressed
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Only the release is handled. The back press itself falls through like any other key.
            dismiss();
            return true;
        }

        if (host.editText != null) {
            boolean dispatchToNative = true;

            // digits and delete typed on the soft keyboard are not forwarded to native
            if ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0) {
                boolean characterKeypress = event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9;
                boolean deleteKeyCode = event.getKeyCode() == KeyEvent.KEYCODE_DEL;
                if (characterKeypress || deleteKeyCode) {
                    dispatchToNative = false;
                }
            }

            // Native forwarding also requires the host's activity to be set. The edit text still
            // receives the event either way.
            if (host.activity != null && dispatchToNative) {
                FeralGameActivityInterface.nativeDispatchTextInputKeyEvent(event.getKeyCode(), event.getAction());
            }
            // The edit text's result decides whether the key counts as consumed.
            return host.editText.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is handled here and true is returned, so the dialog's own views never
        // receive touch events.
        touchTarget.pendingTouch = event;
        FeralLiveTextInputInterface.nativeOnTouchEvent(event);
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only losing focus needs work. Gaining focus just runs the default handling.
        if (hasFocus)
            return;

        final InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        if (imm != null) {
            // Assumes host.editText is not null when focus is lost. Its window token identifies
            // the keyboard to hide.
            imm.hideSoftInputFromWindow(host.editText.getWindowToken(), 0);
        }

        // Posts the deferred action on the host dialog's decor view 500 ms later, after the
        // keyboard has been asked to hide.
        host.getDialog().getWindow().getDecorView().postDelayed(new DeferredAction(this, 2), 500L);
    }
}
