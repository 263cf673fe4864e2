/*
 * Serves as both a dialog result listener and a task continuation, and an integer mode chosen at
 * construction picks the target, the argument type and the behaviour. As a dialog listener, mode 0
 * retries or aborts an asset pack download, and other modes finish a pending purchase. As a
 * continuation, modes 1 and 2 act on a billing manager's connection and backup folder, and modes 3
 * and 4 check or store a cloud sync's root folder. The other modes create and upload a lock file
 * when none exists. Dialog results always return false.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogResultListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.api.client.http.FileContent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import handlers.PurchasesUpdatedTask;
import continuations.DriveFileMapper;
import app.drive.CloudEntry;
import app.drive.DriveService;
import app.drive.FileEntry;
import app.drive.UploadTask;

public final class TaskCallback implements DialogResultListener, Continuation {

    public final int mode;
    public final Object target;
    /**
     * Its type depends on mode: a bundle name, a string for finishPendingPurchase, an item list, a
     * cloud entry or the lock file text.
     */
    public final Object argument;

    public TaskCallback(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean onDialogResult(CommonDialogFragment commonDialogFragment, int action, int choice, Object[] extras) {
        switch (this.mode) {
            case 0:
                AssetPacksHandler handler = (AssetPacksHandler) this.target;
                String bundle = (String) this.argument;
                // Holding the handler's lock makes the pending-bundle check and the restart one
                // step for any code that synchronizes on the same lock.
                synchronized (handler.lock) {
                    // Choice 1 retries; any other choice ends the process with exit status 3.
                    if (choice == 1) {
                        // A bundle that is no longer pending is left alone, so a late retry does
                        // nothing.
                        if (handler.pendingBundles.contains(bundle)) {
                            // Restart the download of the bundle and re-arm the timeout
                            handler.confirmationShown = false;
                            AssetPackManager manager = AssetPackManagerFactory.getInstance(handler.context);
                            manager.cancel(Collections.singletonList(bundle));
                            manager.fetch(Collections.singletonList(bundle));
                            handler.waitForProgress();
                            // The old timeout is removed first so that only one stays queued, and
                            // the 20000 ms (20 s) window restarts from now.
                            handler.mainHandler.removeCallbacks(handler.timeoutTask);
                            handler.mainHandler.postDelayed(handler.timeoutTask, 20000L);
                        }
                    } else {
                        System.exit(3);
                    }
                }

                return false;
            default:
                // The target's controller is cast to the Play Billing controller, and the argument
                // string is passed to it to finish that purchase.
                PlayBillingController controller = (PlayBillingController) ((PurchasesUpdatedTask) this.target).controller;
                controller.finishPendingPurchase((String) this.argument);
                return false;
        }
    }

    @Override
    public Object then(Task task) {
        // Mode 0 and any mode above 4 fall to the default branch here, which handles lock-file
        // creation.
        switch (this.mode) {
            case 1:
                BillingManager billingManager = (BillingManager) this.target;
                ArrayList items = (ArrayList) this.argument;
                // With items, a drive file mapper is chained once all of them finish. With none,
                // and only if the manager is not destroyed, it reconnects and then reports setup
                // finished unless it is still busy.
                if (!items.isEmpty()) {
                    billingManager.connection.whenAll(items).continueWith(new DriveFileMapper(billingManager, 4));
                } else if (!billingManager.destroyed) {
                    billingManager.handleReconnect(true);
                    if (!billingManager.busy) {
                        billingManager.listener.onSetupFinished();
                    }
                }

                return null;
            case 2:
                BillingManager manager = (BillingManager) this.target;
                CloudEntry query = (CloudEntry) this.argument;
                // The backup folder is replaced only when the query found an existing entry;
                // otherwise the previous value stays.
                if (query.exists()) {
                    manager.backupFolder = query;
                }
                break;
            case 3:
                CloudDriveSync cloudDriveSync = (CloudDriveSync) this.target;
                // A failed preceding task stops the chain with a null result.
                if (!task.isSuccessful()) {
                    return null;
                }

                CloudEntry rootFolder = cloudDriveSync.rootFolder;
                if (rootFolder != null) {
                    // Searches the root folder for the lock file and hands the found list to a
                    // notify continuation that carries this argument.
                    return rootFolder.findFiles("feral.lock", "feral.lock", false, true).continueWithTask(new NotifyContinuation(this.argument, 1));
                }

                // Without a root folder there is nothing to search, so the result is null.
                return null;
            case 4:
                CloudDriveSync driveSync = (CloudDriveSync) this.target;
                CloudEntry document = (CloudEntry) this.argument;
                if (document.exists()) {
                    driveSync.rootFolder = document;
                }

                break;
            default:
                String lockContent = (String) this.argument;
                CloudDriveSync syncTask = (CloudDriveSync) this.target;
                List existingFiles = (List) task.getResult();
                // Creation needs a successful lookup that returned a non-null, empty list; any
                // lock file already found skips it.
                boolean found = task.isSuccessful() && existingFiles != null;
                if (found && existingFiles.isEmpty()) {
                    // No lock file on the drive yet: write one locally and upload it
                    HostActivity activity = syncTask.activity;
                    // The temporary file sits in the app's external files directory, and its name
                    // is the sync's root name followed by feral.lock.tmp.
                    File lockFile = new File(activity.getExternalFilesDir(null), syncTask.rootName + "feral.lock.tmp");

                    try {
                        // createNewFile does nothing if the file already exists. The writer then
                        // truncates and rewrites it, and try-with-resources closes it even if the
                        // write fails.
                        lockFile.createNewFile();
                        try (BufferedWriter writer = new BufferedWriter(new FileWriter(lockFile))) {
                            writer.write(lockContent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed lock write finishes the activity, and no lock is uploaded.
                        activity.finish();
                        return null;
                    }

                    CloudEntry parentFolder = syncTask.rootFolder;
                    // The local file's modification time in milliseconds, as a decimal string,
                    // becomes the upload's modified value.
                    String modified = Long.toString(lockFile.lastModified());
                    DriveService driveService = syncTask.driveService;
                    FileEntry upload = new FileEntry(driveService, parentFolder, "feral.lock", "feral.lock", "feral.lock", modified);
                    com.google.api.services.drive.model.File metadata = upload.toMetadata(true);
                    FileContent content = new FileContent(null, lockFile);
                    UploadTask uploadTask = new UploadTask(upload, metadata, content, 0);
                    // The upload is submitted to the drive service, and its result goes to a drive
                    // file mapper that also receives the local lock file.
                    return driveService.submit(uploadTask).continueWithTask(new DriveFileMapper(lockFile, 6));
                }
                break;
        }
        return null;
    }
}
