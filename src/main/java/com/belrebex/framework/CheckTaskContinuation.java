package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs after a prior task. Mode 0 uploads an archive and any other mode queues a transfer, but
 * both first check the save data and root folder.
 */
public final class CheckTaskContinuation implements Continuation {
    public final int mode;
    public final CloudDriveSync manager;
    public final DownloadRequest request;

    public CheckTaskContinuation(CloudDriveSync manager, DownloadRequest request, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.request = request;
    }

    @Override
    public Task<Void> then(Task task) {
        SaveFolder saveInfo = request.file;
        AtomicBoolean hasErrors = manager.hasErrors;
        // Save info with no data, or no root folder, marks the sync as failed and ends the chain
        // with a null task.
        if (saveInfo != null && saveInfo.remoteFolder == null) {
            hasErrors.set(true);
            return null;
        } else if (manager.rootFolder == null) {
            hasErrors.set(true);
            return null;
        }

        switch (mode) {
            case 0:
                return manager.uploadArchive(request);
            default:
                return manager.transfer(request);
        }
    }
}
