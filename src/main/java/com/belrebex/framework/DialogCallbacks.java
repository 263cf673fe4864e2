package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogResultListener;

/**
 * Dialog result listeners that need no activity.
 */
public final class DialogCallbacks {

    /**
     * Listener of a notice dialog that the user may open again later; its button only closes the
     * dialog.
     */
    public static final class NoticeListener implements DialogResultListener {
        public final int mode;

        public NoticeListener(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean onDialogResult(CommonDialogFragment dialog, int buttonId, int resultCode, Object[] arguments) {
            // false lets the dialog be dismissed
            return false;
        }
    }
}
