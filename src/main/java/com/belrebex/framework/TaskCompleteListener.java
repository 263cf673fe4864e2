/*
 * Completion callbacks for drive transfers that check the status stored on request.remoteFile and
 * record failures. Mode 0 only flags errors, setting both the manager's hasErrors and an
 * AtomicBoolean payload. Mode 1 reads that flag and then calls handleFailure. Any other mode
 * treats the payload as a local File, deletes it and then calls handleFailure. handleFailure runs
 * after mode 1 and the default mode whether the transfer succeeded or not.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.drive.ResultCode;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskCompleteListener implements OnCompleteListener {
    /**
     * Selects which branch of onComplete runs and fixes the payload's type: AtomicBoolean for
     * modes 0 and 1, File for every other mode; a mismatch fails the cast in onComplete.
     */
    public final int mode;
    public final CloudDriveSync manager;
    public final Serializable payload;
    public final DownloadRequest request;

    public TaskCompleteListener(CloudDriveSync manager, final DownloadRequest request, final Serializable payload, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.request = request;
        this.payload = payload;
    }

    /**
     * Shortcut for mode 1, whose payload is the error flag.
     */
    public TaskCompleteListener(CloudDriveSync manager, final AtomicBoolean payload, final DownloadRequest request) {
        this.mode = 1;
        this.manager = manager;
        this.payload = payload;
        this.request = request;
    }

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0:
                // Mode 0 and the default mode read request.remoteFile without a null check, so it
                // must be set before the task completes.
                if (request.remoteFile.getStatus() == ResultCode.Success) {
                    request.remoteFile.describe();
                } else {
                    request.remoteFile.describe();
                    request.remoteFile.getStatus().toString();
                    manager.hasErrors.set(true);
                    ((AtomicBoolean)payload).set(true);
                }
                break;

            case 1:
                boolean hasErrors = ((AtomicBoolean) payload).get();

                if (!hasErrors) {
                    if (request.remoteFile != null) {
                        request.remoteFile.describe();
                    }
                } else {
                    String fileName = request.fileName;
                }

                manager.handleFailure(request);
                break;

            default:
                if (request.remoteFile.getStatus() == ResultCode.Success) {
                    request.remoteFile.describe();
                } else {
                    request.remoteFile.describe();
                    request.remoteFile.getStatus().toString();
                    manager.hasErrors.set(true);
                }

                // Delete the local file
                File resultFilePtr = (File) payload;
                // A failed delete does not stop the callback; handleFailure still runs.
                if (!resultFilePtr.delete()) {
                    resultFilePtr.getPath();
                }

                manager.handleFailure(request);
                break;
        }
    }
}
