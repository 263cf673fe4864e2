/*
 * After a Drive lookup, deletes the first file found (when the lookup succeeded with any) and
 * updates its owner's names, and in every case wakes one thread waiting on lock.
 */
package com.belrebex.framework;

import app.drive.FileEntry;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;

/**
 * Deletes the lock file the lookup found, then wakes whoever waits on the lock object.
 */
public final class NotifyContinuation implements Continuation {
    public final Object lock;
    public final int mode;

    public NotifyContinuation(Object lock, int mode) {
        this.lock = lock;
        this.mode = mode;
    }

    @Override
    public final Object then(Task task) throws IOException {
        try {
            List found = task.isSuccessful() ? (List) task.getResult() : null;
            if (found != null && !found.isEmpty()) {
                FileEntry lockFile = (FileEntry) found.get(0);
                lockFile.drive.driveClient.files().delete(lockFile.fileId).execute();
                lockFile.owner.updateNames(lockFile.folder, lockFile.label);
            }
        } finally {
            // This runs in finally so that an IOException from the delete still wakes the waiter
            // before it propagates; notify wakes only one waiting thread.
            synchronized (lock) {
                lock.notify();
            }
        }
        return null;
    }
}
