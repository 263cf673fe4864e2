/*
 * Reports a dialog as complete to native code, with result 0, no data and a true flag, while
 * holding the activity's shared dialog lock.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralGameActivityInterface;

public final class DialogCompleteRunnable implements Runnable {
    public final int dialogId;

    public DialogCompleteRunnable(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        synchronized (HostActivity.dialogLock) {
            FeralGameActivityInterface.nativeDialogComplete(this.dialogId, 0, null, true);
        }
    }
}
