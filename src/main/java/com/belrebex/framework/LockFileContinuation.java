/*
 * Two chained steps look for a lock file in the drive root folder and fetch it. Mode 0 runs after
 * an earlier task, searches the root folder and chains mode 1 on the search result. Mode 1
 * downloads the first match into a local temporary file and chains a FileReadContinuation that
 * receives the same status buffer and lock object. Every path that ends the chain here calls
 * notify on the lock, so a thread waiting on it is woken when no file is found.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import app.drive.CloudFile;
import app.drive.DriveOperation;
import app.drive.FileEntry;

import com.belrebex.billing.FileOutputSink;


import java.io.File;
import java.io.IOException;
import java.util.List;

public final class LockFileContinuation implements Continuation {
    public final int mode;
    public final CloudDriveSync manager;
    public final Object lock;
    public final StringBuilder status;

    /**
     * The two constructors differ only in argument order: (lock, status) builds mode 0 and
     * (status, lock) builds mode 1.
     */
    public LockFileContinuation(CloudDriveSync manager, Object lock, StringBuilder status) {
        this.mode = 0;
        this.manager = manager;
        this.lock = lock;
        this.status = status;
    }

    public LockFileContinuation(CloudDriveSync manager, StringBuilder status, Object lock) {
        this.mode = 1;
        this.manager = manager;
        this.status = status;
        this.lock = lock;
    }

    @Override
    public Task<Void> then(Task task) {
        switch (mode) {
            case 0:
                // The search needs both a successful prior task and a root folder; otherwise the
                // chain ends here.
                if (task.isSuccessful() && manager.rootFolder != null) {
                    final Task<List<CloudFile>> fileResult = manager.rootFolder.findFiles("feral.lock", "feral.lock", false, true);
                    return fileResult.continueWithTask(new LockFileContinuation(manager, status, lock));
                } else {
                    // Notify is called while holding the lock's monitor, as Object.notify
                    // requires; only one waiting thread is woken.
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                return null;

            default:
                List<CloudFile> resultFiles = (List<CloudFile>) task.getResult();
                if (task.isSuccessful() && resultFiles != null && !resultFiles.isEmpty()) {
                    // Create local temporary file
                    File tempFile = new File(manager.activity.getExternalFilesDir(null), manager.rootFolderName + "feral.lock.tmp");
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        manager.activity.finish();
                    }

                    // Dump FeralLock contents to tempFile
                    CloudFile lockFile = resultFiles.get(0);
                    // Only the first search hit is downloaded.
                    FileOutputSink fileWriter = new FileOutputSink(manager, tempFile);
                    FileEntry driveFile = (FileEntry)lockFile;
                    DriveOperation downloadTask = new DriveOperation(driveFile, fileWriter, 0);
                    Task<Void> ioTask = driveFile.drive.submit(downloadTask);
                    // No notify is done on this path; the status buffer and lock are handed on to
                    // the next continuation.
                    return ioTask.continueWithTask(new FileReadContinuation(manager, tempFile, status, lock));
                } else {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                return null;
        }
    }
}
