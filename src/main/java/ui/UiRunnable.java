package ui;

import com.belrebex.framework.LicenseCheckerHelper;
import com.belrebex.framework.LicenseResultListener;

/**
 * Runnable whose target is read according to mode: 15 is the licence check's timeout, which treats
 * a request still pending as a failed connection to the licensing service.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public UiRunnable(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 15:
            default:
                LicenseResultListener listener = (LicenseResultListener) target;
                LicenseCheckerHelper checker = listener.owner;
                if (checker.pendingRequests.contains(listener.responseHandler)) {
                    listener.responseHandler.handleResponse(2584, null);
                    LicenseCheckerHelper.finishRequest(checker, listener.responseHandler);
                }
                break;
        }
    }
}
