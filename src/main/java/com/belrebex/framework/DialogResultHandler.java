/*
 * Handles the results of several host activity dialogs, and the mode fixed at construction chooses
 * which one. Mode 0 clears local backup and support data when confirmed, and always reports the
 * stored clear-data request back to native code. Mode 1 records a review and opens the store
 * listing. Modes 2 and 3 can mark Google sign-in as done and finish pending cloud setup, and mode
 * 4 handles the storage-read permission prompt. Any other mode can mark the backup manager
 * destroyed. Every path returns false.
 */
package com.belrebex.framework;

import android.content.Intent;
import android.net.Uri;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogResultListener;
import com.belrebex.nativeframework.FeralGameActivityInterface;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.belrebex.billing.ZipUtils;

public final class DialogResultHandler implements DialogResultListener {
    public final int mode;
    public final HostActivity activity;

    public DialogResultHandler(HostActivity hostActivity, int mode) {
        this.mode = mode;
        this.activity = hostActivity;
    }

    @Override
    public final boolean onDialogResult(CommonDialogFragment commonDialogFragment, int action, int resultCode, Object[] extras) {
        switch (mode) {
            case 0:
                // Only action 1 deletes anything; other actions skip straight to the native report
                // below.
                if (action == 1) {
                    // Wipe the backup data and every app support entry not listed in the kept resource array
                    File backupDir = new File(this.activity.getFilesDir(), "feral_backup");
                    if (backupDir.exists()) {
                        ZipUtils.deleteRecursively(backupDir);
                    }

                    File driveDir = new File(this.activity.getFilesDir(), "feral_drive");
                    if (driveDir.exists()) {
                        ZipUtils.deleteRecursively(driveDir);
                    }

                    File supportDir = this.activity.getExternalFilesDir("feral_app_support");
                    // getExternalFilesDir can return null when shared storage is unavailable, and
                    // the null check skips the clean-up in that case.
                    if (supportDir != null && supportDir.exists()) {
                        // Names listed in the clear_data_kept_names resource survive. Every other
                        // file or folder directly under the support directory is removed, and
                        // folders are removed recursively.
                        List keptNames = Arrays.asList(this.activity.getResources().getStringArray(R.array.clear_data_kept_names));
                        String[] names = supportDir.list();
                        // File.list returns null on an I/O error or when the path is not a
                        // directory, and then nothing is deleted.
                        if (names != null) {
                            for (String name : names) {
                                if (!keptNames.contains(name)) {
                                    File entry = new File(supportDir, name);
                                    if (entry.isDirectory()) {
                                        ZipUtils.deleteRecursively(entry);
                                    } else if (!entry.delete()) {
                                        entry.getAbsolutePath();
                                    }
                                }
                            }
                        }
                    }
                }

                // The request id is read and then reset to 0 before the native report, so each id
                // is consumed once. The result code is sent as its decimal string.
                int requestId = this.activity.clearDataRequestId;
                this.activity.clearDataRequestId = 0;
                FeralGameActivityInterface.nativeDialogCompleteCustom(requestId, String.valueOf(resultCode));
                if (!this.activity.resumed) {
                    this.activity.runNextPendingTask();
                }

                return false;
            case 1:
                if (action == 1) {
                    // The HasReviewed flag is saved before the store launch, so it is recorded
                    // even if starting the activity throws.
                    this.activity.getPreferences().edit().putBoolean("HasReviewed", true).apply();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName()));
                    // Restricting the intent to the Play Store package means the launch fails
                    // rather than opening another app if the store is missing.
                    intent.setPackage("com.android.vending");
                    this.activity.startActivity(intent);
                }

                return false;
            case 2:
                // Sign-in is always marked done, but cloud setup is completed only when it is
                // still pending.
                this.activity.googleSignInDone = true;
                if (this.activity.cloudSetupPending) {
                    this.activity.tryCompleteCloudSetup(true);
                }

                break;
            case 3:
                // Result code 1 means drive sync was chosen. That raw choice is saved before
                // network state is considered.
                boolean useDrive = resultCode == 1;
                this.activity.getPreferences().edit().putBoolean("UseDriveSaveSync", useDrive).apply();
                useDrive = (useDrive && this.activity.getNetworkType() != 0);
                // Sign-in counts as done unless drive sync was chosen, a network is present and
                // Play services is available. For example, choosing drive while the network type
                // is 0 still marks it done.
                if ((useDrive && !this.activity.googlePlay.isAvailable()) || !useDrive) {
                    this.activity.googleSignInDone = true;
                    if (this.activity.cloudSetupPending) {
                        this.activity.tryCompleteCloudSetup(true);
                    }
                }

                return false;
            case 4:
                if (action == 1) {
                    // Play services connects only when the permission helper returns true. The
                    // RequestedRead flag is stored afterwards either way.
                    if (this.activity.requestPermissionWithSettings(1, "android.permission.READ_EXTERNAL_STORAGE", "RequestedRead")) {
                        this.activity.googlePlay.connect();
                    }

                    this.activity.getPreferences().edit().putBoolean("RequestedRead", true).apply();
                } else {
                    if (action == 2) {
                        // Action 2 ends the process with status 1; any other action just returns.
                        System.exit(1);
                    }
                }

                return false;
            default:
                if (action == 2) {
                    // The manager is marked destroyed before its listener is told setup finished.
                    BillingManager billingManager = this.activity.backupSync;
                    billingManager.destroyed = true;
                    billingManager.listener.onSetupFinished();
                }
        }

        return false;
    }
}
