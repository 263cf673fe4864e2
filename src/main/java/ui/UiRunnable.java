package ui;

import com.belrebex.framework.InputDeviceMonitor;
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
            // Applies InputDeviceMonitor.setTrackingEnable: listens for input devices and reports
            // those not yet known, or stops listening.
            case 14:
                InputDeviceMonitor monitor = (InputDeviceMonitor) target;
                if (monitor.trackingEnabled) {
                    // With a null handler, the listener runs on the calling thread's looper.
                    monitor.inputManager.registerInputDeviceListener(monitor, null);
                    // Rescans after registering, so devices that are already connected get
                    // reported too.
                    monitor.rescanDevices();
                } else {
                    monitor.inputManager.unregisterInputDeviceListener(monitor);
                }
                break;
            case 15:
            // Any mode other than 14 takes the licence timeout path, so the target must be a
            // LicenseResultListener.
            default:
                LicenseResultListener listener = (LicenseResultListener) target;
                LicenseCheckerHelper checker = listener.owner;
                // Only a request that is still pending is failed, so a request that already got
                // its answer is not answered twice.
                if (checker.pendingRequests.contains(listener.responseHandler)) {
                    listener.responseHandler.handleResponse(2584, null);
                    LicenseCheckerHelper.finishRequest(checker, listener.responseHandler);
                }
                break;
        }
    }
}
