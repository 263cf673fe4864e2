/*
 * Helper with two roles, each set up by one constructor. The first builds a text-input fragment,
 * inline or as a dialog with a message. It configures the fragment from an input kind and option
 * bits, and shows it only when initial text is given. The second wraps a Window and its insets
 * controller. hideSystemUi then switches the window to sticky immersive mode through decor-view
 * flags, and uses the controller only when no window is held. hideSystemUi relies on delegate
 * being a Window, as the second constructor sets it.
 */
package com.belrebex.billing;

import android.os.LocaleList;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import com.belrebex.framework.HostActivity;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.framework.fragments.TextInputDialogInterface;
import com.belrebex.framework.fragments.TextInputFragment;

import common.DaemonThreadFactory;

public class ActivityHelper {
    public final Object delegate;
    public Object owner;

    public ActivityHelper(HostActivity hostActivity, boolean inline, int inputKind, int inputFlags, boolean useLocaleFilter, String message, String text, int maxLength, LocaleList localeList) {
        this.delegate = hostActivity;
        TextInputDialogInterface textInputDialogFragment;
        if (inline) {
            TextInputFragment textInputFragment = new TextInputFragment();
            // Bit 2 makes the inline field single-line and bit 16 submits on Enter; the dialog
            // form skips both, but every bit still feeds toWindowFlags.
            if ((inputFlags & 2) != 0) {
                textInputFragment.singleLine = true;
            }
            if ((inputFlags & 16) != 0) {
                textInputFragment.submitOnEnter = true;
            }
            textInputDialogFragment = textInputFragment;
        } else {
            TextInputDialogFragment dialogFragment = new TextInputDialogFragment(0);
            dialogFragment.setMessage(message);
            textInputDialogFragment = dialogFragment;
        }
        // The fragment is linked back to this helper before it is configured and shown.
        textInputDialogFragment.setTextInputRequest(this);
        textInputDialogFragment.setInputType(toWindowFlags(inputKind, inputFlags));
        textInputDialogFragment.setUseLocaleFilter(useLocaleFilter);
        textInputDialogFragment.setMaxLength(maxLength);
        textInputDialogFragment.setImeHintLocales(localeList);
        // With null text the fragment is configured but not shown.
        if (text != null) {
            textInputDialogFragment.showTextInput(text, hostActivity);
        }
        // owner holds the fragment here and the insets controller in the window constructor.
        this.owner = textInputDialogFragment;
    }

    public ActivityHelper(Window window, DaemonThreadFactory factory) {
        WindowInsetsController insetsController = window.getInsetsController();
        this.owner = insetsController;
        this.delegate = window;
    }

    // Combines the requested input kind with the option bits into input type flags.
    public static int toWindowFlags(int inputKind, int inputFlags) {
        int result;
        // Kinds 2 to 5 each take a fixed base value; any other kind starts from 1, or from 4097 if
        // bit 4 is set, and bit 8 adds 16384.
        switch (inputKind) {
            case 2:
                result = 524417;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 17;
                break;
            case 5:
                result = 33;
                break;
            default:
                if ((inputFlags & 4) != 0) {
                    result = 4097;
                } else {
                    result = 1;
                }
                if ((inputFlags & 8) != 0) {
                    result |= 16384;
                }
                break;
        }
        // Either of bits 1 and 2 adds 131072 whatever the kind.
        if ((inputFlags & 3) != 0) {
            result |= 131072;
        }
        // Example: kind 3 with flags 2 gives 2, then 131074, then 131074 | 524432 = 655506; kind 0
        // with flags 8 gives 1 | 16384 = 16385 unchanged.
        return (inputFlags & 2) != 0 ? result | 524432 : result;
    }

    public void hideSystemUi() {
        Window window = (Window) this.delegate;
        if (window != null) {
            window.getDecorView().setTag(356039078, Integer.valueOf(2));
            // Plain immersive is cleared before sticky immersive is set, so only the sticky flag
            // of the two remains.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            return;
        }
        ((WindowInsetsController) this.owner).setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
