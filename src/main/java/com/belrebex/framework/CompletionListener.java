/*
 * Completion handler for one cloud file transfer. It checks the status of the request's remote
 * file and, unless that status is Success, raises both the sync manager's hasErrors flag and the
 * shared syncError flag. The task passed in is not inspected.
 */
package com.belrebex.framework;

import app.drive.CloudFile;
import app.drive.ResultCode;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CompletionListener implements OnCompleteListener {
    public final CloudDriveSync cloudDriveSync;
    public final DownloadRequest downloadRequest;
    public final CloudFile cloudFile;
    public final AtomicBoolean syncError;

    public CompletionListener(CloudDriveSync cloudDriveSync, DownloadRequest downloadRequest, CloudFile cloudFile, AtomicBoolean atomicBoolean) {
        this.cloudDriveSync = cloudDriveSync;
        this.downloadRequest = downloadRequest;
        this.cloudFile = cloudFile;
        this.syncError = atomicBoolean;
    }

    @Override
    public final void onComplete(Task task) {
        ResultCode status = this.downloadRequest.remoteFile.getStatus();
        ResultCode driveStatus = ResultCode.Success;
        CloudFile cloudFile = this.cloudFile;
        // Status comes from the request's own remote file, not from the completed task.
        if (status == driveStatus) {
            cloudFile.describe();
            return;
        }
        // The flags are only ever set to true here, never cleared. When many listeners share one
        // flag, a single failure leaves it true whatever order they complete in.
        cloudFile.describe();
        cloudFile.getStatus().toString();
        this.cloudDriveSync.hasErrors.set(true);
        this.syncError.set(true);
    }
}
