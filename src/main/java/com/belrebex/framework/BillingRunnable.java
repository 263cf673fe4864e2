/*
 * Runs one of three jobs chosen by kind, with target and arg given by the caller. Kind 0 forwards
 * a dialog result to BillingManager.onSetupFinished, kind 1 shows a backup alert whose buttons
 * report through DialogClickListener to a LicenseCallback, and any other kind registers a pending
 * input device with InputDeviceMonitor according to its class.
 */
package com.belrebex.framework;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.billing.LicenseCallback;

public final class BillingRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * Argument order differs from field order: the first argument is arg and the second is kind.
     */
    public BillingRunnable(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BillingManager billingManager = (BillingManager) target;
                billingManager.getClass();
                synchronized (BillingManager.LOCK) {
                    // Checked under LOCK so a manager marked destroyed gets no further setup call.
                    if (!billingManager.destroyed) {
                        // arg 1 maps to status 1; every other value, such as 0 or -1, maps to
                        // status 2.
                        billingManager.onSetupFinished(arg != 1 ? 2 : 1);
                    }
                }
                return;
            case 1:
                LicenseCallback licenseCallback = (LicenseCallback) target;
                licenseCallback.getClass();
                HostActivity activity = (HostActivity) licenseCallback.target;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(activity, android.R.style.Theme_Material_Dialog_Alert));
                int i2 = arg;
                // arg 0 shows the invalid-backup alert (choices 2 and 3), arg 1 the missing-backup
                // alert (choices 0 and 1); any other value leaves only the skip button.
                if (i2 != 0) {
                    if (i2 == 1) {
                        builder.setMessage(activity.getResources().getString(R.string.alert_missing_backup_msg))
                            .setTitle(activity.getResources().getString(R.string.alert_missing_backup_title))
                            .setCancelable(false)
                            .setPositiveButton(activity.getResources().getString(R.string.alert_missing_backup_takenew), new DialogClickListener(licenseCallback, 0))
                            .setNegativeButton(activity.getResources().getString(R.string.alert_cancel), new DialogClickListener(licenseCallback, 1));
                    }
                } else {
                    builder.setMessage(activity.getResources().getString(R.string.alert_invaild_backup_msg))
                        .setTitle(activity.getResources().getString(R.string.alert_invaild_backup_title))
                        .setCancelable(false)
                        .setPositiveButton(activity.getResources().getString(R.string.alert_invaild_backup_erase), new DialogClickListener(licenseCallback, 2))
                        .setNegativeButton(activity.getResources().getString(R.string.alert_cancel), new DialogClickListener(licenseCallback, 3));
                }
                // Every variant gets the skip button, reported as choice 4; setCancelable(false)
                // on the first two means the dialog cannot be dismissed without a button.
                builder.setNeutralButton(activity.getResources().getString(R.string.alert_invaild_backup_skip), new DialogClickListener(licenseCallback, 4));
                builder.show();
                return;
            default:
                InputDeviceMonitor inputDeviceMonitor = (InputDeviceMonitor) target;
                int deviceId = arg;
                synchronized (InputDeviceMonitor.deviceLock) {
                    // A device is handled only if it is still pending and not already known, so
                    // repeated runs for one id register it at most once.
                    if (inputDeviceMonitor.pendingDeviceIds.contains(deviceId) && !inputDeviceMonitor.knownDeviceIds.contains(deviceId)) {
                        int deviceClass = inputDeviceMonitor.classifyDevice(deviceId);
                        // Classes 1, 2 and 3 register a gamepad, mouse and keyboard; other classes
                        // are not added to knownDeviceIds.
                        if (deviceClass != 1) {
                            if (deviceClass != 2) {
                                if (deviceClass == 3) {
                                    inputDeviceMonitor.knownDeviceIds.add(Integer.valueOf(deviceId));
                                    inputDeviceMonitor.addKeyboard(deviceId);
                                }
                            } else {
                                inputDeviceMonitor.knownDeviceIds.add(Integer.valueOf(deviceId));
                                inputDeviceMonitor.addMouse(deviceId);
                            }
                        } else {
                            inputDeviceMonitor.knownDeviceIds.add(Integer.valueOf(deviceId));
                            inputDeviceMonitor.addGamepad(deviceId);
                        }
                    }
                    // The id leaves the pending list in every case, including when it was
                    // unclassified or already known; indexOf boxes deviceId while remove takes the
                    // int position.
                    int index = inputDeviceMonitor.pendingDeviceIds.indexOf(deviceId);
                    if (index >= 0) {
                        inputDeviceMonitor.pendingDeviceIds.remove(index);
                    }
                }
                return;
        }
    }
}
